/*
 * Observer point that shows log output as a block inlay above its line. renderUI needs an editor:
 * without one it returns an empty RenderElement, otherwise it places a LogRenderer inlay at the
 * highlighter's start offset. Hit messages prefer the first expression-evaluation error over the
 * hit's log text. Icons, stats and the edit dialog are the log-specific versions of the base
 * hooks.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.dialog.LogDialog;
import com.tordenix.intellij.project.observer.window.element.LogRenderer;
import com.tordenix.intellij.project.observer.window.element.ObserverPointDetailRecordPanel;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.aliyun.ide.web.contract.dto.VariableDTO;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nullable;

public class LogPoint extends BaseObserverPoint<LogPointProperties> implements Cloneable {

    public LogPoint(Project project, String filePath, int line, LogPointProperties properties) {
        super(project, filePath, line, properties);
    }

    @Override
    public void initRecordPanel(){
        // Created outside the constructor as in CounterPoint; dispose depends on this having been
        // called.
        recordPanel = new ObserverPointDetailRecordPanel(project, this, null);
    }

    @Override
    public RenderElement renderUI(@Nullable Editor editor) {
        if (editor == null) {
            return new RenderElement();
        }

        // The arguments are the start offset of the highlighted line, relation to the preceding
        // text, placement above the line, priority 200, and the renderer that draws this point's
        // records.
        Inlay<LogRenderer> inlay = editor.getInlayModel()
                .addBlockElement(getRangeHighlighter().getStartOffset(),
                        true,
                        true,
                        200,
                        new LogRenderer(this.getProject(), this));
        return new RenderElement(inlay, getRangeHighlighter(), editor);
    }

    @Override
    public void showEditDialog(@Nullable Editor editor) {
        LogDialog logDialog = new LogDialog(getProject(), getVirtualFile(),getInitLine(), editor, this);
        logDialog.show();
    }
    @Override
    public LogPoint clone() {
        LogPoint logPoint = null;
        try {
            logPoint = (LogPoint) super.clone();

        } catch (Exception e) {
        }
        return logPoint;
    }

    @Override
    public Icon getErrorIcon(){
        return AppObserverIcons.LOG_ERROR;
    }

    @Override
    public Icon getProcessingIcon(){
        return AppObserverIcons.LOG_PROCESSING;
    }

    @Override
    public Icon getNewRecordIcon(){
        return AppObserverIcons.LOG_NEW;
    }

    @Override
    public Icon getFinishIcon(){
        return AppObserverIcons.LOG_FINISH;
    }

    @Override
    public String getHitRecordMessage(BreakpointHitDTO hitDTO){
        // For example, expressions [ok, error A, error B] yield A's description format; with no
        // error, or no expressions evaluated, the plain log string is returned.
        if (CollectionUtils.isNotEmpty(hitDTO.getEvaluatedExpressions())) {
            for (VariableDTO variableDTO : hitDTO.getEvaluatedExpressions()) {
                if (variableDTO.getStatus().isError()) {
                    return variableDTO.getStatus().getDescription().getFormat();
                }
            }
        }
        return hitDTO.getLog();
    }

    @Override
    public void registerSuccessStat(){
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_LOG_SUCCESS);
    }

    @Override
    public void removeStat(){
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_DELETE_LOG);
    }
}

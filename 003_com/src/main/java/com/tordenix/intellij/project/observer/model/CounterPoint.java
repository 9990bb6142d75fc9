/*
 * Gutter-based observer point that reports how often a line runs. renderUI swaps a fresh gutter
 * renderer onto the shared highlighter and returns a RenderElement without an inlay. The renderer
 * reads tooltip and icon live from the enclosing point. Clicking it shows the record panel in a
 * popup, clears the new-record flag and tells ObserverPointManager that point state changed. Hit
 * messages are built from the "sample" label of each hit.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.service.PopupManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.dialog.CounterDialog;
import com.tordenix.intellij.project.observer.window.element.ObserverPointDetailRecordPanel;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CounterPoint extends BaseObserverPoint<CounterPointProperties> implements Cloneable {

    public CounterPoint(Project project, String filePath, int line, CounterPointProperties properties) {
        super(project, filePath, line, properties);
    }

    @Override
    public void initRecordPanel() {
        // The panel is created here, not in the constructor, so initRecordPanel must be called
        // before the gutter icon is clicked or the point is disposed.
        recordPanel = new ObserverPointDetailRecordPanel(project, this, null);
    }

    @Override
    public RenderElement renderUI(Editor editor) {
        getRangeHighlighter().setGutterIconRenderer(null);
        getRangeHighlighter().setGutterIconRenderer(new CounterGutterIconRender());
        // The inlay is null because a counter shows only in the gutter.
        return new RenderElement(null, getRangeHighlighter(), editor);
    }

    @Override
    public void showEditDialog(@Nullable Editor editor) {
        // The point hands itself to the dialog, while the method-duration action passes null.
        CounterDialog counterDialog = new CounterDialog(getProject(), getVirtualFile(), getInitLine(), editor, this);
        counterDialog.show();
    }

    @Override
    public CounterPoint clone() {
        CounterPoint counterPoint = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares the properties, highlighter
            // and record panel with this point.
            counterPoint = (CounterPoint) super.clone();
        } catch (Exception e) {
        }
        return counterPoint;
    }

    @Override
    public Icon getErrorIcon(){
        return AppObserverIcons.METRIC_ERROR;
    }

    @Override
    public Icon getProcessingIcon(){
        return AppObserverIcons.METRIC_PROCESSING;
    }

    @Override
    public Icon getNewRecordIcon(){
        return AppObserverIcons.METRIC_NEW;
    }

    @Override
    public Icon getFinishIcon(){
        return AppObserverIcons.METRIC_FINISH;
    }

    private class CounterGutterIconRender extends GutterIconRenderer implements DumbAware {

        @Nullable
        @Override
        public String getTooltipText() {
            ObserverPointStatusEnum statusEnum = getCurrentStatus();
            // The tooltip is the counter label, a dot and the status text; for ERROR the error
            // message is appended in parentheses.
            String tooltip = "执行次数观测点" + " · " + statusEnum.getStatus();
            if (statusEnum.equals(ObserverPointStatusEnum.ERROR)) {
                tooltip += String.format("(%s)", getObserverPoint().getErrorMessage());
            }
            return tooltip;
        }

        @Nullable
        @Override
        public AnAction getClickAction() {
            return new AnAction() {
                public void actionPerformed(@NotNull AnActionEvent e) {
                    PluginUtils.stat(EventTypeEnum.APP_OBSERVER_VIEW_RECORDS);

                    ((ObserverPointDetailRecordPanel)recordPanel).setEditor(e.getDataContext().getData(CommonDataKeys.EDITOR));
                    JBPopupFactory factory = JBPopupFactory.getInstance();
                    JBPopup popup = factory.createComponentPopupBuilder(((ObserverPointDetailRecordPanel)recordPanel).getComponent(), null).createPopup();
                    // The input event is cast to MouseEvent to anchor the popup at the click, so
                    // this handler expects to be triggered by a mouse.
                    popup.show(new RelativePoint((MouseEvent) e.getInputEvent()));
                    PopupManager.getInstance(CounterPoint.this.getProject()).addPopup(popup);
                    // Viewing the records marks them as seen, so the status goes from NEW to
                    // FINISH before the manager fires the state change.
                    CounterGutterIconRender.this.getObserverPoint().setHasNewRecord(false);
                    ObserverPointManager.getInstance(CounterPoint.this.getProject()).fireObserverPointStateChanged();
                }
            };
        }

        @Override
        public boolean isNavigateAction() {
            return true;
        }

        @NotNull
        @Override
        public Icon getIcon() {
            return getObserverPoint().getSuitableIcon();
        }

        @Override
        public boolean equals(Object obj) {
            // Two renderers are equal only for the same point and the same current icon, so after
            // a status change a newly set renderer differs from the old one.
            return obj instanceof CounterGutterIconRender &&
                    getObserverPoint() == ((CounterGutterIconRender) obj).getObserverPoint() &&
                    Comparing.equal(getIcon(), ((CounterGutterIconRender) obj).getIcon());
        }

        @Override
        public int hashCode() {
            // Hashes on the point alone; renderers that are equal always share the point, so this
            // stays consistent with equals.
            return getObserverPoint().hashCode();
        }

        private BaseObserverPoint getObserverPoint() {
            return CounterPoint.this;
        }
    }

    @Override
    public String getHitRecordMessage(BreakpointHitDTO hitDTO){
        Map<String, String> labelMap = hitDTO.getLabels();
        // The count comes from the "sample" label: a value of 5 is inserted as 5, and a missing
        // label makes String.format print null in its place.
        String count = labelMap.get("sample");
        return String.format("已触发: %s 次", count);
    }

    @Override
    public void registerSuccessStat() {
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_COUNTER_SUCCESS);
    }

    @Override
    public void removeStat() {
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_DELETE_COUNTER);
    }
}

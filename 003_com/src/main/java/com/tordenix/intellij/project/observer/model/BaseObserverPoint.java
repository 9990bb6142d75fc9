/*
 * Common base for observer points placed on a source line. The constructor resolves the file by
 * path, takes its cached document and adds a persistent line highlighter with the debugger
 * breakpoint text attributes; subclasses then supply rendering, the edit dialog, the record panel,
 * icons, stats and hit messages. Status, icon and style color are derived from the same fields in
 * the same order: a non-blank error message first, then a missing BreakpointDTO, then the
 * new-record flag. dispose releases the highlighter and the record panel.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.project.observer.util.ObserverPathUtils;
import com.tordenix.intellij.project.observer.window.element.RecordPanel;
import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.MarkupEditorFilterFactory;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.ui.DebuggerColors;

import java.awt.Color;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public abstract class BaseObserverPoint<P extends AbstractObserverPointProperties> implements Disposable {

    protected Project project;
    private P properties;
    // 高亮
    private RangeHighlighter rangeHighlighter;
    private String filePath;
    // 创建成功后返回的断点ID
    private String observerPointId;
    //断点错误信息
    private String errorMessage;

    /**
     * Once the server has answered for this point this is set; while it is null, the status is
     * PROCESSING.
     */
    private BreakpointDTO breakpointDTO;

    /**
     * The line the point was created on; it has no setter, while a persistent highlighter follows
     * its line as the text above it is edited.
     */
    private int initLine;

    /**
     * Boxed flag; null counts as false through getHasNewRecord.
     */
    private Boolean hasNewRecord;

    private VirtualFile virtualFile;

    /**
     * Assigned only by subclasses in initRecordPanel, which must run before dispose or before the
     * click handlers that use it.
     */
    protected RecordPanel recordPanel;

    /**
     * Light-theme colors; the _DARCULA variants are picked when UIUtil reports the Darcula look.
     */
    private static final Color ERROR_COLOR = new Color(0xD75442);
    private static final Color PROCESSING_COLOR = new Color(0xF6DA4D);
    private static final Color FINISH_COLOR = new Color(0x54AC8C);
    private static final Color ERROR_COLOR_DARCULA = new Color(0xBE5648);
    private static final Color PROCESSING_COLOR_DARCULA = new Color(0xD5BF48);
    private static final Color FINISH_COLOR_DARCULA = new Color(0x469E82);


    public BaseObserverPoint(Project project, String filePath, int line, P properties) {
        this.properties = properties;
        this.project = project;
        this.filePath = filePath;
        this.initLine = line;
        this.virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);

        Document myDocument = FileDocumentManager.getInstance().getCachedDocument(virtualFile);

        TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(DebuggerColors.BREAKPOINT_ATTRIBUTES);
        // The third argument asks for the markup model to be created if the document has none yet.
        MarkupModelEx markupModel = (MarkupModelEx) DocumentMarkupModel.forDocument(myDocument, project, true);
        // 3001 is passed as the highlighter layer.
        rangeHighlighter = markupModel.addPersistentLineHighlighter(line, 3001, attributes);
        // Keeps the highlight out of diff views.
        this.rangeHighlighter.setEditorFilter(MarkupEditorFilterFactory.createIsNotDiffFilter());

    }

    public abstract RenderElement renderUI(@Nullable Editor editor);

    public abstract void showEditDialog(@Nullable Editor editor);

    public abstract void initRecordPanel();

    public RecordPanel getRecordPanel() {
        return recordPanel;
    }

    public final Project getProject() {
        return project;
    }

    public final P getProperties() {
        return properties;
    }

    public final RangeHighlighter getRangeHighlighter() {
        return rangeHighlighter;
    }

    public void setRangeHighlighter(RangeHighlighter rangeHighlighter) {
        this.rangeHighlighter = rangeHighlighter;
    }

    public final String getObserverPointId() {
        return observerPointId;
    }

    public final void setObserverPointId(String observerPointId) {
        this.observerPointId = observerPointId;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFilePath() {
        return filePath;
    }

    public BreakpointDTO getBreakpointDTO() {
        return breakpointDTO;
    }

    public void setBreakpointDTO(BreakpointDTO breakpointDTO) {
        this.breakpointDTO = breakpointDTO;
    }

    public int getInitLine() {
        return initLine;
    }

    /**
     * For example, initLine 9 yields the file name from ObserverPathUtils plus ":10", because
     * initLine is zero-based and the label is one-based.
     */
    public String getName() {
        return ObserverPathUtils.getFileNameFromPath(getFilePath()) + ":" + (getInitLine() + 1);
    }

    public Boolean getHasNewRecord() {
        // Null and false both read as false, so the status chain treats an unset flag as no new
        // record.
        return Boolean.TRUE.equals(hasNewRecord);
    }

    public void setHasNewRecord(Boolean hasNewRecord) {
        this.hasNewRecord = hasNewRecord;
    }

    public ObserverPointStatusEnum getCurrentStatus() {
        // An error wins over everything else, even when a BreakpointDTO is present.
        if (StringUtils.isNotBlank(errorMessage)) {
            return ObserverPointStatusEnum.ERROR;
        }
        if (breakpointDTO == null) {
            return ObserverPointStatusEnum.PROCESSING;
        }
        if (getHasNewRecord()) {
            return ObserverPointStatusEnum.NEW;
        } else {
            return ObserverPointStatusEnum.FINISH;
        }
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public abstract Icon getErrorIcon();

    public abstract Icon getProcessingIcon();

    public abstract Icon getNewRecordIcon();

    public abstract Icon getFinishIcon();

    public abstract void registerSuccessStat();

    public abstract void removeStat();

    public Icon getSuitableIcon() {
        if (StringUtils.isNotBlank(getErrorMessage())) {
            return getErrorIcon();
        }
        if (getBreakpointDTO() == null) {
            return getProcessingIcon();
        }
        if (this.getHasNewRecord()) {
            return getNewRecordIcon();
        }
        return getFinishIcon();
    }

    /**
     * Same order as getCurrentStatus but without a NEW branch, so a point with a new record gets
     * the finish color.
     */
    public Color getSuitableStyleColor() {
        if (StringUtils.isNotBlank(getErrorMessage())) {
            if (UIUtil.isUnderDarcula()) {
                return ERROR_COLOR_DARCULA;
            } else {
                return ERROR_COLOR;
            }
        }
        if (getBreakpointDTO() == null) {
            if (UIUtil.isUnderDarcula()) {
                return PROCESSING_COLOR_DARCULA;
            } else {
                return PROCESSING_COLOR;
            }
        }
        if (UIUtil.isUnderDarcula()) {
            return FINISH_COLOR_DARCULA;
        }
        return FINISH_COLOR;
    }

    @Override
    public void dispose() {
        // recordPanel must have been set by initRecordPanel before this is reached.
        this.rangeHighlighter.dispose();
        this.recordPanel.dispose();
    }

    public abstract String getHitRecordMessage(BreakpointHitDTO hitDTO);

}

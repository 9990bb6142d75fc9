/*
 * Models a snapshot (capture) observation point bound to a file line, adding snapshot icons, a
 * detail record panel, an edit dialog and usage stats to BaseObserverPoint. renderUI swaps the
 * range highlighter's gutter renderer for an inner renderer that reads its icon, tooltip and
 * identity from this point at call time. Clicking that icon shows the record panel in a popup at
 * the mouse, registers the popup with PopupManager, clears the new-record flag and fires a state
 * change through ObserverPointManager. The click handler casts and uses recordPanel, so
 * initRecordPanel must have run before the icon is clicked.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.service.PopupManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.dialog.SnapshotDialog;
import com.tordenix.intellij.project.observer.window.element.SnapshotDetailRecordPanel;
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

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SnapshotPoint extends BaseObserverPoint<SnapshotPointProperties> implements Cloneable {

    public SnapshotPoint(Project project, String filePath, int initLine, SnapshotPointProperties properties) {
        super(project, filePath, initLine, properties);
    }

    @Override
    public void initRecordPanel() {
        // The click action casts recordPanel back to SnapshotDetailRecordPanel, so this must
        // remain the panel type created here.
        this.recordPanel = new SnapshotDetailRecordPanel(this.project, this, null);
    }

    @Override
    public RenderElement renderUI(Editor editor) {
        // 先移除旧的图标，再添加新的图标
        this.getRangeHighlighter().setGutterIconRenderer(null);

        // A new renderer each call; its equals compares the owning point and its current icon, so
        // two renderers for the same point differ only when the icon has changed.
        this.getRangeHighlighter().setGutterIconRenderer(new SnapshotGutterIconRender());
        return new RenderElement(null, this.getRangeHighlighter(), editor);
    }

    @Override
    public void showEditDialog(@Nullable Editor editor) {
        // The dialog opens on this point's file and initial line; editor may be null.
        SnapshotDialog snapshotDialog = new SnapshotDialog(this.getProject(),
                this.getVirtualFile(),
                this.getInitLine(),
                editor,
                this);
        snapshotDialog.show();
    }

    @Override
    public SnapshotPoint clone() {
        SnapshotPoint snapshotPoint = null;
        // Any exception from super.clone is swallowed, so in that case callers get null rather
        // than an exception.
        try {
            snapshotPoint = (SnapshotPoint)super.clone();
        } catch (Exception ex) {
            //do nothing
        }
        return snapshotPoint;
    }

    @Override
    public Icon getErrorIcon() {
        // Snapshot-specific icons for the error, processing, new-record and finished states that
        // the base class asks for.
        return AppObserverIcons.SNAPSHOT_ERROR;
    }

    @Override
    public Icon getProcessingIcon() {
        return AppObserverIcons.SNAPSHOT_PROCESSING;
    }

    @Override
    public Icon getNewRecordIcon() {
        return AppObserverIcons.SNAPSHOT_NEW;
    }

    @Override
    public Icon getFinishIcon() {
        return AppObserverIcons.SNAPSHOT_FINISH;
    }

    /**
     * Inner, non-static class, so icon, tooltip and equality follow the live state of the
     * enclosing SnapshotPoint rather than values captured when the renderer was built.
     */
    private class SnapshotGutterIconRender extends GutterIconRenderer implements DumbAware {

        @org.jetbrains.annotations.Nullable
        public String getTooltipText() {
            ObserverPointStatusEnum statusEnum = getCurrentStatus();
            String status = statusEnum.getStatus();
            // The text is the fixed label, a separator and the status text; for ERROR the point's
            // error message is appended in parentheses, e.g. "label · status(timeout)".
            String text = "快照观测点 · " + status;
            if (statusEnum.equals(ObserverPointStatusEnum.ERROR)) {
                text += String.format("(%s)", getObserverPoint().getErrorMessage());
            }
            return text;
        }

        @Nullable
        @Override
        public AnAction getClickAction() {
            return new AnAction() {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {

                    // Records the view-records stat before the panel is shown.
                    PluginUtils.stat(EventTypeEnum.APP_OBSERVER_VIEW_RECORDS);
                    ((SnapshotDetailRecordPanel)recordPanel).setEditor(e.getDataContext().getData(CommonDataKeys.EDITOR));
                    final JBPopup popup = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(((SnapshotDetailRecordPanel)recordPanel).getComponent(), null)
                            .createPopup();
                    // Anchors the popup at the mouse event that triggered the click.
                    popup.show(new RelativePoint((MouseEvent) e.getInputEvent()));
                    PopupManager.getInstance(getProject()).addPopup(popup);
                    // The new-record flag is cleared before the fire, so listeners handling the
                    // state change already see the records as viewed.
                    getObserverPoint().setHasNewRecord(false);
                    ObserverPointManager.getInstance(getProject()).fireObserverPointStateChanged();
                }
            };
        }

        @Override
        public boolean isNavigateAction() {
            // Marks the icon as a navigation action, so hovering over it shows a hand cursor.
            return true;
        }

        @NotNull
        @Override
        public Icon getIcon() {
            Icon icon = getObserverPoint().getSuitableIcon();
            return icon;
        }


        @Override
        public boolean equals(Object o) {
            // Equal only for renderers of the very same point (identity, not equals) that also
            // report equal icons.
            return o instanceof SnapshotGutterIconRender
                    && getObserverPoint() == ((SnapshotGutterIconRender) o).getObserverPoint()
                    &&  Comparing.equal(getIcon(), ((SnapshotGutterIconRender) o).getIcon());
        }

        @Override
        public int hashCode() {
            // Hashes the point alone, which stays consistent with equals because equal renderers
            // always share the same point.
            return getObserverPoint().hashCode();
        }

        private BaseObserverPoint getObserverPoint() {
            return SnapshotPoint.this;
        }
    }


    @Override
    public String getHitRecordMessage(BreakpointHitDTO hitDTO) {
        // The same message for every hit; the captured values are read in the detail panel
        // instead.
        return "已触发，请在详情中查看";
    }

    @Override
    public void registerSuccessStat() {
        // Only the stat event type differs from other point kinds; removeStat below follows the
        // same pattern.
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_SNAPSHOT_SUCCESS);
    }

    @Override
    public void removeStat() {
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_DELETE_SNAPSHOT);
    }
}

/*
 * Models a method-duration observer point that shows up only as a gutter icon in the editor.
 * renderUI installs an inner gutter renderer whose icon and tooltip follow the point's current
 * status. Clicking the icon shows the record panel built by initRecordPanel in a popup at the
 * mouse position, clears the point's new-record flag and tells the ObserverPointManager the state
 * changed so icons refresh. Each hit record is turned into a min/max/mean duration line, and the
 * icon set and statistics events are the duration-specific ones.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.service.PopupManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.dialog.MethodDurationDialog;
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
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodDurationPoint extends BaseObserverPoint<MethodDurationPointProperties> implements Cloneable {

    public MethodDurationPoint(Project project, VirtualFile file, int line,
            MethodDurationPointProperties properties) {
        // Only the file's path is passed on to the base point, not the VirtualFile itself.
        super(project, file.getPath(), line, properties);
    }

    @Override
    public void initRecordPanel() {
        // The click action casts recordPanel to ObserverPointDetailRecordPanel, so the panel
        // created here must stay of that type.
        this.recordPanel = new ObserverPointDetailRecordPanel(this.project, this, null);
    }

    @Override
    public RenderElement renderUI(Editor editor) {
        // Any existing gutter renderer is detached before the fresh one is installed on the same
        // range highlighter.
        getRangeHighlighter().setGutterIconRenderer(null);
        getRangeHighlighter().setGutterIconRenderer(new MethodDurationGutterIconRender());
        // No inlay is created for this point type, so disposing the returned element has nothing
        // to release.
        return new RenderElement(null, this.getRangeHighlighter(), editor);
    }

    @Override
    public void showEditDialog(@Nullable Editor editor) {
        // The dialog receives this point itself, so it works on this instance rather than a copy.
        MethodDurationDialog dialog = new MethodDurationDialog(getProject(),
                getVirtualFile(), getInitLine(), editor, MethodDurationPoint.this);
        dialog.show();
    }

    @Override
    public MethodDurationPoint clone() {
        // Stays null, and null is returned, if the superclass clone throws.
        MethodDurationPoint clone = null;
        try {
            clone = (MethodDurationPoint) super.clone();
        } catch (Exception e) {
        }
        return clone;
    }

    @Override
    public Icon getErrorIcon() {
        return AppObserverIcons.DURATION_ERROR;
    }

    @Override
    public Icon getProcessingIcon() {
        return AppObserverIcons.DURATION_PROCESSING;
    }

    @Override
    public Icon getNewRecordIcon() {
        return AppObserverIcons.DURATION_NEW;
    }

    @Override
    public Icon getFinishIcon() {
        return AppObserverIcons.DURATION_FINISH;
    }

    /**
     * A non-static inner class, so every renderer is bound to the point that created it and reads
     * that point's live status.
     */
    private class MethodDurationGutterIconRender extends GutterIconRenderer implements DumbAware {

        @Nullable
        @Override
        public String getTooltipText() {
            ObserverPointStatusEnum statusEnum = getCurrentStatus();
            String toolTipText = "方法耗时观测点 · " + statusEnum.getStatus();
            // For ERROR the point's error message is appended in parentheses; other statuses show
            // only the fixed prefix and the status label.
            if (statusEnum.equals(ObserverPointStatusEnum.ERROR)) {
                toolTipText += String.format("(%s)", getObserverPoint().getErrorMessage());
            }
            return toolTipText;
        }

        @Nullable
        @Override
        public AnAction getClickAction() {
            return new AnAction() {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    PluginUtils.stat(EventTypeEnum.APP_OBSERVER_VIEW_RECORDS);
                    ((ObserverPointDetailRecordPanel) recordPanel).setEditor(e.getDataContext().getData(CommonDataKeys.EDITOR));
                    JBPopup popup = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(((ObserverPointDetailRecordPanel) recordPanel).getComponent(), null).createPopup();
                    // Assumes the click arrived as a mouse event so the popup can be anchored
                    // where the user clicked.
                    popup.show(new RelativePoint((MouseEvent) e.getInputEvent()));
                    PopupManager.getInstance(getProject()).addPopup(popup);
                    // Clearing the flag before firing the change lets listeners see the point
                    // without its new-record state, so the icon can move away from the NEW icon.
                    getObserverPoint().setHasNewRecord(false);
                    ObserverPointManager.getInstance(getProject()).fireObserverPointStateChanged();
                }
            };
        }

        @NotNull
        @Override
        public Icon getIcon() {
            return getObserverPoint().getSuitableIcon();
        }

        @Override
        public boolean isNavigateAction() {
            return true;
        }

        @Override
        public boolean equals(Object other) {
            // Two renderers match only for the same point instance and an equal icon, so a status
            // change that swaps the icon makes the new renderer unequal to the old one.
            return other instanceof MethodDurationGutterIconRender && getObserverPoint() == ((MethodDurationGutterIconRender) other).getObserverPoint() && Comparing.equal(getIcon(), ((MethodDurationGutterIconRender) other).getIcon());
        }

        @Override
        public int hashCode() {
            // Hashing only the point stays consistent with equals, since equal renderers always
            // share the same point.
            return getObserverPoint().hashCode();
        }

        private BaseObserverPoint getObserverPoint() {
            return MethodDurationPoint.this;
        }
    }

    @Override
    public String getHitRecordMessage(BreakpointHitDTO hit) {
        // Reads the min, max and mean labels; for min=3, max=10, mean=5 the result is "耗时：[最小值:
        // 3ms 最大值:10ms 平均值:5ms]", and a missing label prints as null.
        Map<String, String> labels = hit.getLabels();
        String min = labels.get("min");
        String max = labels.get("max");
        String avg = labels.get("mean");
        return String.format("耗时：[最小值: %sms 最大值:%sms 平均值:%sms]", min, max, avg);
    }

    @Override
    public void registerSuccessStat() {
        // Success and removal each report their own duration-specific statistics event.
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_METHOD_DURATION_SUCCESS);
    }

    @Override
    public void removeStat() {
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_DELETE_METHOD_DURATION);
    }
}

/*
 * Draws a log observer point as an inline editor element. The element is a coloured bar with the
 * point's log level and message format, plus a gutter icon. Width comes from the length of the
 * message format and height from the default inlay height. paint calls calcHeightInPixels again to
 * place the text baseline. The nested gutter renderer shows the point's status as a tooltip. On
 * click it opens the point's record panel in a popup at the mouse, registers the popup with the
 * project's PopupManager, clears the point's new-record flag and fires a state change through
 * ObserverPointManager.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.model.LogPoint;
import com.tordenix.intellij.project.observer.model.ObserverPointStatusEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.service.PopupManager;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.UIUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogRenderer extends BaseObserverPointRender<LogPoint> {

    /**
     * Used on click to look up the project-level PopupManager and ObserverPointManager.
     */
    private Project project;

    /**
     * Minimum inlay width in pixels, applied when the message-based width is smaller.
     */
    private static final int DEFAULT_WIDTH = 400;

    public LogRenderer(Project project, LogPoint logPoint) {
        super(logPoint);
        this.project = project;
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        // The width allows 8 px per character of the message format plus 80 px of padding. A
        // 50-character format gives 80 + 400 = 480 px. A 30-character format gives 320 px, which
        // the 400 px floor raises to 400.
        int minLength = 80 + getObserverPoint().getProperties().getLogMessageFormat().length() * 8;
        return minLength > DEFAULT_WIDTH ? minLength : DEFAULT_WIDTH;
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        // Height is 1.5 times the default inlay height, truncated. A default of 17 px gives 25.5,
        // stored as 25.
        return Double.valueOf(1.5 * super.calcHeightInPixels(inlay)).intValue();
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion,
                      @NotNull TextAttributes textAttributes) {

        // The bar takes the middle 75% of the region and starts 12.5% below its top, leaving equal
        // margins above and below. For a 24 px region the bar is 18 px high and delta is 3.
        int x = (new Double(targetRegion.getX()).intValue());
        int y = (new Double(targetRegion.getY()).intValue());
        int width = new Double(targetRegion.getWidth()).intValue();
        int height = new Double(targetRegion.getHeight() * 0.75).intValue();
        int delta = new Double((targetRegion.getHeight() * 0.125)).intValue();

        Graphics2D g2D = (Graphics2D)g;
        g2D.setColor(getObserverPoint().getSuitableStyleColor());
        int cornerSize = 2;
        g2D.setStroke(new BasicStroke(cornerSize));
        // A square rectangle covers all but the last 50 px, and a rounded rectangle covers the
        // full width. As a result only the right-hand corners look rounded.
        g2D.fillRect(x, y + delta, width - 50, height);
        g2D.fillRoundRect(x, y + delta, width, height, 5, 5);
        Color fontColor;
        // The text colour is picked from the Darcula theme check, not from the textAttributes
        // argument.
        if (UIUtil.isUnderDarcula()) {
            fontColor = Color.WHITE;
        } else {
            fontColor = Color.BLACK;
        }
        g2D.setColor(fontColor);
        String message = String.format("[%s]   %s", getObserverPoint().getProperties().getLogLevel(),
                getObserverPoint().getProperties().getLogMessageFormat());
        g2D.setFont(new Font(g2D.getFont().getName(), g2D.getFont().getStyle(),
                Double.valueOf(g2D.getFont().getSize()).intValue()));
        // The baseline sits at 0.45 of the inlay height plus 0.45 of the font's line height below
        // the region top. For a 25 px inlay and a 16 px line height, that is 11.25 + 7.2 = 18.45,
        // truncated to 18.
        g2D.drawString(message, x + 10, y + Double.valueOf(
                0.45 * calcHeightInPixels(inlay) + 0.45 * g2D.getFontMetrics().getHeight())
                .intValue());
    }

    @Nullable
    @Override
    public GutterIconRenderer calcGutterIconRenderer(@NotNull Inlay inlay) {
        // A new gutter renderer is built on each call. Its equals and hashCode make two renderers
        // for the same point and icon compare equal.
        return new LogGutterIconRender();
    }

    /**
     * Gutter icon for the point. Its tooltip, icon and click behaviour all read the outer
     * renderer's observer point.
     */
    private class LogGutterIconRender extends GutterIconRenderer implements DumbAware {

        @Nullable
        @Override
        public String getTooltipText() {
            ObserverPointStatusEnum statusEnum = getObserverPoint().getCurrentStatus();
            String tooltip = "日志观测点 · " + statusEnum.getStatus();
            // Only the ERROR status appends the point's error message, in parentheses.
            if (statusEnum.equals(ObserverPointStatusEnum.ERROR)) {
                tooltip += String.format("(%s)", getObserverPoint().getErrorMessage());
            }
            return tooltip;
        }

        @Nullable
        @Override
        public AnAction getClickAction() {

            return new AnAction() {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    PluginUtils.stat(EventTypeEnum.APP_OBSERVER_VIEW_RECORDS);
                    // The cast requires the point's record panel to be an
                    // ObserverPointDetailRecordPanel. The editor from the action's data context is
                    // handed to the panel before the popup is built.
                    ObserverPointDetailRecordPanel observerPointDetailRecordPanel =
                            (ObserverPointDetailRecordPanel)getObserverPoint().getRecordPanel();
                    observerPointDetailRecordPanel.setEditor((Editor)e.getDataContext().getData(CommonDataKeys.EDITOR));
                    JBPopup popup = JBPopupFactory.getInstance()
                            .createComponentPopupBuilder(observerPointDetailRecordPanel.getComponent(), null)
                            .createPopup();
                    // The popup is anchored at the click, so this cast relies on the action being
                    // triggered by a mouse event.
                    popup.show(new RelativePoint(((MouseEvent)e.getInputEvent())));
                    observerPointDetailRecordPanel.clearBorder();
                    // The popup is registered with the project's PopupManager first. Then the
                    // new-record flag is cleared and a state-change event is fired, so listeners
                    // see the cleared flag.
                    PopupManager.getInstance(project).addPopup(popup);
                    getObserverPoint().setHasNewRecord(false);
                    ObserverPointManager.getInstance(project).fireObserverPointStateChanged();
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
            // Equality requires the very same point object, compared by identity, and equal icons.
            // A renderer for the same point with a different icon therefore counts as different.
            return obj instanceof LogGutterIconRender && getObserverPoint() == ((LogGutterIconRender)obj)
                    .getObserverPoint() && Comparing.equal(getIcon(), ((LogGutterIconRender)obj).getIcon());
        }

        @Override
        public int hashCode() {
            // Hashing by the point alone stays consistent with equals, because equal renderers
            // always share the same point.
            return getObserverPoint().hashCode();
        }

        /**
         * Returns the outer renderer's point typed as BaseObserverPoint, which is all the gutter
         * renderer uses.
         */
        private BaseObserverPoint getObserverPoint() {
            return LogRenderer.this.getObserverPoint();
        }
    }
}

/*
 * Shows one hover popup of HTML description content just left of a target component, and closes it
 * when the pointer leaves both the target and the popup. createPopup and tryClosePopup share the
 * descPopup and currentTargetPanel state under the instance lock. The popup itself is built later:
 * createPopup hands a task to the debouncer, which posts the Swing work to the event thread, and
 * that task replaces descPopup there. A request for a different target tears down the old popup at
 * once, so at most one is kept in descPopup.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.util.PopupUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.ColorUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

public class DescriptionPopup {
    private static final Logger log = Logger.getInstance(DescriptionPopup.class);

    private static final int DESC_POPUP_WIDTH = 280;
    private static final int OFFSET = 10;
    /**
     * Horizontal shift of the popup from the target's left edge: 280 px popup width plus a 10 px
     * gap = 290 px.
     */
    private static final int DESC_POPUP_X_OFFSET = DESC_POPUP_WIDTH + OFFSET;
    private static final long POPUP_DELAY_MILLIS = 200L;

    private static final String KEYWORD_HIGHLIGHT_COLOR = "#" + ColorUtil.toHex(CosyColor.TEXT_HIGHLIGHT_COLOR);

    private static final String HIGHLIGHT_CSS_STYLE = "em { color: " + KEYWORD_HIGHLIGHT_COLOR + "; }";

    /**
     * Style rules passed to the popup builder: em text takes the highlight colour and the common
     * HTML text elements are set to 13pt.
     */
    private static List<String> externalStyleRules = Arrays.asList(HIGHLIGHT_CSS_STYLE, "p { font-size: 13pt; }", "div { font-size: 13pt; }", "td { font-size: 13pt; }", "body { font-size: 13pt; }", "code { font-size: 13pt; }", "a { font-size: 13pt; }");

    JBPopup descPopup;

    JComponent currentTargetPanel;

    Debouncer debouncer = new Debouncer();

    public synchronized void createPopup(JComponent targetPanel, String content) {
        // A different target is being hovered, so the old popup is closed now rather than waiting
        // for the delayed task.
        if (currentTargetPanel != null && currentTargetPanel != targetPanel && descPopup != null && (!descPopup.isDisposed() || descPopup.isVisible())) {
            descPopup.cancel();
            descPopup.dispose();
            descPopup = null;
        }

        // A new popup is scheduled only when none is showing; repeated calls for the same target
        // while its popup is visible do nothing.
        if (descPopup == null || descPopup.isDisposed() || !descPopup.isVisible()) {
            // The task goes to the debouncer with a 200 ms delay, and invokeLater then moves the
            // Swing work onto the event dispatch thread.
            debouncer.debounce(() -> {
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (descPopup != null) {
                        descPopup.cancel();
                    }
                    // The target may have been removed or hidden during the delay, and
                    // getLocationOnScreen throws for a component that is not showing, so the task
                    // stops here.
                    if (!targetPanel.isValid() || !targetPanel.isShowing()) {
                        return;
                    }
                    try {
                        descPopup = PopupUtil.createDescriptionPopup(content, DESC_POPUP_WIDTH, externalStyleRules, new MouseAdapter() {
                            @Override
                            public void mouseExited(MouseEvent e) {
                                if (descPopup != null) {
                                    descPopup.cancel();
                                    descPopup = null;
                                }
                            }
                        });
                        Point point = targetPanel.getLocationOnScreen();
                        // Example: a target at screen (1000, 300) gets its popup at (710, 300),
                        // 290 px to the left.
                        descPopup.showInScreenCoordinates(targetPanel, new Point(point.x - DESC_POPUP_X_OFFSET, point.y));
                        // Recorded only after a successful show; the next createPopup call
                        // compares against it to detect a change of target.
                        currentTargetPanel = targetPanel;
                    } catch (Exception e) {
                        log.warn("fail to popup description, Cause " + e.getMessage());
                    }
                });

            }, POPUP_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * mousePoint must be in screen coordinates, since both rectangles are built from
     * getLocationOnScreen. The popup stays open while the pointer is over the target (widened 10
     * px left to bridge the gap) or over the popup (widened 10 px right); otherwise it is closed.
     */
    public synchronized void tryClosePopup(JComponent targetPanel, Point mousePoint) {
        if (descPopup == null || descPopup.isDisposed() && !descPopup.isVisible()) {
            return;
        }
        Point point = targetPanel.getLocationOnScreen();
        // Example: a 200×30 target at (1000, 300) gives bounds x 990..1200, y 300..330.
        Rectangle bounds = new Rectangle(point.x - OFFSET, point.y, targetPanel.getSize().width + OFFSET, targetPanel.getSize().height);
        Point popupPoint = descPopup.getLocationOnScreen();
        Rectangle popBounds = new Rectangle(popupPoint.x, popupPoint.y, descPopup.getSize().width + OFFSET, descPopup.getSize().height);
        if (!bounds.contains(mousePoint) && !popBounds.contains(mousePoint)) {
            descPopup.cancel();
            descPopup.dispose();
            descPopup = null;
        }
    }

    /**
     * Closes without any pointer check, for callers that need the popup gone regardless of the
     * mouse.
     */
    public void closePopup() {
        if (descPopup != null && (!descPopup.isDisposed() || descPopup.isVisible())) {
            descPopup.cancel();
            descPopup.dispose();
            descPopup = null;
        }

    }

}

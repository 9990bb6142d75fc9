/*
 * Paints a centered welcome screen on an otherwise empty panel: an icon, a title, and rows that
 * pair a caption with keycap boxes showing keyboard shortcuts. The constructor resolves fonts,
 * metrics, shortcut texts and captions once, and updateUI re-reads only the captions and the
 * title. paintComponent draws from these fields. It first measures rows with calculateShortcutRect
 * to center them, then draws each row with drawShortcut. Which rows appear depends on VPC build
 * features read on every paint. setShowTooltips switches the drawing off or on and repaints.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.VpcFeature;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyKeymapUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.RenderUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import lombok.Getter;

public class WelcomeBgPanel extends JPanel {
    private static final Logger log = Logger.getInstance(WelcomeBgPanel.class);

    /**
     * Keycap height and minimum width; the spacing from the title to the first row is this value
     * minus 4.
     */
    private static final int SHORTCUT_SIZE = 22;

    private static final int SHORTCUT_CHAR_MARGIN = 10;

    /**
     * Used as the gap between rows and below the icon. When measuring, it is also the width
     * reserved for each single-character key, matching a 10-pixel gap plus a 22-pixel keycap.
     */
    private static final int SHORTCUT_ROW_MARGIN = 32;

    /**
     * Top y of the icon, where painting starts.
     */
    private static final int RENDER_START_Y_OFFSET = 123;

    ImageIcon darkIconImage;

    ImageIcon lightIconImage;

    Font textAreaFont;

    Font textAreaLargeFont;

    JPanel paintPanel;

    JTextArea textArea;

    /**
     * Metrics for the 14-point row font, measured once against textArea; largeMetrics does the
     * same for the 20-point title font.
     */
    FontMetrics metrics;

    FontMetrics largeMetrics;

    /**
     * Null when the action has no shortcut bound, which makes drawShortcut skip that row.
     */
    String[] chatShortcut;

    String[] aiDeveloperShortcut;

    /**
     * Built from the same action id as chatShortcut, so it shows the same keys under a different
     * caption.
     */
    String[] aiAssistantShortcut;

    String chatText;

    String aiDeveloperText;

    String aiAssistantText;

    String titleText;

    @Getter
    boolean showTooltips = true;

    public WelcomeBgPanel() {
        textArea = new JTextArea("智能助手/AI assistant chat");

        textAreaFont = JBUI.Fonts.label().deriveFont(14f);

        textAreaLargeFont = JBUI.Fonts.label().deriveFont(20f);

        metrics = FontUtil.fontMetrics(textArea, textAreaFont);

        largeMetrics = FontUtil.fontMetrics(textArea, textAreaLargeFont);

        chatShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosySelectionChatAction"));

        aiDeveloperShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosyShowAIDeveloperAction"));

        aiAssistantShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosySelectionChatAction"));

        chatText = CosyBundle.message("main.backgroud.toolips.text.chat");

        aiDeveloperText = CosyBundle.message("main.backgroud.toolips.text.ai.developer");

        aiAssistantText = CosyBundle.message("main.backgroud.toolips.text.ai.assistant");

        titleText = I18NConstant.COSY_PLUGIN_NAME;
    }

    /**
     * Refreshes captions and the title after a look-and-feel change; shortcut texts are not
     * re-read. JPanel's constructor also calls this before this class's constructor body runs,
     * which works because it only reads the bundle and I18NConstant.
     */
    @Override
    public void updateUI() {
        chatText = CosyBundle.message("main.backgroud.toolips.text.chat");
        aiDeveloperText = CosyBundle.message("main.backgroud.toolips.text.ai.developer");
        aiAssistantText = CosyBundle.message("main.backgroud.toolips.text.ai.assistant");
        titleText = I18NConstant.COSY_PLUGIN_NAME;
        super.updateUI();
    }

    // 有意留空，禁止自动滚动
    @Override
    public void scrollRectToVisible(Rectangle aRect) {

    }

    /**
     * Turns an empty or missing list into null.
     */
    private String[] getShortcutTexts(String actionId) {
        List<String> shortcutTexts = CosyKeymapUtil.getShortcutTextList(actionId);
        if (shortcutTexts == null || shortcutTexts.isEmpty()) {
            return null;
        }
        return shortcutTexts.toArray(new String[0]);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // With tooltips hidden, only the default background is painted.
        if (!showTooltips) {
            return;
        }
        GraphicsUtil.setupFractionalMetrics(g);
        GraphicsUtil.setupAntialiasing(g);
        g.setColor(ColorUtil.getInactiveForegroundColor());
        g.setFont(textAreaFont);
        Dimension size = getSize();
        // Layout runs top-down by advancing yOffset. The icon sits at 123, the title baseline is
        // the icon height plus 32 below that, and the first row is 18 below the title.
        int yOffset = RENDER_START_Y_OFFSET;
        g.setFont(textAreaLargeFont);
        QoderIcons.TongyiPanelTipsIcon.paintIcon(this, g, (size.width - QoderIcons.TongyiPanelTipsIcon.getIconWidth()) / 2, yOffset);
        yOffset += QoderIcons.TongyiPanelTipsIcon.getIconHeight() + SHORTCUT_ROW_MARGIN;
        Rectangle2D titleRect = largeMetrics.getStringBounds(titleText, g);
        // The title is centered horizontally using bounds from the large font.
        g.drawString(titleText, (int) ((size.width - titleRect.getWidth()) / 2.0), yOffset);
        yOffset += SHORTCUT_SIZE - 4;
        g.setFont(textAreaFont);
        Rectangle chatRect = calculateShortcutRect(g, chatText, chatShortcut);
        Rectangle aiDeveloperRect = aiDeveloperShortcut == null ? chatRect : calculateShortcutRect(g, chatText, aiDeveloperShortcut);
        Rectangle2D chatTextRect = metrics.getStringBounds(chatText, g);
        Rectangle2D aiDeveloperTextRect =  metrics.getStringBounds(aiDeveloperText, g);
        // Centers the wider of the two measured rows so both rows share one left edge.
        int xOffset = (int) ((size.width - Math.max(chatRect.getWidth(), aiDeveloperRect.getWidth())) / 2.0);
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(),false)) {
            boolean showChat = !CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(), VpcFeature.FEATURE_AI_CHAT_HIDE.getFeature());
            // The chat row is hidden when the VPC feature list asks for it or when no shortcut
            // exists.
            if (showChat && chatShortcut != null) {
                drawShortcut(g, xOffset, yOffset, chatText, chatShortcut);
            }
            boolean showDeveloper = CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(),VpcFeature.FEATURE_AI_DEVELOPER.getFeature());
            if (showDeveloper && aiDeveloperShortcut != null) {
                // Shifting by the caption width difference makes both keycap runs start at the
                // same x. With a 120-pixel chat caption and a 90-pixel developer caption, the
                // developer row starts 30 pixels further right, one row lower.
                drawShortcut(g, (xOffset + ((int)chatTextRect.getWidth()-(int)aiDeveloperTextRect.getWidth())) , (yOffset + SHORTCUT_ROW_MARGIN), aiDeveloperText, aiDeveloperShortcut);
            }
        } else {
            // Outside VPC builds only the assistant row is drawn, at the offset computed above.
            drawShortcut(g, xOffset, yOffset, aiAssistantText, aiAssistantShortcut);
        }
    }

    /**
     * Width is the caption width plus, for each key, 32 for a single character or the key text
     * width plus 10. Height is the larger of the caption height and 22. Example: a 100-wide
     * caption with keys Ctrl (25 wide) and L gives 100 + 35 + 32 = 167.
     */
    private Rectangle calculateShortcutRect(Graphics g, String text, String[] shortcut) {
        Rectangle2D textRect = metrics.getStringBounds(text, g);
        int totalWidth = (int) textRect.getWidth();
        if (shortcut != null) {
            for (String value : shortcut) {
                String shortcutKey = value;
                if (shortcutKey.length() == 1) {
                    totalWidth += SHORTCUT_ROW_MARGIN;
                } else {
                    Rectangle2D shortcutRect = metrics.getStringBounds(shortcutKey, g);
                    totalWidth += ((int) shortcutRect.getWidth() + SHORTCUT_CHAR_MARGIN);
                }
            }
        }
        int totalHeight = Math.max((int) textRect.getHeight(), SHORTCUT_SIZE);
        return new Rectangle(0, 0, totalWidth, totalHeight);
    }

    private void drawShortcut(Graphics g, int xOffset, int yOffset, String title, String[] shortcut) {
        if(null == shortcut) {
            return;
        }
        Rectangle2D textRect = RenderUtil.drawText(g, metrics, title, xOffset, yOffset);
        int textWidth = (int) textRect.getWidth();
        int textX = xOffset + textWidth;
        for (String value : shortcut) {
            String shortcutKey = value;
            // The fill colour is set again for every key because drawing the key text below
            // switches to the foreground colour.
            g.setColor(ColorUtil.getListHoverBackground());
            int shortcutWidth = SHORTCUT_SIZE;
            // Single-character keys get a square 22-pixel cap; longer keys widen to their text
            // width plus 8.
            if (shortcutKey.length() > 1) {
                Rectangle2D shortcutRect = metrics.getStringBounds(shortcutKey, g);
                shortcutWidth = ((int) shortcutRect.getWidth() + 8);
            }
            textX += SHORTCUT_CHAR_MARGIN;
            g.fillRoundRect(textX, yOffset, shortcutWidth, SHORTCUT_SIZE, 8, 8);
            g.setColor(ColorUtil.getInactiveForegroundColor());
            Rectangle2D shortcutKeyRect = metrics.getStringBounds(shortcutKey, g);
            int offsetWidth = (int) ((shortcutWidth - shortcutKeyRect.getWidth()) / 2);
            int offsetHeight = (int) ((SHORTCUT_SIZE - shortcutKeyRect.getHeight()) / 2);
            // The baseline centers the key text vertically in the cap, lifted by 2 pixels.
            g.drawString(shortcutKey, textX + offsetWidth, yOffset + offsetHeight + (int) shortcutKeyRect.getHeight() - 2);
            textX += shortcutWidth;
        }
    }

    /**
     * Forces layout and repaint so colours read through ColorUtil at paint time take effect.
     */
    public void updateThemeSchema() {
        // 手动刷新
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Written by hand so the change is repainted at once; paintComponent checks this flag before
     * drawing anything.
     */
    public void setShowTooltips(boolean showTooltips) {
        this.showTooltips = showTooltips;
        this.invalidate();
        this.validate();
        this.repaint();
    }

}

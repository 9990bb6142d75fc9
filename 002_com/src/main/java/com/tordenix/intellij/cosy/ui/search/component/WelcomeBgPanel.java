/*
 * Paints a centered welcome background: an icon, a title line, and rows that each show a feature
 * label followed by rounded badges for the keys of its keyboard shortcut. The constructor resolves
 * the fonts, font metrics, shortcut key texts and localized strings once, and updateUI re-reads
 * the strings. paintComponent works top-down from a fixed y offset. It measures rows with
 * calculateShortcutRect so they can be centered, then renders each row with drawShortcut. When the
 * VPC build feature is on, the configured feature list decides which rows appear; otherwise a
 * single assistant row is drawn, and showTooltips turns all of this custom painting on or off.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.common.VpcFeature;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ActionUtil;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.CosyKeymapUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.RenderUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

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
     * Height of every badge, and also the width of any badge whose key text is a single character,
     * in pixels.
     */
    private static final int SHORTCUT_SIZE = 22;
    /**
     * Horizontal gap inserted before each badge, both when measuring and when drawing.
     */
    private static final int SHORTCUT_CHAR_MARGIN = 10;
    /**
     * Vertical gap below the icon and between the two rows drawn in VPC mode.
     */
    private static final int SHORTCUT_ROW_MARGIN = 32;
    /**
     * Y coordinate of the top of the icon, the start of the top-down layout.
     */
    private static final int RENDER_START_Y_OFFSET = 123;

    ImageIcon darkIconImage;
    ImageIcon lightIconImage;

    Font textAreaFont;
    Font textAreaLargeFont;

    JPanel paintPanel;

    JTextArea textArea;
    /**
     * Measures with the 14pt font against textArea, so string widths do not depend on whatever
     * font the Graphics currently holds.
     */
    FontMetrics metrics;

    FontMetrics largeMetrics;

    /**
     * Null when the action has no shortcut; drawShortcut then draws nothing for that row.
     */
    String[] chatShortcut;
    String[] aiDeveloperShortcut;
    String[] aiAssistantShortcut;

    String chatText;
    String aiDeveloperText;
    String aiAssistantText;

    String titleText;

    /**
     * When false, paintComponent paints only the default panel background.
     */
    @Getter
    boolean showTooltips = true;

    public WelcomeBgPanel() {
        // The text area is used here only to obtain font metrics; it is never added or painted.
        this.textArea = new JTextArea("智能助手/AI assistant chat");
        this.textAreaFont = JBUI.Fonts.label().deriveFont(14f);
        this.textAreaLargeFont = JBUI.Fonts.label().deriveFont(20f);
        this.metrics = FontUtil.fontMetrics(textArea, textAreaFont);
        this.largeMetrics = FontUtil.fontMetrics(textArea, textAreaLargeFont);

        // 获取快捷键文本
        this.chatShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosySelectionChatAction"));
        this.aiDeveloperShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosyShowAIDeveloperAction"));
        this.aiAssistantShortcut = getShortcutTexts(ActionUtil.getActionId("TriggerCosySelectionChatAction"));

        // 国际化
        this.chatText = CosyBundle.message("main.backgroud.toolips.text.chat");
        this.aiDeveloperText = CosyBundle.message("main.backgroud.toolips.text.ai.developer");
        this.aiAssistantText = CosyBundle.message("main.backgroud.toolips.text.ai.assistant");
        this.titleText = I18NConstant.COSY_PLUGIN_NAME;

    }

    @Override
    public void updateUI() {
        // Swing calls updateUI from the JPanel constructor and on look-and-feel changes, so the
        // texts are re-read to follow the current bundle before delegating.
        this.chatText = CosyBundle.message("main.backgroud.toolips.text.chat");
        this.aiDeveloperText = CosyBundle.message("main.backgroud.toolips.text.ai.developer");
        this.aiAssistantText = CosyBundle.message("main.backgroud.toolips.text.ai.assistant");
        this.titleText = I18NConstant.COSY_PLUGIN_NAME;
        super.updateUI();
    }

    @Override
    public void scrollRectToVisible(Rectangle aRect) {

    }

    /**
     * Returns null for a null or empty list, so callers only test for null, never for a
     * zero-length array.
     */
    private String[] getShortcutTexts(String actionId) {
        List<String> shortcutTexts = CosyKeymapUtil.getShortcutTextList(actionId);
        if (shortcutTexts != null && !shortcutTexts.isEmpty()) {
            return shortcutTexts.toArray(new String[0]);
        }
        return null;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!showTooltips) {
            return;
        }
        // Set before any measuring so that getStringBounds matches what drawString actually
        // renders.
        GraphicsUtil.setupFractionalMetrics(g);
        GraphicsUtil.setupAntialiasing(g);

        // 设置字体颜色
        g.setColor(ColorUtil.getInactiveForegroundColor());
        // 设置字体
        g.setFont(this.textAreaFont);

        Dimension size = getSize();
        int yOffset = RENDER_START_Y_OFFSET;

        // 绘制 tongyi logo
        g.setFont(this.textAreaLargeFont);
        // Centers the icon horizontally: for a 400 px panel and a 60 px icon, x = (400 - 60) / 2 =
        // 170.
        LingmaIcons.TongyiPanelTipsIcon.paintIcon(this, g, (size.width - LingmaIcons.TongyiPanelTipsIcon.getIconWidth()) / 2, yOffset);
        // yOffset now serves as the title's baseline, because drawString takes a baseline y.
        yOffset += LingmaIcons.TongyiPanelTipsIcon.getIconHeight() + SHORTCUT_ROW_MARGIN;
        // 绘制标题
        Rectangle2D titleRect = this.largeMetrics.getStringBounds(titleText, g);
        g.drawString(titleText, (int) ((size.width - titleRect.getWidth()) / 2), yOffset);
        // The first shortcut row starts 18 px below the title baseline.
        yOffset += 18;
        g.setFont(this.textAreaFont);

        Rectangle chatRect = calculateShortcutRect(g, chatText, chatShortcut);
        // Without a developer shortcut, the chat row's size is reused, so only that row drives the
        // centering.
        Rectangle aiDeveloperRect = aiDeveloperShortcut == null ? chatRect : calculateShortcutRect(g, chatText, aiDeveloperShortcut);

        Rectangle2D chatTextRect = this.metrics.getStringBounds(chatText, g), aiDeveloperTextRect =
                this.metrics.getStringBounds(aiDeveloperText, g);

        // Centers the wider row: a 400 px panel with rows of 200 and 240 px gives xOffset = (400 -
        // 240) / 2 = 80.
        int xOffset = (int) ((size.width - Math.max(chatRect.getWidth(), aiDeveloperRect.getWidth())) / 2);

        // 灵码专有版
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            // The chat row is opt-out (hidden only by the hide flag), while the developer row
            // below is opt-in (shown only when its flag is listed).
            boolean showChat = !CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(),
                    VpcFeature.FEATURE_AI_CHAT_HIDE.getFeature());
            if (showChat && this.chatShortcut != null) {
                drawShortcut(g, xOffset, yOffset, chatText, this.chatShortcut);
            }

            boolean showDeveloper = CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(),
                    VpcFeature.FEATURE_AI_DEVELOPER.getFeature());
            if (showDeveloper && this.aiDeveloperShortcut != null) {
                // Shifts the row by the difference in label widths so both rows' badges start at
                // the same x: a 100 px chat label and an 80 px developer label give xOffset + 20.
                drawShortcut(g, xOffset + ((int) chatTextRect.getWidth() - (int) aiDeveloperTextRect.getWidth()),
                        yOffset + SHORTCUT_ROW_MARGIN, aiDeveloperText, this.aiDeveloperShortcut);
            }
        } else {
            drawShortcut(g, xOffset, yOffset, aiAssistantText, this.aiAssistantShortcut);
        }
    }

    /**
     * Width is the label width plus, for each key, SHORTCUT_SIZE + margin for one character or
     * text width + margin otherwise; e.g. label 100, "Ctrl" 24 and "L" give 100 + 34 + 32 = 166.
     */
    private Rectangle calculateShortcutRect(Graphics g, String text, String[] shortcut) {
        Rectangle2D textRect = this.metrics.getStringBounds(text, g);
        int totalWidth = (int) textRect.getWidth();
        if (shortcut != null) {
            for (int i = 0; i < shortcut.length; i++) {
                String shortcutKey = shortcut[i];
                if (shortcutKey.length() == 1) {
                    totalWidth += SHORTCUT_SIZE + SHORTCUT_CHAR_MARGIN;
                } else {
                    Rectangle2D shortcutRect = this.metrics.getStringBounds(shortcutKey, g);
                    totalWidth += (int) shortcutRect.getWidth() + SHORTCUT_CHAR_MARGIN;
                }
            }
        }
        // Height is at least the badge height, even when the text is shorter.
        int totalHeight = Math.max((int) textRect.getHeight(), SHORTCUT_SIZE);
        return new Rectangle(0, 0, totalWidth, totalHeight);
    }

    /**
     * Draws the label at xOffset and then badges left to right; a null shortcut draws nothing at
     * all, not even the label.
     */
    private void drawShortcut(Graphics g, int xOffset, int yOffset, String title, String[] shortcut) {
        if (null != shortcut) {
            Rectangle2D textRect = RenderUtil.drawText(g, this.metrics, title, xOffset, yOffset);

            int textWidth = (int) textRect.getWidth();
            // textX tracks the right edge of the last item drawn and advances by margin plus badge
            // width per key.
            int textX = xOffset + textWidth;
            for (String shortcutKey : shortcut) {
                // The colour is switched for every badge: hover background for the fill, then
                // inactive foreground for the key text.
                g.setColor(ColorUtil.getListHoverBackground());
                int shortcutWidth = SHORTCUT_SIZE;

                // 计算快捷键标签宽度
                if (shortcutKey.length() > 1) {
                    Rectangle2D shortcutRect = this.metrics.getStringBounds(shortcutKey, g);
                    // Multi-character keys get 4 px of padding on each side; single characters use
                    // the square SHORTCUT_SIZE badge.
                    shortcutWidth = (int) shortcutRect.getWidth() + 8;
                }

                textX += SHORTCUT_CHAR_MARGIN;

                // 绘制快捷键标签背景
                g.fillRoundRect(textX, yOffset, shortcutWidth, SHORTCUT_SIZE, 8, 8);

                // 计算居中位置
                g.setColor(ColorUtil.getInactiveForegroundColor());
                Rectangle2D shortcutKeyRect = this.metrics.getStringBounds(shortcutKey, g);

                // Centers the key text inside the badge: a 22 px badge with 8 px wide text gives
                // an offset of 7.
                int offsetWidth = (int) ((shortcutWidth - shortcutKeyRect.getWidth()) / 2);
                int offsetHeight = (int) ((SHORTCUT_SIZE - shortcutKeyRect.getHeight()) / 2);

                // 绘制快捷键文本
                g.drawString(shortcutKey, textX + offsetWidth, yOffset + offsetHeight + (int) shortcutKeyRect.getHeight() - 2);

                textX += shortcutWidth;
            }
        }
    }

    /**
     * invalidate then validate recomputes layout before the repaint, and the repaint re-reads the
     * theme colours in paintComponent.
     */
    public void updateThemeSchema() {
        this.invalidate();
        this.validate();
        repaint();
    }

    public void setShowTooltips(boolean showTooltips) {
        this.showTooltips = showTooltips;
        this.invalidate();
        this.validate();
        repaint();
    }
}

/*
 * Renders each SuggestPrompt row of the suggest-prompt popup list as an opaque panel: the prompt
 * text cell sits on the west and a hint panel sits on the east. The inner ColoredListCellRenderer
 * draws the text. It truncates and fits the text to width, highlights speed-search matches from
 * the list's matcher or from one built on the popup query, and sets an icon from the context
 * type's provider. The outer renderer then picks the east-side content: hint text, a drill-down
 * arrow, an Enter hint, or the popup's selected label. That choice depends on the popup source,
 * selection and focus, and whether the prompt id is already among the input's selected tag ids.
 * The ids "EMPTY_ITEM" and "TOP_BAR_ITEM" get special treatment, and values that are not a
 * SuggestPrompt use the default rendering.
 */
package com.tordenix.intellij.cosy.ui.search.renderer;

import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.MapUtil;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.AllOccurrencesMatcher;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.ui.components.panels.OpaquePanel;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.text.Matcher;
import com.intellij.util.text.MatcherHolder;
import com.intellij.util.ui.UIUtil;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a new outer panel and a new inner renderer on every call, so no component is reused
 * between rows.
 */
public class InputSuggestPromptListCellRender extends DefaultListCellRenderer {

    private static final Logger LOG = Logger.getInstance(InputSuggestPromptListCellRender.class);

    /**
     * Lower bound in pixels for the text budget in truncateText, so a narrow host never leaves a
     * zero or negative budget; a computed budget of -10 becomes 30.
     */
    private static final int MIN_RESERVED_TEXT_WIDTH = 30;

    /**
     * Used for the project base path, drill-down support checks and icon lookup.
     */
    Project project;

    /**
     * Its width bounds both the prompt text and the hint text.
     */
    JComponent hostComponent;

    /**
     * Supplies the query, the source, the selected tag ids, the selected label and the list
     * component that rendering reads.
     */
    SuggestPromptPopupPanel suggestPromptPopupPanel;

    public InputSuggestPromptListCellRender(
            Project project,
            JComponent hostComponent,
            SuggestPromptPopupPanel suggestPromptPopupPanel) {
        super();
        this.project = project;
        this.hostComponent = hostComponent;
        this.suggestPromptPopupPanel = suggestPromptPopupPanel;
    }

    @Override
    public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        // Rows that are not prompts fall back to the plain default renderer.
        if (!(value instanceof SuggestPrompt)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        SuggestPrompt suggestPrompt = (SuggestPrompt) value;
        // Outer row panel with a 6 px empty border top and bottom and 4 px left and right.
        OpaquePanel opaquePanel = new OpaquePanel(new BorderLayout());
        opaquePanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));
        // The inner renderer sets its own background inside customizeCellRenderer, so bgColor is
        // read only after that call.
        Component component =
                new SuggestPromptCellRender(hostComponent)
                        .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Color bgColor = component.getBackground();
        opaquePanel.add(component, BorderLayout.WEST);
        JPanel hintPanel = new JPanel(new HorizontalLayout(5));
        hintPanel.setOpaque(false);
        opaquePanel.add(hintPanel, BorderLayout.EAST);
        // True when this prompt was already added as a tag in the input; in BUTTON mode it decides
        // between the selected label and the hints.
        boolean hasSelected =
                suggestPromptPopupPanel.getChatInputContext().getInputMainPanel().getInputTagsPanel().getSelectedTagIds().contains(suggestPrompt.getId());
        // EMPTY_ITEM keeps the inner background. A row that is selected but not focused gets the
        // editor background on both panels. Any other row copies the inner color, which is already
        // the editor background when the row is selected or focused.
        if ("EMPTY_ITEM".equals(suggestPrompt.getId())) {
            opaquePanel.setBackground(bgColor);
        } else if (isSelected && !cellHasFocus) {
            component.setBackground(ColorUtil.getEditorBackgroundColor());
            opaquePanel.setBackground(ColorUtil.getEditorBackgroundColor());
        } else {
            opaquePanel.setBackground(bgColor);
        }
        // EMPTY_ITEM rows get no hint at all. A prompt with link text always goes to addHintText,
        // whatever the source. For a source other than INPUT or BUTTON, the hint panel stays
        // empty.
        if (!"EMPTY_ITEM".equals(suggestPrompt.getId())) {
            if (StringUtils.isEmpty(suggestPrompt.getLinkText())) {
                // In INPUT mode, rows that are neither selected nor focused show the hint text,
                // and all other rows show the Enter hint.
                if (SuggestPromptPopupPanelSourceEnum.INPUT == suggestPromptPopupPanel.getSource()) {
                    if (!isSelected && !cellHasFocus) {
                        addHintText(component, (SuggestPrompt) value, hintPanel);
                    } else {
                        addSelectHint(component, (SuggestPrompt) value, hintPanel);
                    }
                } else if (SuggestPromptPopupPanelSourceEnum.BUTTON == suggestPromptPopupPanel.getSource()) {
                    // Example: a focused prompt that is already added and not the top item, whose
                    // context supports drill-down, shows the selected label instead of an Enter
                    // hint.
                    if (cellHasFocus && hasSelected && !"TOP_BAR_ITEM".equals(suggestPrompt.getId())
                            && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                        // From the button on the lower right corner, focused and not the top back item
                        addSelectedLabel(suggestPrompt, hintPanel);
                    } else if (isSelected) {
                        // Selected by keyboard: if already added and drill down is supported, show the selected label
                        if (hasSelected && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                            addSelectedLabel(suggestPrompt, hintPanel);
                        } else {
                            addSelectHint(component, suggestPrompt, hintPanel);
                        }
                    } else if (hasSelected && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                        // Not selected, but already added and drill down is supported: show the selected label
                        addSelectedLabel(suggestPrompt, hintPanel);
                    } else {
                        // Unchecked scenario
                        addHintText(component, suggestPrompt, hintPanel);
                    }
                }
            } else {
                addHintText(component, suggestPrompt, hintPanel);
            }
        }
        return opaquePanel;
    }

    /**
     * Acts only when drill-down is not true (false or null). It clears the hint panel first so the
     * selected label is its only child; a drill-down prompt gets nothing here.
     */
    private void addSelectedLabel(SuggestPrompt suggestPrompt, JPanel hintPanel) {
        if (BooleanUtils.isNotTrue(suggestPrompt.getDrillDownEnable())) {
            hintPanel.removeAll();
            hintPanel.add(suggestPromptPopupPanel.getSelectedLabel());
        }
    }

    /**
     * Adds the drill-down arrow or the hint text of the prompt
     */
    private void addHintText(Component component, SuggestPrompt suggestPrompt, JPanel hintPanel) {
        // A drill-down prompt shows only the arrow, and its hint text is skipped.
        if (BooleanUtils.isTrue(suggestPrompt.getDrillDownEnable())) {
            JLabel drillDownLabel = new JLabel(CommonIcons.arrowRightIcon);
            hintPanel.add(drillDownLabel);
            return;
        }
        if (StringUtils.isNotBlank(suggestPrompt.getHint())) {
            String hint = suggestPrompt.getHint();
            String basePath = project.getBasePath();
            // For FILE and FOLDER prompts, every occurrence of the project base path is removed
            // from the hint. For example, base "/work/app" turns "/work/app/src/Main.java" into
            // "/src/Main.java".
            if (null != basePath && (
                    ChatContextTypeEnum.FILE.getType().equals(suggestPrompt.getContextName())
                            || ChatContextTypeEnum.FOLDER.getType().equals(
                            suggestPrompt.getContextName())
            )
            ) {
                hint = hint.replace(basePath, "");
            }
            // Hint budget is the host width minus the text cell's preferred width minus 24 px; a
            // 400 px host with a 250 px text cell leaves 126 px. The result can be negative when
            // the text cell is wider than the host.
            float maxWidth = hostComponent.getWidth() - component.getPreferredSize().width - 24;
            hint = FontUtil.getStringAdaptiveWidth(this, hint, (int) maxWidth, true);
            JLabel hintLabel = new JLabel(hint);
            hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            hintLabel.setFont(component.getFont().deriveFont(12f));
            // The learn-more label exists only when link text is present, and it is added after
            // the hint so it sits to its right with the 5 px layout gap.
            JLabel learnMoreLabel = null;
            if (StringUtils.isNotBlank(suggestPrompt.getLinkText())) {
                learnMoreLabel = new JLabel(CosyBundle.message("individual.team.doc.learn.more"));
                hintLabel.setFont(component.getFont().deriveFont(12f));
                learnMoreLabel.setForeground(ColorUtil.getLinkForegroundColor());
                learnMoreLabel.setFont(component.getFont());
            }
            hintPanel.add(hintLabel);
            if (learnMoreLabel != null) {
                hintPanel.add(learnMoreLabel);
            }
        }
    }

    private void addSelectHint(Component component, SuggestPrompt suggestPrompt, JPanel hintPanel) {
        String selectHint;
        // The default Enter hint says "pick" for drill-down prompts and "add" otherwise. Two cases
        // override it afterwards: TOP_BAR_ITEM always shows the back hint, and an image prompt
        // whose enabled flag is explicitly false shows the image-limit text.
        selectHint = BooleanUtils.isTrue(suggestPrompt.getDrillDownEnable()) ? CosyBundle.message(
                "suggest.prompt.popup.enter.pick")
                : CosyBundle.message("suggest.prompt.popup.enter.add");
        Icon icon = CommonIcons.newLineIcon;
        if ("TOP_BAR_ITEM".equals(suggestPrompt.getId())) {
            selectHint = CosyBundle.message("suggest.prompt.popup.enter.back");
        } else if (ChatContextTypeEnum.IMAGE.getType().equals(suggestPrompt.getContextName()) && BooleanUtils.isFalse(
                suggestPrompt.isEnabled())) {
            // The limit 5 is formatted into the bundle message, and the newline icon is dropped so
            // only the text shows.
            selectHint = String.format(CosyBundle.message("suggest.prompt.popup.max.image.limit"),
                    5);
            icon = null;
        }
        JLabel hintLabel = new JLabel(icon);
        hintLabel.setText(selectHint);
        hintLabel.setFont(component.getFont().deriveFont(12f));
        hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        hintPanel.add(hintLabel);
    }

    /**
     * Draws a prompt's text, match highlighting, icon and background for the west side of the row.
     */
    class SuggestPromptCellRender extends ColoredListCellRenderer {

        /**
         * Appended when truncateText drops characters; its width is reserved in the budget.
         */
        private static final String PROMPT_ELLIPSIS = "...";
        /**
         * Pixels subtracted from the available width in truncateText before characters are fitted.
         */
        private static final int NLP_ITEM_SUB_PADDING = 60;
        JComponent hostComponent;

        private SuggestPromptCellRender(JComponent hostComponent) {
            this.hostComponent = hostComponent;
        }

        @Override
        protected void customizeCellRenderer(
                @NotNull JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // Keeps selected rows in the normal list foreground instead of the renderer's
            // selection color.
            mySelectionForeground = ColorUtil.getListForeground();
            // Prefers the matcher attached to the list. Otherwise it wraps the popup query in
            // wildcards, case-insensitive, so the query "read" matches anywhere in "Open README".
            // With neither a matcher nor a query, the matcher stays null.
            Matcher associatedMatcher = MatcherHolder.getAssociatedMatcher(list);
            String pattern = suggestPromptPopupPanel.getQuery();
            if (null == associatedMatcher && (StringUtils.isNotEmpty(pattern))) {
                associatedMatcher = AllOccurrencesMatcher.create("*" + pattern + "*", NameUtil.MatchingCaseSensitivity.NONE, "");
            }
            Color listBackground = ColorUtil.getListBackground();
            Color listForeground = ColorUtil.getListForeground();
            // Shows a dotted focus border only on the focused cell, and only when the UI asks for
            // dotted borders.
            setPaintFocusBorder(cellHasFocus && UIUtil.isToUseDottedCellBorder());
            if (value instanceof SuggestPrompt) {
                SuggestPrompt suggestPrompt = (SuggestPrompt) value;
                String text = suggestPrompt.getText();
                // Disabled prompts are drawn in the inactive foreground color.
                Color foregroundColor = suggestPrompt.isEnabled() ? listForeground
                        : ColorUtil.getInactiveForegroundColor();
                SimpleTextAttributes simpleTextAttributes =
                        new SimpleTextAttributes(Font.PLAIN, foregroundColor);
                // Selected rows are first cut by truncateText, then every row is fitted to 70% of
                // the host width; a 500 px host allows 350 px.
                String niceName = truncateText(text, isSelected);
                float maxWidth = hostComponent.getWidth() * 0.7f;
                niceName = FontUtil.getStringAdaptiveWidth(this, niceName, (int) maxWidth, false);
                SpeedSearchUtil.appendColoredFragmentForMatcher(
                        niceName,
                        this,
                        simpleTextAttributes,
                        associatedMatcher,
                        listBackground,
                        isSelected);
                setIconTextGap(JBUIScale.scale(4));
                setCellIcon(suggestPrompt);
                // EMPTY_ITEM never gets the editor background, even when it is selected.
                if ("EMPTY_ITEM".equals(suggestPrompt.getId())) {
                    setBackground(listBackground);
                } else {
                    setBackground(
                            isSelected || cellHasFocus ? ColorUtil.getEditorBackgroundColor()
                                    : listBackground);
                }
            }
        }

        /**
         * TOP_BAR_ITEM gets the return icon. Any other prompt needs a context provider with
         * non-null text, or no icon is set. The context type comes from the "contextType" extra,
         * defaulting to the FILE type, and that enum's provider supplies the icon; a null icon
         * leaves the cell without one.
         */
        private void setCellIcon(SuggestPrompt suggestPrompt) {
            if ("TOP_BAR_ITEM".equals(suggestPrompt.getId())) {
                setIcon(CommonIcons.returnIcon);
            } else {
                SuggestPrompt contextProvider = suggestPrompt.getContextProvider();
                if (contextProvider == null || contextProvider.getText() == null) {
                    return;
                }
                String contextType =
                        MapUtil.getStringOrDefault(
                                suggestPrompt.getExtra(),
                                "contextType",
                                ChatContextTypeEnum.FILE.getType());
                if (contextType != null
                        && ChatContextTypeEnum.getByType(contextType) != null
                        && ChatContextTypeEnum.getByType(contextType).getProvider() != null) {
                    Icon icon = ChatContextTypeEnum.getByType(contextType).getProvider()
                            .getIconOfSuggestPrompt(project, suggestPrompt);
                    if (icon != null) {
                        setIcon(icon);
                    }
                }
            }
        }

        /**
         * Truncates the text to the available width when the item is selected
         */
        private String truncateText(String text, boolean isSelected) {
            // Only selected rows are cut. The budget is the larger of the list's preferred width
            // and the host width (current or preferred, whichever is larger), minus the ellipsis
            // width and 60 px, floored at 30. For example, host 300, list 280 and ellipsis 9 give
            // 300 - 9 - 60 = 231.
            if (isSelected) {
                int searchBarWidth = Math.max(hostComponent.getSize().width, hostComponent.getPreferredSize().width);
                int popupWidth = suggestPromptPopupPanel.getListComponent() == null ?
                        0 : suggestPromptPopupPanel.getListComponent().getPreferredSize().width;
                int reservedWidth = (int) SwingUtil.getStringFontSize(PROMPT_ELLIPSIS, getFont()).getWidth();
                int remainWidth = Math.max(popupWidth, searchBarWidth) - reservedWidth
                        - NLP_ITEM_SUB_PADDING;
                remainWidth = Math.max(MIN_RESERVED_TEXT_WIDTH, remainWidth);
                StringBuilder sb = new StringBuilder();
                int bufferWidth = 0;
                // Widths are measured per character and summed. Once the running total reaches the
                // budget, no later character is appended, because the total only grows. With a
                // budget of 20 and 8 px characters, "abcd" keeps "ab" (8, 16) and stops at 24.
                for (char c : text.toCharArray()) {
                    int charWidth = (int) SwingUtil.getStringFontSize(String.valueOf(c), getFont()).getWidth();
                    bufferWidth += charWidth;
                    if (bufferWidth < remainWidth) {
                        sb.append(c);
                    }
                }
                // The ellipsis is added only when at least one character was dropped, giving
                // "ab..." in the example above.
                if (!sb.toString().equals(text)) {
                    sb.append(PROMPT_ELLIPSIS);
                }
                return sb.toString();
            } else {
                return text;
            }
        }
    }

    /**
     * Appends the fragment in the base style unless the matcher is a MinusculeMatcher with
     * matching ranges. Matched ranges get the given background plus the search-match style bit on
     * top of the base style and foreground. A null matcher or null ranges leaves the text plain.
     */
    public static void appendColoredFragmentForMatcher(
            @NotNull @NlsContexts.Label String fragment,
            SimpleColoredComponent comp,
            @NotNull SimpleTextAttributes baseStyle,
            @Nullable Matcher matcher,
            Color bgColor) {
        if (!(matcher instanceof MinusculeMatcher)) {
            comp.append(fragment, baseStyle);
        } else {
            MinusculeMatcher minusculeMatcher = (MinusculeMatcher) matcher;
            Iterable<TextRange> ranges = minusculeMatcher.matchingFragments(fragment);
            // Dynamic search highlighting is turned on only when ranges were found.
            comp.setDynamicSearchMatchHighlighting(ranges != null);
            if (ranges != null) {
                Color foc = baseStyle.getFgColor();
                int baseStyle1 = baseStyle.getStyle();
                SimpleTextAttributes normalAttr = new SimpleTextAttributes(baseStyle1, foc);
                int addStyle = SimpleTextAttributes.STYLE_SEARCH_MATCH;
                SimpleTextAttributes highlightAttr =
                        new SimpleTextAttributes(bgColor, foc, null, baseStyle1 | addStyle);
                SpeedSearchUtil.appendColoredFragments(
                        comp, fragment, ranges, normalAttr, highlightAttr);
            } else {
                comp.append(fragment, baseStyle);
            }
        }
    }
}

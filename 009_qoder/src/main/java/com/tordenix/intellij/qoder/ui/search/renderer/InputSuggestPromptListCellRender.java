/*
 * Renders suggestion entries in a prompt popup list. Each SuggestPrompt becomes a padded panel
 * with the inner SuggestPromptCellRender's match-highlighted text and icon on the west and a hint
 * area on the east. The outer method sets the backgrounds. It also chooses what the east side
 * shows: a hint, an "Enter" action hint, or the popup's shared selected label. That choice depends
 * on the popup's source (INPUT or BUTTON), the row's selection and focus state, and whether the
 * item's id is among the input panel's selected tag ids. Values that are not SuggestPrompt fall
 * back to the default renderer, and all width limits come from the host component's current width.
 */
package com.tordenix.intellij.qoder.ui.search.renderer;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SuggestPromptPopupPanelSourceEnum;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.MapUtil;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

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

public class InputSuggestPromptListCellRender extends DefaultListCellRenderer {
    private static final Logger LOG = Logger.getInstance(InputSuggestPromptListCellRender.class);

    /**
     * Lower bound in pixels for the text width left by truncateText, so a narrow popup still shows
     * some text before the ellipsis.
     */
    private static final int MIN_RESERVED_TEXT_WIDTH = 30;

    Project project;

    /**
     * Its width caps the text: 70% of it for the main text, and whatever the text cell leaves,
     * minus 24, for the hint.
     */
    JComponent hostComponent;

    /**
     * Supplies the query, the popup source, the shared selected label, the list component and,
     * through the chat input context, the ids of tags already selected.
     */
    SuggestPromptPopupPanel suggestPromptPopupPanel;

    public InputSuggestPromptListCellRender(Project project, JComponent hostComponent, SuggestPromptPopupPanel suggestPromptPopupPanel) {
        this.project = project;
        this.hostComponent = hostComponent;
        this.suggestPromptPopupPanel = suggestPromptPopupPanel;
    }

    /**
     * Builds a new panel and a new inner renderer on every call, so nothing carries over between
     * rows except the shared selected label.
     */
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (!(value instanceof SuggestPrompt)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        SuggestPrompt suggestPrompt = (SuggestPrompt) value;
        OpaquePanel opaquePanel = new OpaquePanel(new BorderLayout());
        opaquePanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));

        // The inner renderer sets its own background to the editor colour when the row is selected
        // or focused, and that value is read back here as bgColor.
        Component component = new SuggestPromptCellRender(hostComponent).getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Color bgColor = component.getBackground();

        opaquePanel.add(component, BorderLayout.WEST);
        JPanel hintPanel = new JPanel(new HorizontalLayout(5));
        hintPanel.setOpaque(false);
        opaquePanel.add(hintPanel, BorderLayout.EAST);

        // 获取当前 SuggestPromptPopupPanel 所属 InputTagsPanel 的 SelectedTags
        boolean hasSelected = suggestPromptPopupPanel.getChatInputContext().getInputMainPanel().getInputTagsPanel().getSelectedTagIds().contains(suggestPrompt.getId());

        if ("EMPTY_ITEM".equals(suggestPrompt.getId())) {
            // 空数据，不需要高亮处理
            opaquePanel.setBackground(bgColor);
        } else if (isSelected && !cellHasFocus) {
            // popup 中已选中（高亮），且未获取焦点（选中）
            component.setBackground(ColorUtil.getEditorBackgroundColor());
            // A selected row without focus gets the editor colour on both panels; every other case
            // copies the inner component's background so the row looks uniform.
            opaquePanel.setBackground(ColorUtil.getEditorBackgroundColor());
        } else {
            // 未选中或选中状态下已获取焦点
            opaquePanel.setBackground(bgColor);
        }

        // The placeholder EMPTY_ITEM row gets no hint at all.
        if (!"EMPTY_ITEM".equals(suggestPrompt.getId())) {
            // Items with link text skip the source-based logic and go straight to addHintText,
            // which also appends a learn-more label.
            if (StringUtils.isEmpty(suggestPrompt.getLinkText())) {
                // 输入补全触发
                if (SuggestPromptPopupPanelSourceEnum.INPUT == suggestPromptPopupPanel.getSource()) {
                    // For popups opened by typing, unselected rows show their hint, while selected
                    // or focused rows show the Enter action hint.
                    if (!isSelected && !cellHasFocus) {
                        addHintText(component, (SuggestPrompt) value, hintPanel);
                    } else {
                        addSelectHint(component, (SuggestPrompt) value, hintPanel);
                    }
                }
                // 按钮点击触发
                else if (SuggestPromptPopupPanelSourceEnum.BUTTON == suggestPromptPopupPanel.getSource()) {
                    // Branches are checked in order. A focused row that is already selected and
                    // whose context supports drill-down shows "selected", with TOP_BAR_ITEM
                    // excluded from this branch only. A selected row shows "selected" or the Enter
                    // hint. Any other row shows "selected" when it qualifies, else its hint.
                    if (cellHasFocus && hasSelected && !"TOP_BAR_ITEM".equals(suggestPrompt.getId())
                            && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                        // hover 时已有选中元素，需要显示已选
                        addSelectedLabel(suggestPrompt, hintPanel);
                    } else if (isSelected) {
                        if (hasSelected && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                            // select 时选中的需要钻取元素（如文件），显示已选
                            addSelectedLabel(suggestPrompt, hintPanel);
                        } else {
                            // select 时选中的不需要钻取元素（如代码段，文件夹等）／元素未选中，显示“Enter 添加”
                            addSelectHint(component, suggestPrompt, hintPanel);
                        }
                    } else if (hasSelected && SuggestPromptUtil.isSupportDrillDown(project, suggestPrompt.getContextName())) {
                        // 未选择且未hover且已有选中元素场景，增加“已选”
                        addSelectedLabel(suggestPrompt, hintPanel);
                    } else {
                        // 未选择且未hover且无选中元素，如果有hint显示hint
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
     * Only items whose drillDownEnable is not true (null counts as not true) get the label; the
     * hint panel is cleared first. The label is one shared component, and Swing moves it from any
     * previous parent.
     */
    private void addSelectedLabel(SuggestPrompt suggestPrompt, JPanel hintPanel) {
        // 可钻取选项（类似文件夹），不回显已选标签
        if (BooleanUtils.isNotTrue(suggestPrompt.getDrillDownEnable())) {
            hintPanel.removeAll();
            hintPanel.add(suggestPromptPopupPanel.getSelectedLabel());
        }
    }

    /**
     * Drill-down items get only an arrow icon; otherwise a non-blank hint is shown, and an item
     * with neither gets an empty hint panel.
     */
    private void addHintText(Component component, SuggestPrompt suggestPrompt, JPanel hintPanel) {
        if (BooleanUtils.isTrue(suggestPrompt.getDrillDownEnable())) {
            JLabel drillDownLabel = new JLabel(CommonIcons.arrowRightIcon);
            hintPanel.add(drillDownLabel);
        } else if (StringUtils.isNotBlank(suggestPrompt.getHint())) {
            String hint = suggestPrompt.getHint();

            String basePath = project.getBasePath();
            if (null != basePath) {
                if (ChatContextTypeEnum.FILE.getType().equals(suggestPrompt.getContextName())
                        || ChatContextTypeEnum.FOLDER.getType().equals(suggestPrompt.getContextName())
                ) {
                    // For file and folder contexts every occurrence of the project base path is
                    // removed, so with base "/work/app" the hint "/work/app/src/A.java" shows as
                    // "/src/A.java".
                    hint = hint.replace(basePath, "");
                }
            }
            // Room left beside the text cell, e.g. host 500 px and text cell 300 px leaves 176 px,
            // which FontUtil fits the hint into.
            float maxWidth = hostComponent.getWidth() - component.getPreferredSize().width - 24;
            hint = FontUtil.getStringAdaptiveWidth(this, hint, (int) maxWidth, true);
            JLabel hintLabel = new JLabel(hint);
            hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            hintLabel.setFont(component.getFont().deriveFont(12f));
            JLabel learnMoreLabel = null;
            // The learn-more label goes after the hint label, in link colour and the component's
            // own font size.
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

    /**
     * The hint text is "pick" for drill-down items and "add" otherwise. TOP_BAR_ITEM overrides it
     * with "back". A disabled image item overrides it with the limit message and drops the newline
     * icon.
     */
    private void addSelectHint(Component component, SuggestPrompt suggestPrompt, JPanel hintPanel) {

        // 可钻取选项（类似文件夹）显示进入提示，其他类型显示添加提示
        String selectHint;
        if (BooleanUtils.isTrue(suggestPrompt.getDrillDownEnable())) {
            selectHint = CosyBundle.message("suggest.prompt.popup.enter.pick");
        } else {
            selectHint = CosyBundle.message("suggest.prompt.popup.enter.add");
        }

        Icon icon = CommonIcons.newLineIcon;

        // 返回消息特殊处理
        if ("TOP_BAR_ITEM".equals(suggestPrompt.getId())) {
            selectHint = CosyBundle.message("suggest.prompt.popup.enter.back");
        }
        // 上限消息特殊处理
        else if (ChatContextTypeEnum.IMAGE.getType().equals(suggestPrompt.getContextName()) && BooleanUtils.isFalse(suggestPrompt.isEnabled())) {
            // The limit message's placeholder is filled with the fixed number 5.
            selectHint = String.format(CosyBundle.message("suggest.prompt.popup.max.image.limit"), 5);
            icon = null;
        }


        JLabel hintLabel = new JLabel(icon);
        hintLabel.setText(selectHint);
        hintLabel.setFont(component.getFont().deriveFont(12f));
        hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        hintPanel.add(hintLabel);
    }


    /**
     * Matchers that are not MinusculeMatcher, and texts with no matching fragments, are appended
     * unhighlighted. Otherwise matched ranges get the selectedBg background plus style bit 64,
     * SimpleTextAttributes' search-match flag.
     */
    public static void appendColoredFragmentForMatcher(@NotNull @NlsContexts.Label String text, SimpleColoredComponent component, @NotNull SimpleTextAttributes attributes, @Nullable Matcher matcher, Color selectedBg) {
        if (!(matcher instanceof MinusculeMatcher)) {
            component.append(text, attributes);
        } else {
            Iterable<TextRange> ranges = ((MinusculeMatcher) matcher).matchingFragments(text);
            // Dynamic search highlighting is switched on only when fragments were found, and
            // switched off otherwise.
            component.setDynamicSearchMatchHighlighting(ranges != null);
            if (ranges != null) {
                Color fg = attributes.getFgColor();
                int style = attributes.getStyle();
                SimpleTextAttributes plain = new SimpleTextAttributes(style, fg);
                SimpleTextAttributes highlighted = new SimpleTextAttributes(selectedBg, fg, (Color) null, style | 64);
                SpeedSearchUtil.appendColoredFragments(component, text, ranges, plain, highlighted);
            } else {
                component.append(text, attributes);
            }

        }
    }

    /**
     * Non-static so it can read the popup panel and project of the enclosing renderer.
     */
    class SuggestPromptCellRender extends ColoredListCellRenderer {
        private static final String PROMPT_ELLIPSIS = "...";

        // 选中项文本截断时额外预留的宽度
        private static final int NLP_ITEM_SUB_PADDING = 60;

        JComponent hostComponent;

        private SuggestPromptCellRender(JComponent hostComponent) {
            this.hostComponent = hostComponent;
        }

        /**
         * Uses the matcher attached to the list. If there is none and the popup query is
         * non-empty, it builds a case-insensitive all-occurrences matcher for "*query*", so the
         * query "ab" highlights both matches in "TabLab".
         */
        protected void customizeCellRenderer(@NotNull JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            this.mySelectionForeground = ColorUtil.getListForeground();
            Object associatedMatcher = MatcherHolder.getAssociatedMatcher(list);
            String pattern = suggestPromptPopupPanel.getQuery();
            if (null == associatedMatcher && StringUtils.isNotEmpty(pattern)) {
                associatedMatcher = AllOccurrencesMatcher.create("*" + pattern + "*", NameUtil.MatchingCaseSensitivity.NONE, "");
            }

            Color color2 = ColorUtil.getListBackground();
            Color color1 = ColorUtil.getListForeground();
            this.setPaintFocusBorder(cellHasFocus && UIUtil.isToUseDottedCellBorder());
            if (value instanceof SuggestPrompt) {
                SuggestPrompt suggestPrompt = (SuggestPrompt) value;
                String text = suggestPrompt.getText();
                // Disabled items are drawn in the inactive foreground colour but still rendered
                // and highlighted.
                Color foregroundColor = suggestPrompt.isEnabled() ? color1 : ColorUtil.getInactiveForegroundColor();
                SimpleTextAttributes simpleTextAttributes = new SimpleTextAttributes(0, foregroundColor);

                // Selected rows are first cut by truncateText. Every row is then fitted into 70%
                // of the host width, e.g. 350 px for a 500 px host.
                text = truncateText(text, isSelected);

                float maxWidth = hostComponent.getWidth() * 0.7f;
                text = FontUtil.getStringAdaptiveWidth(this, text, (int) maxWidth, false);

                SpeedSearchUtil.appendColoredFragmentForMatcher(text, this, simpleTextAttributes, (Matcher) associatedMatcher, color2, isSelected);
                setIconTextGap(JBUIScale.scale(4));
                setCellIcon(suggestPrompt);
                if ("EMPTY_ITEM".equals(suggestPrompt.getId())) {
                    setBackground(color2);
                } else {
                    // The editor colour for selected or focused rows is what the outer method
                    // reads back as bgColor.
                    setBackground(!isSelected && !cellHasFocus ? color2 : ColorUtil.getEditorBackgroundColor());
                }
            }

        }

        /**
         * TOP_BAR_ITEM gets the return icon. Other items need a context provider with non-null
         * text; their extra map's "contextType" (defaulting to FILE) picks the enum whose provider
         * supplies the icon. A null anywhere in that chain leaves the icon unset.
         */
        private void setCellIcon(SuggestPrompt suggestPrompt) {
            if ("TOP_BAR_ITEM".equals(suggestPrompt.getId())) {
                setIcon(CommonIcons.returnIcon);
            } else if (null != suggestPrompt.getContextProvider() && null != suggestPrompt.getContextProvider().getText()) {
                String contextType = MapUtil.getStringOrDefault(suggestPrompt.getExtra(), "contextType", ChatContextTypeEnum.FILE.getType());
                if (null != contextType) {
                    ChatContextTypeEnum typeEnum = ChatContextTypeEnum.getByType(contextType);
                    if (null != typeEnum && typeEnum.getProvider() != null) {
                        Icon icon = typeEnum.getProvider().getIconOfSuggestPrompt(project, suggestPrompt);
                        if (null != icon) {
                            setIcon(icon);
                        }
                    }
                }
            }
        }

        /**
         * Usable width is the larger of the popup list's preferred width and the host width, minus
         * the ellipsis width and 60, with a floor of 30. For example, 400, 300 and a 12 px
         * ellipsis give 328. With 7 px characters, 46 of them (322 px) fit and the 47th (329 px)
         * does not, so 46 characters plus "..." remain.
         */
        private String truncateText(String text, boolean isSelected) {
            if (isSelected) {
                int searchBarWidth = Math.max(hostComponent.getSize().width, hostComponent.getPreferredSize().width);
                // A missing list component counts as width 0, leaving the host width to decide.
                int popupWidth = suggestPromptPopupPanel.getListComponent() == null ? 0 : suggestPromptPopupPanel.getListComponent().getPreferredSize().width;
                int reservedWidth = (int) SwingUtil.getStringFontSize(PROMPT_ELLIPSIS, getFont()).getWidth();

                int remainWidth = Math.max(popupWidth, searchBarWidth) - reservedWidth - NLP_ITEM_SUB_PADDING;

                remainWidth = Math.max(MIN_RESERVED_TEXT_WIDTH, remainWidth);
                StringBuilder sb = new StringBuilder();

                int bufferWidth = 0;
                // The loop keeps running after the limit, but the running width only grows, so no
                // later character is appended once one is rejected.
                for (char ch : text.toCharArray()) {
                    int charWidth = (int) SwingUtil.getStringFontSize(String.valueOf(ch), getFont()).getWidth();

                    bufferWidth += charWidth;

                    if (bufferWidth < remainWidth) {
                        sb.append(ch);
                    }
                }

                // The ellipsis is added only when at least one character was dropped; an empty
                // text stays empty.
                if (!sb.toString().equals(text)) {
                    sb.append(PROMPT_ELLIPSIS);
                }

                return sb.toString();
            } else {
                return text;
            }
        }
    }
}

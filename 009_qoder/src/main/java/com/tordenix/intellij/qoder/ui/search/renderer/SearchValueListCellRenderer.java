/*
 * Renders each SearchValue suggestion as a row panel, with the name on the left and, for a
 * selected NLP entry, a tip label on the right. getListCellRendererComponent calls createNlpTips
 * first to learn the tip's preferred width. It then hands that width to a new TypeAndNameRenderer,
 * which shortens NLP text to fit beside the tip and adds a type icon and package suffix for other
 * types. Both renderers read the shared SearchBar, and truncation also reads the SearchMainPanel
 * list width. Values that are not SearchValue get the default label rendering.
 */
package com.tordenix.intellij.qoder.ui.search.renderer;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.tordenix.intellij.qoder.ui.search.component.inputfield.SearchBar;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.panels.OpaquePanel;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.IconUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.text.Matcher;
import com.intellij.util.text.MatcherHolder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class SearchValueListCellRenderer extends DefaultListCellRenderer {

    /**
     * Empty left and right border of the tip label, in pixels. It is part of the label's preferred
     * width, so truncation subtracts it too.
     */
    private static final int NLP_TIPS_OFFSET = 5;
    /**
     * Lower bound for the text width left by truncation, so some characters stay visible even when
     * the tip and padding take up the whole row.
     */
    private static final int MIN_RESERVED_TEXT_WIDTH = 30;

    SearchBar searchBar;
    SearchMainPanel mainPanel;

    public SearchValueListCellRenderer(SearchBar searchBar, SearchMainPanel mainPanel) {
        this.searchBar = searchBar;
        this.mainPanel = mainPanel;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (!(value instanceof SearchValue)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        // A fresh panel is built on every call, with a border of 5 top, 10 left, 5 bottom and 0
        // right.
        OpaquePanel opaquePanel = new OpaquePanel(new BorderLayout());
        opaquePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
        // The tip must exist before the name renderer runs, because its width drives truncation. A
        // result of 0 means no tip and turns truncation off.
        int rightWidth = createNlpTips(opaquePanel, value, isSelected);
        Component component = new TypeAndNameRenderer(this.searchBar, rightWidth).getListCellRendererComponent(list,
                value, index, isSelected, cellHasFocus);
        Color bgColor = component.getBackground();
        opaquePanel.add(component, BorderLayout.WEST);
        // The outer panel gets the selection color too, so the area around the west component
        // matches the selected row.
        opaquePanel.setBackground(isSelected ? ColorUtil.getItemSelectionBackground() : bgColor);
        return opaquePanel;
    }

    /**
     * Adds the tip label only for a selected, NLP-typed value (type compared case-insensitively)
     * when the search bar holds at least one search value. The text field must also not be
     * rewritten, or hasOtherSearchValue must be true for this value. Returns the label's preferred
     * width, or 0 when no label is added.
     */
    private int createNlpTips(OpaquePanel opaquePanel, Object value, boolean isSelected) {
        int rightWidth = 0;
        if (value instanceof SearchValue) {
            SearchValue searchValue = (SearchValue) value;
            if (SearchValueTypeEnum.NLP.getType().equalsIgnoreCase(searchValue.getType()) && isSelected
                    && (!this.searchBar.isTextFieldRewrite() || this.searchBar.hasOtherSearchValue(searchValue))
                    && searchBar.getSearchValueCount() > 0) {
                EditorColorsScheme globalScheme = EditorColorsManager.getInstance().getGlobalScheme();
                Color color = globalScheme.getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
                Icon icon = null;
                // The icon variant depends only on whether the global editor scheme defines a
                // read-only fragment background; a null color selects the light icon.
                if (color == null) {
                    icon = CommonIcons.lightPromptIcon;
                } else {
                    icon = CommonIcons.promptIcon;
                }
                JLabel label = new JLabel(I18NConstant.SEARCH_SUGGEST_NLP_TIP, icon, JLabel.LEFT);
                // JBColor takes the first color for light themes and the second for dark ones.
                label.setForeground(new JBColor(new Color(0xC0C0C0), new Color(0x87ADDD)));
                label.setBorder(JBUI.Borders.empty(0, NLP_TIPS_OFFSET));
                opaquePanel.add(label, BorderLayout.EAST);
                rightWidth = label.getPreferredSize().width;
            }
        }
        return rightWidth;
    }

    @NotNull
    private Icon getTypeIcon(@NotNull SearchValue searchValue) {
        String type = searchValue.getType();
        if (type != null) {
            switch (type.toLowerCase()) {
            case "method":
            case "method_dec":
                return PlatformIcons.METHOD_ICON;
            case "class":
            case "class_dec":
                return PlatformIcons.CLASS_ICON;
            default:
                break;
            }
        }

        return IconUtil.getEmptyIcon(false);
    }

    class TypeAndNameRenderer extends ColoredListCellRenderer {

        private static final String NLP_ITEM_ELLIPSIS = "...";
        /**
         * Extra pixels taken off the available width before characters are fitted.
         */
        private static final int NLP_ITEM_SUB_PADDING = 60;
        SearchBar searchBar;
        int rightWidth;

        private TypeAndNameRenderer(SearchBar searchBar, int rightWidth) {
            this.searchBar = searchBar;
            this.rightWidth = rightWidth;
        }

        @Override
        protected void customizeCellRenderer(@NotNull JList list, Object value, int index, boolean selected, boolean hasFocus) {
            // The list's speed-search matcher highlights matched characters in the name. The
            // package suffix passes null, so it is never highlighted.
            Matcher matcher = MatcherHolder.getAssociatedMatcher(list);
            Color listBackground = UIUtil.getListBackground();
            Color foreground = list.getForeground();
            setPaintFocusBorder(hasFocus && UIUtil.isToUseDottedCellBorder());
            if (value instanceof SearchValue) {
                SearchValue searchValue = (SearchValue) value;
                String packageName = searchValue.getPack();
                String type = searchValue.getType();
                SimpleTextAttributes simpleTextAttributes = new SimpleTextAttributes(0, foreground);
                String niceName = truncateText(searchValue, rightWidth, selected);
                SpeedSearchUtil.appendColoredFragmentForMatcher(niceName, this, simpleTextAttributes, (Matcher) matcher, listBackground,
                        selected);
                simpleTextAttributes = new SimpleTextAttributes(0, JBColor.GRAY);

                // Exact-case comparison. Every non-NLP type gets the type icon and a gray suffix
                // such as " (pkg)".
                if (!SearchValueTypeEnum.NLP.getType().equals(type)) {
                    setIcon(getTypeIcon((SearchValue) value));
                    SpeedSearchUtil.appendColoredFragmentForMatcher(" (" + packageName + ")", this, simpleTextAttributes, null, listBackground, selected);
                }
            }
            setBackground(selected ? ColorUtil.getItemSelectionBackground() : listBackground);
        }

        // Shortens a selected NLP item so it fits beside the tip label, appending an ellipsis when cut.
        private String truncateText(SearchValue searchValue, int tipWidth, boolean isSelected) {
            String content = searchValue.getNiceName();
            if (tipWidth > 0 && isSelected && SearchValueTypeEnum.NLP.getType().equals(searchValue.getType())) {
                // Taking the larger of the current and preferred width keeps a bar that has not
                // yet been laid out (size 0) from shrinking the budget.
                int searchBarWidth = Math.max(this.searchBar.getSize().width, this.searchBar.getPreferredSize().width);
                int popupWidth = mainPanel.getListComponent() == null ? 0 : mainPanel.getListComponent().getPreferredSize().width;
                int reservedWidth =
                        (int) SwingUtil.getStringFontSize(NLP_ITEM_ELLIPSIS, this.getFont()).getWidth();
                // Example: popup 400, bar 350, tip 120, ellipsis 12 and padding 60 leave max(400,
                // 350) - 120 - 12 - 60 = 208 px. A negative result is raised to 30.
                int remainWidth =
                        Math.max(popupWidth, searchBarWidth) - tipWidth - reservedWidth - NLP_ITEM_SUB_PADDING;
                remainWidth = Math.max(MIN_RESERVED_TEXT_WIDTH, remainWidth);
                StringBuilder sb = new StringBuilder();
                int bufferWidth = 0;
                // Each character is measured alone and the widths are summed, ignoring kerning. A
                // character is kept while the running total stays strictly below remainWidth. With
                // 10 px characters and 208 px, 20 characters are kept (200 < 208, while 210 is
                // not). Widths never decrease the sum, so the result is always a prefix.
                for (char ch : content.toCharArray()) {
                    int charWidth = (int) SwingUtil.getStringFontSize(String.valueOf(ch), this.getFont()).getWidth();
                    bufferWidth += charWidth;
                    if (bufferWidth < remainWidth) {
                        sb.append(ch);
                    }
                }

                // The ellipsis, whose width was reserved above, is added only when characters were
                // dropped.
                if (!sb.toString().equals(content)) {
                    sb.append(NLP_ITEM_ELLIPSIS);
                }
                return sb.toString();
            } else {
                return content;
            }
        }

    }

}

/*
 * Shows a row of clickable tags parsed from a space-separated string, fitting as many as the
 * surrounding main panel's width allows and putting the rest behind an ellipsis label that opens a
 * popup list. The width comes from the plugin tool window's content component, or from a component
 * registered with SwingManager when that is absent. Clicking a tag, in the row or in the popup,
 * publishes a search event on the project message bus, typed as a method when the tag ends with
 * "()" and as a class otherwise. updateComponent sets project, tags and margin, and updateLayout
 * rebuilds from them.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.layout.HFlowLayout;
import com.tordenix.intellij.cosy.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.cosy.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.cosy.search.result.SearchContext;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SwingManager;
import com.tordenix.intellij.cosy.ui.search.enums.OperationEnum;
import com.tordenix.intellij.cosy.ui.search.topic.AnySearchNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.util.Consumer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Tag Component
 */
public class TagListPanel extends JPanel {
    // Text colors, regular tags
    private static final Color NORMAL_TEXT_COLOR = new JBColor(new Color(0x808080), new Color(0xCDCECF));

    // Background color, regular tags
    private static final Color NORMAL_BG_COLOR = new JBColor(new Color(0xDFDFDF), new Color(0x4E5254));

    // Hover background color for regular tags
    private static final Color HOVER_BG_COLOR = new JBColor(new Color(0xB8B8B8), new Color(0x787878));

    /**
     * Floor for the parent width, so a tiny or unmeasured parent still leaves some room for tags.
     */
    private static final int PANEL_MIN_WIDTH = 200;

    // Other component width
    private static final int PADDING_WIDTH = 130;

    // Maximum tag count
    private static final int MAX_TAG_COUNT = 10;

    // Space between tags
    int hGap;

    /**
     * Popup currently opened from the ellipsis, kept so a second click on the ellipsis closes it
     * instead of opening another.
     */
    JBPopup popup;

    Project project;

    /**
     * Space-separated tag names; null makes updateLayout leave the panel empty.
     */
    String tags;

    /**
     * Extra horizontal space taken left of this panel, subtracted from the width available for
     * tags.
     */
    int marginLeft;

    /**
     * hGap is used both by the flow layout and in the width accounting of updateLayout.
     */
    public TagListPanel(int hGap) {
        this.hGap = hGap;
        setLayout(new HFlowLayout(FlowLayout.LEFT, hGap, 0));
    }

    /**
     * Stores the inputs and rebuilds at once; later calls to updateLayout reuse these stored
     * values.
     */
    public void updateComponent(Project project, String tags, int marginLeft) {
        this.tags = tags;
        this.project = project;
        this.marginLeft = marginLeft;
        updateLayout();
    }

    /**
     * Clears all children and re-adds tag labels while a running width budget stays positive.
     */
    public void updateLayout() {
        removeAll();
        if (tags == null) {
            return;
        }
        double width;
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        JComponent mainPanel = null;
        if (toolWindow != null) {
            mainPanel = toolWindow.getContentManager().getComponent();
        }
        if (mainPanel == null) {
            mainPanel = (JComponent) SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY");
        }

        // Before the panel is laid out its size is zero, so the preferred width is used instead.
        int parentWidth = mainPanel.getSize().width;
        if (parentWidth <= 0) {
            parentWidth = mainPanel.getPreferredSize().width;
        }
        // Handle extreme cases
        if (parentWidth < PANEL_MIN_WIDTH) {
            parentWidth = PANEL_MIN_WIDTH;
        }
        // Example: parent 500, zero insets, marginLeft 20 gives 500 - 20 - 130 = 350 pixels for
        // tags.
        width = parentWidth - mainPanel.getInsets().left - mainPanel.getInsets().right - marginLeft - PADDING_WIDTH;

        DisplayLabel labelEllipsis = new DisplayLabel("...", NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
        // Space for the ellipsis is reserved up front; with an ellipsis 24 wide and hGap 4 the
        // budget drops from 350 to 330.
        width -= (labelEllipsis.getPreferredSize().width - hGap);

        // Only the first ten tags are kept; consecutive spaces in the string yield empty tags.
        List<TagInfo> tagInfoList = Arrays.stream(tags.split(" ")).map(this::convertToTagInfo).limit(MAX_TAG_COUNT)
                .collect(Collectors.toList());
        Iterator<TagInfo> it = tagInfoList.iterator();
        boolean firstAdd = true;
        while (it.hasNext()) {
            TagInfo tagName = it.next();
            DisplayLabel tagLabel = new DisplayLabel(tagName.getShortTag(), NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
            tagLabel.setExtraData(tagName);
            tagLabel.setToolTipText(tagName.getTagTips());
            width -= (tagLabel.getPreferredSize().width - hGap);
            // firstAdd lets the first tag through even when it alone exceeds the budget, so at
            // least one tag shows. Added tags are removed from the list, leaving only the overflow
            // for the popup.
            if (width > 0 || firstAdd) {
                registerTagAction(tagLabel);
                add(tagLabel);
                it.remove();
                firstAdd = false;
            } else {
                break;
            }
        }
        // The ellipsis appears only when tags were left over. It carries no extra data, so its
        // registerTagAction listener gives hover colors only, while the listener below opens the
        // popup.
        if (tagInfoList.size() > 0) {
            labelEllipsis.setToolTipText(I18NConstant.ELLIPSIS_TIP);
            registerTagAction(labelEllipsis);
            add(labelEllipsis);
            labelEllipsis.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    createTagsPopup(labelEllipsis, tagInfoList);
                }
            });
        }

    }

    private void createTagsPopup(JComponent component, List<TagInfo> tagInfoList) {
        // A click while the popup is visible closes it; otherwise a new popup is built from the
        // overflow list.
        if (null != popup && popup.isVisible()) {
            popup.cancel();
            popup = null;
        } else {
            // Choosing an item publishes the same search event as clicking a tag in the row.
            IPopupChooserBuilder<TagInfo> popupChooserBuilder = JBPopupFactory.getInstance().createPopupChooserBuilder(tagInfoList);
            popupChooserBuilder.setRenderer(new TagListCellRenderer());
            popupChooserBuilder.setRequestFocus(true);
            popupChooserBuilder.setItemChosenCallback(new Consumer<Object>() {
                @Override
                public void consume(Object o) {
                    if (o instanceof TagInfo) {
                        TagInfo tagInfo = (TagInfo) o;
                        sendAPIEvent(tagInfo);
                    }
                }
            });
            popup = popupChooserBuilder.createPopup();
            popup.showUnderneathOf(component);
        }
    }

    /**
     * Convert string to tag info
     */
    private TagInfo convertToTagInfo(String tag) {
        // Example: "a.b.C.m()" gives shortTag "C.m" and tooltip "a.b.C.m"; "a.b.C" keeps "a.b.C"
        // as its tooltip.
        return new TagInfo(tag, getDisplayText(tag), tag.replace("()", ""));
    }

    /**
     * Get the display name of the tag/label
     *
     * @param source : actual name of the tag/label
     * @return : display name of the tag/label
     */
    private String getDisplayText(String source) {
        // Method tags keep the last two dot-separated segments (class and method) with "()"
        // removed; other tags keep the last segment, so "a.b.C" becomes "C". With no dot the whole
        // string is kept.
        int lastIndex = source.lastIndexOf('.');
        if (source.endsWith("()")) {
            int secondLastIndex = source.lastIndexOf('.', lastIndex - 1);
            String tagName = source;
            if (secondLastIndex >= 0) {
                tagName = source.substring(secondLastIndex + 1);
            } else if (lastIndex >= 0) {
                tagName = source.substring(lastIndex + 1);
            }
            return tagName.replace("()", "");
        } else {
            String tagName = source;
            if (lastIndex >= 0) {
                tagName = source.substring(lastIndex + 1);
            }
            return tagName;
        }
    }

    private void registerTagAction(DisplayLabel label) {
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Labels without TagInfo extra data only react to hover.
                if (project != null && label.getExtraData() != null && label.getExtraData() instanceof TagInfo) {
                    TagInfo tagInfo = (TagInfo) label.getExtraData();
                    sendAPIEvent(tagInfo);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                label.setBackground(HOVER_BG_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setBackground(NORMAL_BG_COLOR);
            }
        });
    }

    /**
     * Initiate API search
     *
     * @param tagInfo : tag info
     */
    private void sendAPIEvent(TagInfo tagInfo) {
        // The stored tag is the full name, so the search value is the qualified name and the
        // display name is the short one.
        String value = tagInfo.getTag();
        String apiType;

        if (value.endsWith("()")) {
            apiType = SearchValueTypeEnum.METHOD.getType();
            value = value.replace("()", "");
        } else {
            apiType = SearchValueTypeEnum.CLASS.getType();
        }
        SearchValue selectValue = new SearchValue(value, tagInfo.getShortTag(), apiType);

        // syncPublisher delivers the event to subscribers on the calling thread before anySearch
        // returns.
        SearchContext searchContext = new SearchContext(OperationEnum.ADD.text, SearchActionTypeEnum.ADD_TAG_TRIGGER.getType());
        AnySearchNotifier publisher = project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION);
        publisher.anySearch(searchContext, selectValue);
    }

    /**
     * Lombok generates getters, setters, equals and hashCode, and a constructor taking tag,
     * shortTag and tagTips in that order.
     */
    @Data
    @AllArgsConstructor
    static class TagInfo {
        /**
         * tag
         */
        String tag;

        /**
         * display text for the tag
         */
        String shortTag;
        /**
         * tip of the tag
         */
        String tagTips;
    }

    /**
     * Each call builds a new panel with the normal tag colors, whatever the selection or focus
     * state.
     */
    static class TagListCellRenderer implements ListCellRenderer<TagInfo> {
        @Override
        public Component getListCellRendererComponent(JList<? extends TagInfo> list, TagInfo value, int index, boolean isSelected, boolean cellHasFocus) {
            JPanel tagPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            DisplayLabel tagLabel = new DisplayLabel(value.getShortTag(), NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
            tagLabel.setExtraData(value);
            tagLabel.setToolTipText(value.getTagTips());
            tagPanel.add(tagLabel);
            return tagPanel;
        }
    }
}

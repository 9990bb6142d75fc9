/*
 * Lays out a row of clickable tag chips from a space-separated string, fitting as many as the
 * plugin tool window's width allows and putting the rest behind a "..." chip that opens a popup
 * list. updateComponent stores the project, tags and left margin and then calls updateLayout,
 * which needs the project already set because it looks up the tool window through it. Clicking a
 * chip or choosing an item from the popup publishes an add-tag search event on the project's
 * message bus. Tags ending in "()" are sent as methods and all others as classes.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.layout.HFlowLayout;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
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
 * 标签列表面板
 *
 */
public class TagListPanel extends JPanel {
    /**
     * Each JBColor pairs a light-theme value with a dark-theme value.
     */
    private static final Color NORMAL_TEXT_COLOR = new JBColor(new Color(0x808080), new Color(0xcdcecf));
    private static final Color NORMAL_BG_COLOR = new JBColor(new Color(0xdfdfdf), new Color(0x4e5254));
    private static final Color HOVER_BG_COLOR = new JBColor(new Color(0xb8b8b8), new Color(0x787878));

    /**
     * Floor for the measured parent width, so a tiny or unmeasured parent still leaves room to lay
     * out.
     */
    private static final int PANEL_MIN_WIDTH = 200; // 面板最小宽度
    /**
     * Width kept free on the right side of the row.
     */
    private static final int PADDING_WIDTH = 130; // 右侧留白宽度
    /**
     * Only the first ten tags of the string are used; later ones appear neither as chips nor in
     * the popup.
     */
    private static final int MAX_TAG_COUNT = 10;

    String tags;
    int hGap;
    /**
     * Kept so a second click on "..." closes the open popup instead of opening another.
     */
    JBPopup popup;

    Project project;

    int marginLeft;

    /**
     * hGap sets the horizontal spacing of the flow layout and is also used in the width arithmetic
     * of updateLayout.
     */
    public TagListPanel(int hGap) {
        this.hGap = hGap;
        setLayout(new HFlowLayout(FlowLayout.LEFT, hGap, 0));
    }

    public void updateComponent(Project project, String tags, int marginLeft) {
        this.tags = tags;
        this.project = project;
        this.marginLeft = marginLeft;
        updateLayout();
    }

    /**
     * Clears the row first, so repeated calls rebuild it instead of appending; null tags leave the
     * row empty.
     */
    public void updateLayout() {
        // 删除所有子组件
        removeAll();

        if (tags == null) {
            return;
        }

        // The width comes from the plugin tool window's content component, or, when that is
        // missing, from the main panel registered in SwingManager under "MAIN_PANEL_KEY".
        ToolWindow cosyWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        JComponent mainPanel = null;

        if (cosyWindow != null) {
            mainPanel = cosyWindow.getContentManager().getComponent();
        }
        if (mainPanel == null) {
            mainPanel = (JComponent) SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY");
        }

        int parentWidth = mainPanel.getSize().width;
        // A panel that has not been laid out yet reports width 0, so its preferred width is used
        // instead.
        if (parentWidth <= 0) {
            parentWidth = mainPanel.getPreferredSize().width;
        }
        if (parentWidth < PANEL_MIN_WIDTH) {
            parentWidth = PANEL_MIN_WIDTH;
        }
        // 可使用宽度 = 父容器宽度 - 父容器 insets 左右间距 - 左侧 marginLeft - 右侧留白; 其中 DisplayLabel 的水平间距通过减 hGap 来抵消
        double remainWidth = parentWidth - mainPanel.getInsets().left - mainPanel.getInsets().right - marginLeft - PADDING_WIDTH;

        DisplayLabel ellipsisLabel = new DisplayLabel("...", NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
        // Room for the "..." chip is taken up front; with a chip 30 px wide and hGap 4, 350
        // becomes 350 - (30 - 4) = 324.
        remainWidth -= ellipsisLabel.getPreferredSize().width - hGap;

        List<TagInfo> tagList = Arrays.stream(tags.split(" "))
                .map(this::convertToTagInfo)
                .limit(MAX_TAG_COUNT)
                .collect(Collectors.toList());

        // Makes the first tag show even if it alone is wider than the remaining width.
        boolean force = true; // 至少显示一个标签

        Iterator<TagInfo> it = tagList.iterator();
        while (it.hasNext()) {
            TagInfo tag = it.next();
            DisplayLabel tempLabel = new DisplayLabel(tag.getShortTag(), NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
            tempLabel.setExtraData(tag);
            tempLabel.setToolTipText(tag.getTagTips());
            // Each tag is charged its preferred width minus hGap; the loop stops at the first tag
            // that does not fit, so shorter tags after it are not tried.
            remainWidth -= tempLabel.getPreferredSize().width - hGap;
            if (remainWidth > 0 || force) {
                // 绑定动作事件
                registerTagAction(tempLabel);

                add(tempLabel);
                // Removing shown tags leaves tagList holding only the hidden ones, which is
                // exactly what the "..." popup lists.
                it.remove(); // 删除已经显示的tag
                force = false;
            } else {
                break;
            }
        }

        // The "..." chip appears only when at least one tag did not fit.
        if (tagList.size() > 0) {
            ellipsisLabel.setToolTipText(I18NConstant.ELLIPSIS_TIP);
            // 绑定动作事件
            registerTagAction(ellipsisLabel);
            add(ellipsisLabel);

            ellipsisLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    createTagsPopup(ellipsisLabel, tagList);
                }
            });
        }
    }

    /**
     * Toggles: a visible popup is cancelled and forgotten; otherwise a chooser is built over the
     * hidden tags and shown under the "..." chip.
     */
    private void createTagsPopup(JComponent reference, List<TagInfo> tags) {
        if (popup != null && popup.isVisible()) {
            popup.cancel();
            popup = null;
        } else {
            IPopupChooserBuilder<TagInfo> popupChooserBuilder = JBPopupFactory.getInstance().createPopupChooserBuilder(tags);
            popupChooserBuilder.setRenderer(new TagListCellRenderer());
            popupChooserBuilder.setRequestFocus(true);
            popupChooserBuilder.setItemChosenCallback(new Consumer<Object>() {
                @Override
                public void consume(Object obj) {
                    if (obj instanceof TagInfo) {
                        TagInfo tag = (TagInfo) obj;
                        sendAPIEvent(tag);
                    }
                }
            });
            popup = popupChooserBuilder.createPopup();
            popup.showUnderneathOf(reference);
        }
    }

    /**
     * Builds a TagInfo with the raw tag, a shortened display name, and a tooltip that is the raw
     * tag with "()" removed.
     */
    private TagInfo convertToTagInfo(String tag) {
        return new TagInfo(tag, getDisplayText(tag), tag.replace("()", ""));
    }

    /**
     * For methods the class name is kept: "com.a.Foo.bar()" becomes "Foo.bar", and "bar()" with no
     * dot becomes "bar". Other tags keep only the last segment: "com.a.Foo" becomes "Foo".
     */
    private String getDisplayText(String tag) {
        int lastDotIndex = tag.lastIndexOf('.');
        if (tag.endsWith("()")) {
            int classSplitIndex = tag.lastIndexOf('.', lastDotIndex - 1);
            String tempTag = tag;
            if (classSplitIndex >= 0) {
                tempTag = tag.substring((classSplitIndex + 1));
            } else if (lastDotIndex >= 0) {
                tempTag = tag.substring((lastDotIndex + 1));
            }
            return tempTag.replace("()", "");
        } else {
            String tempTag = tag;
            if (lastDotIndex >= 0) {
                tempTag = tag.substring((lastDotIndex + 1));
            }
            return tempTag;
        }
    }

    /**
     * A click publishes only when a project is set and the label carries a TagInfo; entering and
     * leaving the label swaps between the hover and normal backgrounds.
     */
    private void registerTagAction(DisplayLabel label) {
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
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
     * Example: "com.a.Foo.bar()" is sent as type METHOD with text "com.a.Foo.bar" and short name
     * "Foo.bar", while "com.a.Foo" is sent as CLASS unchanged, both as an ADD operation with the
     * add-tag trigger action.
     */
    private void sendAPIEvent(TagInfo tagInfo) {
        String text = tagInfo.getTag();
        String type;
        if (text.endsWith("()")) {
            type = SearchValueTypeEnum.METHOD.getType();
            text = text.replace("()", "");
        } else {
            type = SearchValueTypeEnum.CLASS.getType();
        }
        SearchValue context = new SearchValue(text, tagInfo.getShortTag(), type);
        SearchContext searchContext = new SearchContext(OperationEnum.ADD.text, SearchActionTypeEnum.ADD_TAG_TRIGGER.getType());

        //发送消息
        project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(searchContext, context);
    }

    /**
     * Lombok adds accessors and a constructor taking tag, shortTag and tagTips in that order, the
     * order convertToTagInfo relies on.
     */
    @Data
    @AllArgsConstructor
    static class TagInfo {
        String tag;
        String shortTag;
        String tagTips;
    }

    /**
     * Builds a new panel with one chip for every cell it renders; the chip gets no mouse listener,
     * because choosing an item is handled by the chooser's callback.
     */
    static class TagListCellRenderer implements ListCellRenderer<TagInfo> {

        @Override
        public Component getListCellRendererComponent(JList<? extends TagInfo> source, TagInfo tag, int index, boolean selected, boolean hasFocus) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            DisplayLabel label = new DisplayLabel(tag.getShortTag(), NORMAL_BG_COLOR, NORMAL_TEXT_COLOR);
            label.setExtraData(tag);
            label.setToolTipText(tag.getTagTips());
            panel.add(label);
            return panel;
        }
    }
}

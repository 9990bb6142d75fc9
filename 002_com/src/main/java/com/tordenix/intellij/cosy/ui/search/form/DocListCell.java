package com.tordenix.intellij.cosy.ui.search.form;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.cosy.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.cosy.search.util.StringCheckUtil;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.CosyJBTableCell;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.SearchResultPanel;
import com.tordenix.intellij.cosy.ui.search.SwingManager;
import com.tordenix.intellij.cosy.ui.search.color.CosyColor;
import com.tordenix.intellij.cosy.ui.search.component.DescriptionPopup;
import com.tordenix.intellij.cosy.ui.search.component.TagListPanel;
import com.tordenix.intellij.cosy.ui.search.component.TitleTextPane;
import com.tordenix.intellij.cosy.ui.search.topic.QaActionNotifier;
import com.tordenix.intellij.cosy.util.IconUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public class DocListCell implements CosyJBTableCell {

    private JPanel contentPane;

    private JPanel headerPanel;
    private TitleTextPane titlePane;
    private JPanel iconPanel;
    private JLabel iconLabel;
    private JPanel flowPane;
    private TagListPanel labelPane;

    private JPanel infoPanel;

    private JLabel sourceLabel;
    private JLabel timeLabel;
    private static final int TAG_LIST_HGAP = 5;
    private static final int TITLE_CUT_PADDING = 100;

    Project project;

    CodeDocOverviewDetail codeDocOverviewDetail;

    DescriptionPopup descriptionPopup;

    private final JBCefBrowser jbCefBrowser;

    public DocListCell(
            CodeDocOverviewDetail codeDocOverviewDetail,
            Project project,
            SearchResultPanel searchResultPanel,
            DescriptionPopup descriptionPopup,
            JBCefBrowser jbCefBrowser
    ) {
        this.project = project;
        this.codeDocOverviewDetail = codeDocOverviewDetail;
        this.descriptionPopup = descriptionPopup;
        this.jbCefBrowser = jbCefBrowser;
        // ui
        $$$setupUI$$$();

        String title = codeDocOverviewDetail.getTitle();
        if (CommonIcons.ICON_MAP.containsKey(codeDocOverviewDetail.getSource())) {
            iconLabel.setIcon(CommonIcons.ICON_MAP.get(codeDocOverviewDetail.getSource()));
        } else if (CommonIcons.DEFAULT_ICON_SOURCE_SET.contains(codeDocOverviewDetail.getSource())) {
            Color color = EditorColorsManager.getInstance().getGlobalScheme()
                    .getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
            if (color == null) {
                iconLabel.setIcon(CommonIcons.defaultIcon);
            } else {
                iconLabel.setIcon(CommonIcons.lightDefaultIcon);
            }
        } else {
            loadIcon();
        }
        Component resizeComponent = SwingManager.INSTANCE
                .getComponent(project, "MAIN_PANEL_KEY", contentPane);

        resizeComponent.addComponentListener(
                new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        titlePane.initUI(
                                (JComponent) resizeComponent,
                                title,
                                TITLE_CUT_PADDING + iconLabel.getPreferredSize().width
                        );
                        labelPane.updateLayout();
                    }
                }
        );
        contentPane.setBorder(JBUI.Borders.customLine(CosyColor.QA_BORDER_COLOR, 0, 0, 2, 0));
        initContent(
                title, searchResultPanel, codeDocOverviewDetail
        );

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        timeLabel.setText(sdf.format(codeDocOverviewDetail.getCreateDate()));

        timeLabel.setForeground(CosyColor.GRAY_TXT_COLOR);

        sourceLabel.setText(codeDocOverviewDetail.getSource());
        sourceLabel.setForeground(CosyColor.GRAY_TXT_COLOR);

        String tags = codeDocOverviewDetail.getTags();
        if (StringUtils.isBlank(tags)) {
            labelPane.setVisible(false);
        } else {
            labelPane.updateComponent(
                    project, tags, 0
            );
        }

        initUIEvent(searchResultPanel);
    }

    public void loadIcon() {
        new SwingWorker<Icon, Void>() {
            @Override
            protected Icon doInBackground() {
                Icon icon = IconUtil.getIcon(codeDocOverviewDetail.getIconLink());
                if (icon == null) {
                    CommonIcons.DEFAULT_ICON_SOURCE_SET.add(codeDocOverviewDetail.getSource());
                }
                return icon;
            }

            @SneakyThrows
            @Override
            protected void done() {
                // 获取加载完成的图标并设置
                iconLabel.setIcon(get());
                // 触发 UI 更新
                iconLabel.repaint();
                iconLabel.revalidate();
            }
        }.execute();
    }

    private void initContent(
            String title, SearchResultPanel searchResultPanel, CodeDocOverviewDetail codeDocOverviewDetail
    ) {
        // properties
        Component cutWidthComponent = SwingManager.INSTANCE
                .getComponent(project, "MAIN_PANEL_KEY", searchResultPanel.getBasePanel());
        // set up
        titlePane.setToolTipText(title);
        titlePane.setBackground(searchResultPanel.getBasePanel().getBackground());
        titlePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // ui
        titlePane.initUI(
                (JComponent) cutWidthComponent,
                title,
                TITLE_CUT_PADDING + iconLabel.getPreferredSize().width
        );
    }

    private void initUIEvent(SearchResultPanel searchResultPanel) {
        registerHoverEvent(contentPane, searchResultPanel);
        registerHoverEvent(iconLabel, searchResultPanel);
        registerHoverEvent(labelPane, searchResultPanel);
        registerHoverEvent(infoPanel, searchResultPanel);
        registerHoverEvent(titlePane, searchResultPanel);
        registerHoverEvent(flowPane, searchResultPanel);
        registerHoverEvent(timeLabel, searchResultPanel);
        registerHoverEvent(iconPanel, searchResultPanel);
        registerHoverEvent(sourceLabel, searchResultPanel);
        registerHoverEvent(headerPanel, searchResultPanel);

        registerClickEvent(contentPane, codeDocOverviewDetail);
        registerClickEvent(iconLabel, codeDocOverviewDetail);
        registerClickEvent(labelPane, codeDocOverviewDetail);
        registerClickEvent(infoPanel, codeDocOverviewDetail);
        registerClickEvent(titlePane, codeDocOverviewDetail);
        registerClickEvent(flowPane, codeDocOverviewDetail);
        registerClickEvent(timeLabel, codeDocOverviewDetail);
        registerClickEvent(iconPanel, codeDocOverviewDetail);
        registerClickEvent(sourceLabel, codeDocOverviewDetail);
        registerClickEvent(headerPanel, codeDocOverviewDetail);
    }

    public void registerHoverEvent(JComponent component, SearchResultPanel searchResultPanel) {
        component.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        contentPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        iconLabel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        labelPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        iconPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        infoPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        titlePane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        flowPane.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        timeLabel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        headerPanel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        sourceLabel.setBackground(CosyColor.HOVER_CELL_BG_COLOR);
                        descriptionPopup.createPopup(contentPane,
                                clearDescription(
                                        codeDocOverviewDetail.getDescription()));
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        contentPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                        iconLabel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        iconPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        labelPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                        infoPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        titlePane.setBackground(searchResultPanel.getBasePanel().getBackground());
                        flowPane.setBackground(searchResultPanel.getBasePanel().getBackground());
                        timeLabel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        sourceLabel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        headerPanel.setBackground(searchResultPanel.getBasePanel().getBackground());
                        descriptionPopup.tryClosePopup(contentPane, e.getLocationOnScreen());
                    }
                }
        );
    }

    public void registerClickEvent(JComponent component, CodeDocOverviewDetail codeDocOverviewDetail) {
        component.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        descriptionPopup.closePopup();
                        CosySetting setting = CosyPersistentSetting.getInstance().getState();
                        if (!JBCefApp.isSupported()) {
                            // 如果不支持内嵌浏览器，使用系统浏览器打开链接
                            BrowserUtil.browse(codeDocOverviewDetail.getLink());
                            project.getMessageBus()
                                    .syncPublisher(QaActionNotifier.SEARCH_QA_CLICK)
                                    .qaSearchClick(codeDocOverviewDetail, "click_content");
                            return;
                        }

                        if (jbCefBrowser == null || (setting != null &&
                                !DocumentOpenModeEnum.OPEN_IN_IDEA.equals(setting.getDefaultDocumentOpenMode()))) {
                            BrowserUtil.browse(codeDocOverviewDetail.getLink());
                        } else {

                            ToolWindow toolWindow = ToolWindowManager.getInstance(project)
                                    .getToolWindow(Constants.PLUGIN_NAME);

                            if (toolWindow == null) {
                                return;
                            }
                            if (toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) != null) {
                                Content content = toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);

                                JComponent mainComponent = content.getComponent();
                                BlogContentForm blogContentForm = new BlogContentForm(project, codeDocOverviewDetail, mainComponent, jbCefBrowser);
                                content.setComponent(blogContentForm.getComponent());
                                toolWindow.getContentManager().setSelectedContent(content);
                            }
                        }

                        project.getMessageBus()
                                .syncPublisher(QaActionNotifier.SEARCH_QA_CLICK)
                                .qaSearchClick(codeDocOverviewDetail, "click_content");
                    }
                }
        );
    }

    private String clearDescription(String description) {
        return StringCheckUtil.removeMultiSpace(description);
    }

    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        return contentPane.getPreferredSize().height;
    }

    @Override
    public Component getComponent() {
        return contentPane;
    }

    private void createUIComponents() {
        labelPane = new TagListPanel(
                TAG_LIST_HGAP
        );
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel panel1 = new JPanel();
        contentPane = panel1;
        panel1.setLayout(new GridLayoutManager(4, 1, new Insets(12, 10, 8, 10), -1, 12, false, false));
        JPanel panel2 = new JPanel();
        headerPanel = panel2;
        panel2.setLayout(new BorderLayout(10, 0));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        TitleTextPane titleTextPane = new TitleTextPane();
        titlePane = titleTextPane;
        panel2.add(titleTextPane, BorderLayout.CENTER);
        JPanel panel3 = new JPanel();
        iconPanel = panel3;
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, BorderLayout.WEST);
        JLabel jLabel1 = new JLabel();
        iconLabel = jLabel1;
        jLabel1.setText("");
        panel3.add(jLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        JPanel panel4 = new JPanel();
        flowPane = panel4;
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel4.add(labelPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        JPanel panel5 = new JPanel();
        infoPanel = panel5;
        panel5.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        JLabel jLabel2 = new JLabel();
        sourceLabel = jLabel2;
        jLabel2.setText("Label");
        panel5.add(jLabel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel5.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        JLabel jLabel3 = new JLabel();
        timeLabel = jLabel3;
        jLabel3.setText("Label");
        panel5.add(jLabel3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}

/*
 * Builds one row of the document search results: a header with a source icon and a width-limited
 * title, a row of tags, and a footer with the source name and creation date. The constructor
 * builds the component tree, picks the icon, fits the title to the shared main panel and refits it
 * on every resize, then attaches hover and click listeners to each part. Hover recolors the whole
 * row and shows the shared description popup. A click closes that popup and opens the document's
 * link in the system browser or inside the plugin's tool window through the shared embedded
 * browser, then publishes a click notification.
 */
package com.tordenix.intellij.qoder.ui.search.form;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.cosy.ui.search.form.BlogContentForm;
import com.tordenix.intellij.qoder.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.qoder.search.util.StringCheckUtil;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.ui.search.CosyJBTableCell;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.DescriptionPopup;
import com.tordenix.intellij.qoder.ui.search.component.TagListPanel;
import com.tordenix.intellij.qoder.ui.search.component.TitleTextPane;
import com.tordenix.intellij.qoder.ui.search.topic.QaActionNotifier;
import com.tordenix.intellij.qoder.util.IconUtil;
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

/**
 * One search-result row built around a single CodeDocOverviewDetail; getComponent hands its root
 * panel to the list that shows it.
 */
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
    /**
     * Horizontal gap given to the TagListPanel when createUIComponents creates it.
     */
    private static final int TAG_LIST_HGAP = 5;
    /**
     * Pixels reserved besides the icon width when the title is cut to fit; with a 16-pixel icon,
     * initUI is given 116.
     */
    private static final int TITLE_CUT_PADDING = 100;
    Project project;
    CodeDocOverviewDetail codeDocOverviewDetail;
    DescriptionPopup descriptionPopup;
    /**
     * Embedded browser shared with the owning DocumentPanel; when it is null, every click opens
     * the link in the system browser.
     */
    private final JBCefBrowser jbCefBrowser;

    public DocListCell(CodeDocOverviewDetail codeDocOverviewDetail, Project project, SearchResultPanel searchResultPanel, DescriptionPopup descriptionPopup, JBCefBrowser jbCefBrowser) {
        this.project = project;
        this.codeDocOverviewDetail = codeDocOverviewDetail;
        this.descriptionPopup = descriptionPopup;
        this.jbCefBrowser = jbCefBrowser;
        // Must run before anything else here, because every component field stays null until setup
        // creates it.
        $$$setupUI$$$();
        String title = codeDocOverviewDetail.getTitle();
        // The icon is chosen in order: a cached icon for the source, then a default icon for
        // sources known to have none, and otherwise a background download.
        if (CommonIcons.ICON_MAP.containsKey(codeDocOverviewDetail.getSource())) {
            iconLabel.setIcon(CommonIcons.ICON_MAP.get(codeDocOverviewDetail.getSource()));
        } else if (CommonIcons.DEFAULT_ICON_SOURCE_SET.contains(codeDocOverviewDetail.getSource())) {
            // The global editor scheme's read-only fragment background picks the default icon: a
            // null color gives defaultIcon, and any color gives lightDefaultIcon.
            Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
            if (color == null) {
                iconLabel.setIcon(CommonIcons.defaultIcon);
            } else {
                iconLabel.setIcon(CommonIcons.lightDefaultIcon);
            }
        } else {
            // The label shows no icon until the background fetch completes.
            loadIcon();
        }
        // The listener goes on the component that SwingManager returns for this project under
        // MAIN_PANEL_KEY, so each new cell adds one more listener to that shared component.
        Component resizeComponent = SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY", contentPane);
        resizeComponent.addComponentListener(new ComponentAdapter() {
            /**
             * 主面板尺寸变化时重新截断标题
             */
            @Override
            public void componentResized(ComponentEvent e) {
                // The icon width is read at resize time, so an icon that loadIcon sets later is
                // counted in the space reserved for the title.
                titlePane.initUI((JComponent) resizeComponent, title, TITLE_CUT_PADDING + iconLabel.getPreferredSize().width);
                labelPane.updateLayout();
            }
        });
        // A 2-pixel line at the bottom separates this row from the next.
        contentPane.setBorder(JBUI.Borders.customLine(CosyColor.QA_BORDER_COLOR, 0, 0, 2, 0));
        initContent(title, searchResultPanel, codeDocOverviewDetail);
        // The creation date is shown as year, month and day joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        timeLabel.setText(sdf.format(codeDocOverviewDetail.getCreateDate()));
        timeLabel.setForeground(CosyColor.GRAY_TXT_COLOR);
        sourceLabel.setText(codeDocOverviewDetail.getSource());
        sourceLabel.setForeground(CosyColor.GRAY_TXT_COLOR);
        String tags = codeDocOverviewDetail.getTags();
        // Blank or null tags hide the whole tag row; otherwise TagListPanel lays out the tag
        // string.
        if (StringUtils.isBlank(tags)) {
            labelPane.setVisible(false);
        } else {
            labelPane.updateComponent(project, tags, 0);
        }
        // Listeners are attached last, once every component they recolor exists.
        initUIEvent(searchResultPanel);
    }

    /**
     * Downloads the icon from the detail's icon link on a SwingWorker thread so the UI thread is
     * not blocked. If the fetch returns null, the source is added to DEFAULT_ICON_SOURCE_SET, so
     * later cells for the same source take the default-icon branch and skip the download. done()
     * runs on the event thread and applies the result.
     */
    public void loadIcon() {
        SwingWorker<Icon,Void> worker = new SwingWorker<>() {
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
                // get() returns the fetched icon; a null result leaves this cell without an icon.
                // @SneakyThrows lets the checked exceptions of get() pass through unchecked.
                iconLabel.setIcon(get());
                iconLabel.repaint();
                iconLabel.revalidate();
            }
        };
        worker.execute();
    }

    /**
     * Fits the title once at construction, measured against the component registered for the base
     * panel, while the tooltip keeps the full title.
     */
    private void initContent(String title, SearchResultPanel searchResultPanel, CodeDocOverviewDetail codeDocOverviewDetail) {
        Component cutWidthComponent = SwingManager.INSTANCE.getComponent(project, "MAIN_PANEL_KEY", searchResultPanel.getBasePanel());
        titlePane.setToolTipText(title);
        titlePane.setBackground(searchResultPanel.getBasePanel().getBackground());
        titlePane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        titlePane.initUI((JComponent)cutWidthComponent, title, TITLE_CUT_PADDING + iconLabel.getPreferredSize().width);
    }

    /**
     * Every part gets both listeners so that hovering or clicking anywhere in the row has the same
     * effect, whichever child receives the mouse event.
     */
    private void initUIEvent(SearchResultPanel searchResultPanel){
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

    /**
     * On entry all ten parts take the hover color and the popup opens with the description's extra
     * spaces collapsed. On exit they return to the base panel's current background, and the popup
     * is given the pointer's screen position to decide whether to close.
     */
    public void registerHoverEvent(JComponent component, SearchResultPanel searchResultPanel) {
        component.addMouseListener(new MouseAdapter() {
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

                // The popup object is shared by every row of the owning panel, so entering another
                // row replaces its content.
                descriptionPopup.createPopup(contentPane, clearDescription(codeDocOverviewDetail.getDescription()));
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
        });
    }

    /**
     * A click opens the link in the system browser when JCEF is unsupported, or when there is no
     * shared browser, or when a saved setting chooses any mode other than OPEN_IN_IDEA. A null
     * setting with a browser present opens the link inside the IDE.
     */
    public void registerClickEvent(JComponent component,CodeDocOverviewDetail codeDocOverviewDetail) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Closes the hover popup first so it is not left over the opened document.
                descriptionPopup.closePopup();
                CosySetting setting =  CosyPersistentSetting.getInstance().getState();
                if (!JBCefApp.isSupported()){
                    BrowserUtil.browse(codeDocOverviewDetail.getLink());
                    // The early return below would skip the shared publish at the end, so this
                    // branch publishes the click itself.
                    project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail,"click_content");
                    return;
                }
                // Because of the null check on setting, a missing setting falls through to the
                // in-IDE branch whenever a browser exists.
                if (jbCefBrowser == null ||(setting != null && !DocumentOpenModeEnum.OPEN_IN_IDEA.equals(setting.getDefaultDocumentOpenMode()))){
                    BrowserUtil.browse(codeDocOverviewDetail.getLink());
                }else {
                    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
                    if (toolWindow == null) {
                        // Returning here means no click notification is published when the tool
                        // window is missing.
                        return;
                    }
                    if (toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) != null) {
                        Content content = toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
                        JComponent mainComponent = content.getComponent();
                        // The main content's current component goes to BlogContentForm along with
                        // the browser, and the form's component then takes its place in the same
                        // content, which is selected.
                        BlogContentForm blogContentForm = new BlogContentForm(project, codeDocOverviewDetail, mainComponent, jbCefBrowser);
                        content.setComponent(blogContentForm.getComponent());
                        toolWindow.getContentManager().setSelectedContent(content);
                    }
                }
                // Published after either opening path, including when the main content was not
                // found.
                project.getMessageBus().syncPublisher(QaActionNotifier.SEARCH_QA_CLICK).qaSearchClick(codeDocOverviewDetail,"click_content");
            }
        });
    }

    /**
     * Runs of spaces are collapsed so the popup text stays compact.
     */
    private String clearDescription(String description) {
        return StringCheckUtil.removeMultiSpace(description);
    }

    @Override
    public int getPreferredWidth() {
        // Always reports 0, so this cell gives no width hint of its own.
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        // Height comes from the laid-out root panel, so it grows with the tag row and shrinks when
        // that row is hidden.
        return contentPane.getPreferredSize().height;
    }

    @Override
    public Component getComponent() {
        return contentPane;
    }

    /**
     * labelPane is created here, outside the layout code, so that it can take TAG_LIST_HGAP; setup
     * calls this first so the panel exists before it is added.
     */
    private void createUIComponents() {
        labelPane = new TagListPanel(TAG_LIST_HGAP);
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        contentPane = new JPanel();
        // Four rows in one column: header, tags, info line and a trailing spacer, with insets of
        // 12 top, 10 sides and 8 bottom and 12 pixels between rows.
        contentPane.setLayout(new GridLayoutManager(4, 1, new Insets(12, 10, 8, 10), -1, 12, false, false));
        headerPanel = new JPanel();
        // Icon sits WEST and title CENTER, 10 pixels apart, so the title takes the remaining
        // width.
        headerPanel.setLayout(new BorderLayout(10, 0));
        contentPane.add(headerPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        titlePane = new TitleTextPane();
        headerPanel.add(titlePane, BorderLayout.CENTER);
        iconPanel = new JPanel();
        iconPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        headerPanel.add(iconPanel, BorderLayout.WEST);
        iconLabel = new JLabel();
        iconLabel.setText("");
        iconPanel.add(iconLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
        // The spacer in row 3 takes any extra vertical space, so the content rows stay at the top.
        contentPane.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        flowPane = new JPanel();
        flowPane.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(flowPane, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        flowPane.add(labelPane, new GridConstraints(0, 0, 1, 1, 0, 0, 3, 3, null, null, null));
        // The spacer to the right of the tags keeps them aligned left.
        flowPane.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        infoPanel = new JPanel();
        // Three columns: source on the left, a spacer in the middle and the time on the right.
        infoPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(infoPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        sourceLabel = new JLabel();
        // Placeholder text; the constructor sets the real source name and date.
        sourceLabel.setText("Label");
        infoPanel.add(sourceLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        infoPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        timeLabel = new JLabel();
        timeLabel.setText("Label");
        infoPanel.add(timeLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}

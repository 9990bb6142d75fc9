/*
 * Provides a button that opens a popup of check-box items, one per search data source, and
 * broadcasts which sources remain ticked. The source list comes from JSON in a shared cache, which
 * is filled from a bundled resource on first use. buttonIndex 0 selects the snippet sources and
 * any other value selects the doc sources; the same choice decides which SearchResultPanel default
 * and which SearchContext field receive the indexes. Each tick change runs PopupActionListener,
 * which rebuilds sourceFilters and publishes a FILTER context on the project message bus. A
 * language-change subscription refreshes the button text.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.model.Source;
import com.tordenix.intellij.qoder.ui.search.model.SourceList;
import com.tordenix.intellij.qoder.ui.search.topic.FilterSelectionNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据源过滤按钮.
 *
 */
@Getter
@Setter
public class SearchResultFilterButton extends JButton {
    private static Logger logger = Logger.getInstance(SearchResultFilterButton.class);

    private Project project;
    private JPopupMenu sourceFilterPopupMenu;
    // 当前选定菜单项列表
    private List<String> sourceFilters;
    private Integer buttonIndex;
    /**
     * Tracks the popup toggle kept by the click handler itself, so alternate clicks show and hide
     * the menu.
     */
    private boolean popupShown;
    private MessageBusConnection messageBusConnection;

    private static final String LOCAL_SOURCE_CONFIG_FILE_PATH = "/search/CosySources.json";
    private static final String REMOTE_SOURCE_CONFIG_URL_PATH =
            "https://config.example/search/sources.json";

    /**
     * 构造函数.
     */
    public SearchResultFilterButton(Project project, Integer buttonIndex) {
        this.project = project;
        this.buttonIndex = buttonIndex;

        // Builds the menu before the click listener exists, because that listener reads
        // sourceFilterPopupMenu.
        resetSourceFilterPopupMenu();

        this.setText(I18NConstant.SOURCE_FILTER_BUTTON_TEXT);
        this.addActionListener(e -> {
            if (popupShown) {
                sourceFilterPopupMenu.setVisible(false);
                popupShown = false;
            } else {
                // x = button width minus popup width aligns the popup's right edge with the
                // button's. For example, a width of 80 and a popup of 200 give x = -120, and y
                // places the popup just below the button.
                sourceFilterPopupMenu.show(this, this.getWidth() - sourceFilterPopupMenu.getPreferredSize().width,
                        this.getY() + this.getHeight());
                popupShown = true;
            }
        });

        // The connection is bound to the project's message bus; each language change calls
        // updateUiTexts.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(
                LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                (LanguageChangedNotifier) this::updateUiTexts
        );
    }

    /**
     * 重置过滤数据源menu.
     */
    public void resetSourceFilterPopupMenu() {
        // One listener instance is shared by every item in the menu.
        ActionListener actionListener = new PopupActionListener();
        sourceFilterPopupMenu = new SourceFilterPopupMenu("Source Filter");
        try {
            SourceList sources = initSourceConfig();
            // Returns with an empty menu and leaves sourceFilters and the panel defaults
            // unchanged.
            if (sources == null || sources.getSnippetSources() == null || sources.getDocSources() == null) {
                logger.error("Failed to reset source menu.");
                return;
            }
            Locale locale = Locale.getDefault();
            List<Source> sourceList = buttonIndex == 0 ? sources.getSnippetSources() : sources.getDocSources();
            List<String> sourceIndexes = new ArrayList<>();
            for (Source source : sourceList) {
                // Uses the Chinese label only when the default locale's display language matches
                // Chinese; every other language gets the English label.
                String label = Locale.CHINESE.getDisplayLanguage().equals(locale.getDisplayLanguage()) ?
                        source.getSourceCn() : source.getSourceEn();
                // Each item starts ticked, so the initial selection is all sources; the item name
                // stores the index that later filtering reads.
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, true);
                item.setName(source.getSourceIdx());
                sourceFilterPopupMenu.add(customizeCheckBoxMenuItem(item, actionListener));
                sourceIndexes.add(source.getSourceIdx());
            }
            // Publishes the full index list as the panel's defaults, matching the all-ticked menu.
            if (buttonIndex == 0) {
                SearchResultPanel.defaultSnippetSources = sourceIndexes;
            } else {
                SearchResultPanel.defaultDocSources = sourceIndexes;
            }
            sourceFilters = sourceIndexes;

        } catch (Exception e) {
            logger.error("Failed to setup source filter menu, because: " + e.getMessage());
            logger.error(e);
        }
    }

    /**
     * 初始化数据源配置缓存.
     *
     * @return SourceList
     */
    public SourceList initSourceConfig() throws IOException {
        // The first call fills the cache, and later buttons reuse the stored JSON.
        Optional<String> optionalSourceMenuConfig =
                CacheManager.getCosySourceMenuConfigCache().get("SOURCE_MENU_CONFIG_CACHE");
        String sourceJson = null;

        if (optionalSourceMenuConfig.isEmpty()) {
            try {
                InputStream is = SearchResultFilterButton.class.getResourceAsStream(LOCAL_SOURCE_CONFIG_FILE_PATH);
                if (is == null) {
                    logger.error("Failed to load local sources config.");
                    return null;
                }
                // Reads the whole resource and decodes it as UTF-8.
                sourceJson = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                logger.debug("sourceJson is " + sourceJson);
            } catch (Exception e) {

                logger.warn("Failed to load cosy sources config online, use local sources config..");
            }
            // Stores the text read here so that later calls take the else branch.
            CacheManager.getCosySourceMenuConfigCache().set(sourceJson);
        } else {
            sourceJson = optionalSourceMenuConfig.get();
        }

        // Maps the JSON onto SourceList, which supplies the snippet and doc source lists.
        return JSON.parseObject(sourceJson, SourceList.class);
    }

    /**
     * 改造过滤框菜单项, 使其点击后不关闭menu.
     *
     * @param item          筛选框菜单项
     * @param actionListener 事件监听器
     * @return 改造后的菜单项
     */
    private JCheckBoxMenuItem customizeCheckBoxMenuItem(
            JCheckBoxMenuItem item, ActionListener actionListener) {
        // 添加监听器, 用于处理筛选
        item.addActionListener(actionListener);
        // 点击筛选框不关闭菜单
        item.putClientProperty("CheckBoxMenuItem.doNotCloseOnMouseClick", Boolean.TRUE);
        // 给筛选框加间距
        item.setBorder(JBUI.Borders.empty(2, 5));

        return item;
    }

    /**
     * Target of the language-change subscription; it re-reads the localised constant.
     */
    private void updateUiTexts() {
        this.setText(I18NConstant.SOURCE_FILTER_BUTTON_TEXT);
    }

    /**
     * 数据源过滤菜单 actionListener.
     */
    class PopupActionListener implements ActionListener {
        /**
         * Re-shows the popup at the button's right edge first, then locates this menu through the
         * current menu selection path to read every item's state.
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            sourceFilterPopupMenu.show(SearchResultFilterButton.this, SearchResultFilterButton.this.getWidth()
                    - sourceFilterPopupMenu.getPreferredSize().width,
                    SearchResultFilterButton.this.getY() + SearchResultFilterButton.this.getHeight());

            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            if (path.length == 0) {
                logger.info("No menus are opened or menu items selected");
            }

            // Only SourceFilterPopupMenu entries in the path are processed; any other element is
            // skipped.
            for (MenuElement menuElement : path) {
                Component c = menuElement.getComponent();
                if (c instanceof SourceFilterPopupMenu) {
                    SourceFilterPopupMenu menu = (SourceFilterPopupMenu) c;
                    Component[] components = menu.getComponents();

                    List<String> selectedSources = new ArrayList<>();
                    for (Component component : components) {
                        if (component instanceof JCheckBoxMenuItem) {
                            JCheckBoxMenuItem item = (JCheckBoxMenuItem) component;

                            // 若仅有一个列不允许全部不勾选
                            if (sourceFilters.size() == 1 && item.getText().equals(actionEvent.getActionCommand())
                                    && !item.getState()) {
                                // If exactly one source is selected and the user unticks it, the
                                // tick is restored and nothing is published. For example, with
                                // sources a, b and c and only a ticked, unticking a leaves a
                                // ticked. The match compares item text with the action command.
                                item.setState(true);
                                return;
                            }

                            // Collects the index names of the items that are still ticked.
                            if (item.getState()) {
                                selectedSources.add(item.getName());
                            }
                        }
                    }
                    // Replaces the previous selection with the list just collected.
                    sourceFilters = selectedSources;

                    // 发布过滤选择事件
                    SearchContext context = new SearchContext(
                            OperationEnum.FILTER.text, SearchActionTypeEnum.SOURCE_FILTER_TRIGGER.getType()
                    );
                    if (buttonIndex == 0) {
                        context.setSnippetSources(sourceFilters);
                    } else {
                        context.setDocSources(sourceFilters);
                    }
                    // Delivers the context synchronously to every FilterSelectionNotifier
                    // subscriber on the project bus.
                    getProject().getMessageBus().syncPublisher(
                            FilterSelectionNotifier.FILTER_SELECTION_NOTIFICATION
                    ).selectFilter(context);
                }
            }
        }
    }

    /**
     * 自定义数据源过滤菜单 .
     */
    static class SourceFilterPopupMenu extends JPopupMenu {

        /**
         * Exists as a separate type so the listener can recognise this popup in the selection
         * path.
         */
        public SourceFilterPopupMenu(String title) {
            super(title);
        }
    }

}

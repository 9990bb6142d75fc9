package com.tordenix.intellij.cosy.ui.search;

import com.tordenix.intellij.qoder.constants.ShortcutConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.search.asyn.TrackThreadService;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.search.util.BackgroundAdaptUtil;
import com.tordenix.intellij.qoder.search.util.CosyServiceUtil;
import com.tordenix.intellij.qoder.search.util.PopUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.qoder.ui.search.component.WelcomeBgPanel;
import com.tordenix.intellij.qoder.ui.search.component.inputfield.SearchBar;
import com.tordenix.intellij.qoder.ui.search.component.inputfield.SearchKeyword;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.TextFieldActionEnum;
import com.tordenix.intellij.qoder.ui.search.form.CosyEmptyForm;
import com.tordenix.intellij.cosy.ui.search.form.CosyEndCell;
import com.tordenix.intellij.qoder.ui.search.form.DocumentPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateContentForm;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.renderer.SearchValueListCellRenderer;
import com.tordenix.intellij.qoder.ui.search.topic.AnySearchNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AsynchronousSearchNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.FilterSelectionNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderTabChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QaActionNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SearchCodeCellActionNotifier;
import com.tordenix.intellij.qoder.ui.search.track.ReportStatistic;
import com.tordenix.intellij.qoder.util.SearchUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.speedSearch.ListWithFilter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Consumer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.CosyCodeTableCell;
import com.tordenix.intellij.qoder.ui.search.PromptCell;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.CosyLoadingPanel;

public class SearchMainPanel {
    private static final Logger log = Logger.getInstance(SearchMainPanel.class);

    @Setter
    @Getter
    private JPanel mainPanel;
    @Setter
    @Getter
    private JPanel headPanel;
    @Setter
    @Getter
    private JPanel contentPanel;
    @Setter
    @Getter
    private SearchBar searchField;
    @Setter
    @Getter
    private JLabel lengthLimitLabel;
    @Setter
    @Getter
    private WelcomeBgPanel welcomePanel;
    @Setter
    @Getter
    private SearchResultPanel searchResultPanel;
    @Setter
    @Getter
    private MessageBusConnection messageBusConnection;
    @Setter
    @Getter
    private Project project;
    @Setter
    @Getter
    private List<SearchValue> suggestValueList;
    @Setter
    @Getter
    private JBList<SearchValue> jList;
    @Setter
    @Getter
    private JBPopup jbPopup;
    @Setter
    @Getter
    private ListWithFilter listComponent;
    @Setter
    @Getter
    private JScrollBar hsb;
    @Setter
    @Getter
    private boolean isPromoteView;
    @Setter
    @Getter
    private PopupChooserBuilder chooserBuilder;
    @Setter
    @Getter
    private int codePage;
    @Setter
    @Getter
    private int qaPage;
    @Setter
    @Getter
    private Debouncer debouncer;
    @Setter
    @Getter
    private List<SearchCodeResult> searchCodeResults;
    @Setter
    @Getter
    private List<CodeDocOverviewDetail> codeDocOverviewDetailList;
    @Setter
    @Getter
    private int numCodeSearchHit;
    @Setter
    @Getter
    private int numQASearchHit;
    private static final int MAX_RESULT_NUM = 50;
    @Setter
    @Getter
    private Boolean isScroll;
    @Setter
    @Getter
    private String suggestRequestId;
    @Setter
    @Getter
    private Long suggestStartTime;
    @Setter
    @Getter
    private String searchRequestId;
    @Setter
    @Getter
    private Long searchStartTime;
    @Setter
    @Getter
    private String qaSearchRequestId;
    @Setter
    @Getter
    private Long qaSearchStartTime;
    @Setter
    @Getter
    private TrackThreadService trackThreadService;
    @Setter
    @Getter
    private boolean suggestTimeout;
    @Setter
    @Getter
    private boolean suggestNoNet;
    @Setter
    @Getter
    private PromptCell promptCell;
    @Setter
    @Getter
    private CosyLoadingPanel cosyLoadingPanel;
    @Setter
    @Getter
    private CosyService cosyService;
    @Setter
    @Getter
    private JComponent codeEmptyComponent;
    @Setter
    @Getter
    private JComponent qaEmptyComponent;

    @Setter
    @Getter
    GenerateContentForm generateContentForm;

    public SearchMainPanel(final Project project) {
        suggestStartTime = 0L;
        searchStartTime = 0L;
        qaSearchStartTime = 0L;
        suggestTimeout = false;
        suggestNoNet = false;
        qaPage = 0;
        codePage = 0;
        this.project = project;
        this.suggestValueList = new ArrayList<>();
        this.searchCodeResults = new ArrayList<>();
        this.codeDocOverviewDetailList = new ArrayList<>();
        this.debouncer = new Debouncer();
        this.trackThreadService = new TrackThreadService();
        this.cosyLoadingPanel = new CosyLoadingPanel();
        this.promptCell = new PromptCell(project);

        lengthLimitLabel.setVisible(false);
        cosyService = new CosyServiceImpl();

        searchField.initComponents(project);
        codeEmptyComponent = new CosyEmptyForm(project).getComponent();
        qaEmptyComponent = new CosyEmptyForm(project).getComponent();

        searchResultPanel = new SearchResultPanel(project);
        welcomePanel = new WelcomeBgPanel();
        contentPanel.add(welcomePanel, BorderLayout.CENTER);
        searchResultPanel.getSnippetCntLabel().setBorder(JBUI.Borders.emptyLeft(5));
        searchResultPanel.getDocCntLabel().setBorder(JBUI.Borders.emptyLeft(5));

        SwingManager.INSTANCE.registerComponent(project, "MAIN_PANEL_KEY", mainPanel);
        listenMessageBus();
        monitorScrollPane();
        monitorSearchField();
        suggestInitialize();
    }

    private void monitorSearchField() {
        searchField.addTextFieldKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(@NotNull KeyEvent e) {
                String searchText = searchField.getText();
                if (StringUtils.isBlank(searchText)) {
                    return;
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER && TextFieldActionEnum.SEARCH_ACTION.getName().equals(searchField.getActionType()) && (!PopUtil.isPopUsable(jbPopup) || jList.getSelectedIndex() < 0)) {
                    lengthLimitLabel.setVisible(false);
                    SearchValue selectedValue = new SearchValue(null, searchText, SearchValueTypeEnum.NLP.getType());
                    SearchContext context = new SearchContext(OperationEnum.ADD.text, SearchActionTypeEnum.SEARCH_BAR_TRIGGER.getType(), searchField.getTextFieldRewriteIndex());
                    project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, selectedValue);
                    return;
                }
                if (!PopUtil.isPopUsable(jbPopup)) {
                    return;
                }
                if (!PopUtil.isNotNullJList(jList)) {
                    return;
                }

                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
                int code;
                if (ShortcutConstants.UP_SHORTCUTS.contains(stroke)) {
                    code = KeyEvent.VK_UP;
                } else if (ShortcutConstants.DOWN_SHORTCUTS.contains(stroke)) {
                    code = KeyEvent.VK_DOWN;
                } else {
                    code = e.getKeyCode();
                }

                switch (code) {
                    case KeyEvent.VK_ENTER:
                        lengthLimitLabel.setVisible(false);
                        SearchValue selectedValue = jList.getSelectedValue();
                        String operation = OperationEnum.ADD.text;
                        if (searchField.isTextFieldRewrite()) {
                            operation = OperationEnum.EDIT.text;
                        }
                        postTrackInfo(TrackEventTypeEnum.CODE_SUGGEST_SEARCH.getName(), "key_enter", jList.getSelectedIndex());
                        SearchContext context = new SearchContext(operation, SearchActionTypeEnum.SEARCH_BAR_TRIGGER.getType(), searchField.getTextFieldRewriteIndex());
                        project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, selectedValue);
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        ScrollingUtil.movePageDown(jList);
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        ScrollingUtil.movePageUp(jList);
                        break;
                    case KeyEvent.VK_UP:
                        ScrollingUtil.moveUp(jList, e.getModifiersEx());
                        break;
                    case KeyEvent.VK_DOWN:
                        ScrollingUtil.moveDown(jList, e.getModifiersEx());
                        break;
                    default:
                        break;
                }
            }
        });

        searchField.addTextFieldDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                if (TextFieldActionEnum.SEARCH_ACTION.getName().equals(searchField.getActionType())) {
                    triggerSuggestComplete();
                }
            }
        });

        searchField.addActionSelectListener((selectedValue) -> SwingUtilities.invokeLater(() -> {
            searchField.clearSearchKeyword();
            searchField.setTextFocus(false);
        }));
    }

    private void triggerSuggestComplete() {
        lengthLimitLabel.setVisible(searchField.getText().length() >= 300);
        if (CollectionUtils.isNotEmpty(suggestValueList)) {
            suggestValueList.clear();
        }
        if (StringUtils.isBlank(searchField.getText()) || I18NConstant.SEARCH_DEFAULT_TIP.equals(searchField.getText())) {
            if (jbPopup != null) {
                jbPopup.cancel();
            }
            debouncer.shutdown();
            return;
        }

        dynamicChangeJbPop(searchField.getText());
        Runnable runnable = () -> new Task.Backgroundable(project, I18NConstant.SUGGEST_TIP) {
            private boolean success = false;
            final String searchText = searchField.getText();

            public void run(@NotNull ProgressIndicator indicator) {
                RecommendResult recommendResult = cosyService.suggestCode(project, searchText);
                if (recommendResult == null) {
                    suggestTimeout = true;
                } else {
                    SearchMainPanel.this.suggestRequestId = recommendResult.getRequestId();
                    if (StringUtils.isNotBlank(recommendResult.getErrMsg()) && "Failed to call remote for searching es".equalsIgnoreCase(recommendResult.getErrMsg())) {
                        suggestNoNet = true;
                    }
                }
                suggestValueList = CosyServiceUtil.parseSuggestResult(recommendResult, searchText);
                List<SearchValue> existSearchList = searchField.getSearchValueList();
                Iterator<SearchValue> iterator = suggestValueList.iterator();
                while (iterator.hasNext()) {
                    SearchValue item = iterator.next(); // 获取当前元素
                    for (SearchValue existItem : existSearchList) {
                        if (existItem.equals(item)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                success = true;
            }

            @Override
            public void onFinished() {
                if (success) {
                    suggestStartTime = System.currentTimeMillis();
                    suggestComplete();
                }
            }
        }.queue();

        debouncer.debounce(runnable, 500, TimeUnit.MILLISECONDS);
    }

    private void suggestInitialize() {
        chooserBuilder = (PopupChooserBuilder) JBPopupFactory.getInstance().createPopupChooserBuilder(suggestValueList);
        jList = (JBList) chooserBuilder.getChooserComponent();
        chooserBuilder.setRequestFocus(false);
        chooserBuilder.setMovable(false);

        chooserBuilder.setRenderer(new SearchValueListCellRenderer(searchField, this));

        jList.getEmptyText().setText(I18NConstant.NO_API_RESULT);

        chooserBuilder.setVisibleRowCount(11);
        chooserBuilder.setItemChosenCallback(new Consumer<Object>() {
            @Override
            public void consume(Object object) {
                postTrackInfo(TrackEventTypeEnum.CODE_SUGGEST_SEARCH.getName(), "mouse_select", jList.getSelectedIndex());
                if (object instanceof SearchValue) {
                    SearchValue searchValue = (SearchValue) object;
                    String operation = OperationEnum.ADD.text;
                    if (searchField.isTextFieldRewrite()) {
                        operation = OperationEnum.EDIT.text;
                    }
                    SearchContext context = new SearchContext(operation, SearchActionTypeEnum.SEARCH_BAR_TRIGGER.getType(), searchField.getTextFieldRewriteIndex());
                    project.getMessageBus().syncPublisher(AnySearchNotifier.ANY_SEARCH_NOTIFICATION).anySearch(context, searchValue);
                }
            }
        });
    }

    private void suggestComplete() {
        if (!searchField.isFocusOwner()) {
            return;
        }
        if (StringUtils.isBlank(searchField.getText())) {
            return;
        }

        if (PopUtil.isPopUsable(jbPopup)) {
            jList.setModel(new CollectionListModel(suggestValueList));
            jList.setSelectedIndex(0);
            ScrollingUtil.ensureIndexIsVisible(jList, 0, 1);
            jList.getEmptyText().setText(I18NConstant.NO_API_RESULT);
            updateTips();
            adjustJbPopSize();
        } else {
            if (jbPopup != null) {
                jbPopup.cancel();
            }
            jList.setModel(new CollectionListModel(suggestValueList));
            jbPopup = this.chooserBuilder.createPopup();
            jList.setSelectedIndex(0);
            jList.getEmptyText().setText(I18NConstant.NO_API_RESULT);
            this.listComponent = (ListWithFilter) ((JPanel) jbPopup.getContent().getComponent(0)).getComponent(0);

            listComponent.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            this.hsb = listComponent.getScrollPane().getHorizontalScrollBar();
            updateTips();
            adjustJbPopSize();
            jbPopup.showUnderneathOf(searchField);
        }
    }

    private void dynamicChangeJbPop(String text) {
        if (!searchField.isFocusOwner()) {
            return;
        }
        SearchValue searchValue = new SearchValue(null, text, SearchValueTypeEnum.NLP.getType());
        if (PopUtil.isPopUsable(jbPopup)) {
            jList.setModel(new CollectionListModel(new Object[]{searchValue}));
            jList.setSelectedIndex(0);
        } else {
            return;
        }
        ScrollingUtil.ensureIndexIsVisible(jList, 0, 1);
        adjustJbPopSize();
    }

    private void adjustJbPopSize() {
        int width = Math.max(searchField.getSize().width, searchField.getPreferredSize().width);
        Dimension dimension = new Dimension(width, listComponent.getPreferredSize().height);
        dimension.height += hsb.getPreferredSize().height;
        jbPopup.setSize(dimension);
    }

    public void clearJBComponent() {
        this.suggestValueList = Collections.emptyList();
        jList.setModel(new CollectionListModel(suggestValueList));
        jList.setSelectedIndex(0);
        jList.getEmptyText().setText(I18NConstant.NO_API_RESULT);
        if (jbPopup != null) {
            jbPopup.cancel();
        }
        debouncer.shutdown();
    }

    public void initializeSearchField() {
        searchField.setText(null);

        if (searchField.isFocusOwner()) {
            Toolkit.getDefaultToolkit().getSystemEventQueue()
                    .postEvent(new FocusEvent(searchField, FocusEvent.FOCUS_LOST));
        } else {
            searchField.setForeground(Color.GRAY);
        }
    }

    private void updateTips() {
        if (suggestTimeout) {
            jList.getEmptyText().setText(I18NConstant.TIMEOUT_MESSAGE);
            suggestTimeout = false;
        }
        if (suggestNoNet) {
            suggestNoNet = false;
            jList.getEmptyText().setText(I18NConstant.NO_NET);
        }
    }

    private void listenMessageBus() {
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(AnySearchNotifier.ANY_SEARCH_NOTIFICATION, this::anySearch);
        messageBusConnection.subscribe(AsynchronousSearchNotifier.ASYNCHRONOUS_SEARCH_NOTIFICATION, this::asynchronousSearch);
        messageBusConnection.subscribe(FilterSelectionNotifier.FILTER_SELECTION_NOTIFICATION, this::selectFilter);
        messageBusConnection.subscribe(SearchCodeCellActionNotifier.SEARCH_CODE_CLICK, this::searchCodeClick);
        messageBusConnection.subscribe(QaActionNotifier.SEARCH_QA_CLICK, this::qaSearchClick);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        BackgroundAdaptUtil.monitorBackgroundColor(this);
    }

    private void anyGenerate(SearchContext context, GenerateInput input, String requestId) {
        if (input.getChatContext() == null) {
            log.warn("generate context is null");
            return;
        }
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            if (!toolWindow.isVisible()) {
                SearchToolWindowFactory.showToolWindow(project);
            }
            toolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME);
        }
    }

    private void anySearch(SearchContext context, SearchValue searchValue) {
        if (context == null && searchValue == null) {
            Toolkit.getDefaultToolkit().getSystemEventQueue()
                    .postEvent(new FocusEvent(searchField.getTextField(), FocusEvent.FOCUS_GAINED));
            return;
        } else if (context == null) {
            log.warn("search context is null");
            return;
        }
        if (!TextFieldActionEnum.SEARCH_ACTION.getName().equals(searchField.getActionType())) {
            searchField.setActionType(TextFieldActionEnum.SEARCH_ACTION.getName());
        }
        project.getMessageBus().syncPublisher(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION).changeTab("search");
        contentPanel.removeAll();
        searchResultPanel.setSearchQA(false);
        searchResultPanel.setSearchCode(false);
        searchResultPanel.getDocumentPane().removeAll();
        searchResultPanel.getCodeSnippetPanel().removeAll();
        clearJBComponent();
        modifySearchKeywords(context, searchValue);
        List<SearchValue> searchValues = searchField.getSearchValueList();
        if (CollectionUtils.isEmpty(searchValues)) {
            searchField.toggleClearButton(false);
            contentPanel.add(welcomePanel, BorderLayout.CENTER);
            contentPanel.repaint();
            return;
        } else {
            searchField.toggleClearButton(true);
        }
        qaPage = 0;
        codePage = 0;
        if (!OperationEnum.ADD.text.equals(context.getOperation()) || searchValues.size() == 1) {
            searchResultPanel.getSnippetResultFilterButton().resetSourceFilterPopupMenu();
            searchResultPanel.getDocResultFilterButton().resetSourceFilterPopupMenu();
        }
        JTabbedPane jbTabbedPanel = searchResultPanel.getContentTabPane();
        int selectIndex = jbTabbedPanel.getSelectedIndex();
        asynchronousSearch(context, selectIndex);
    }

    private void selectFilter(SearchContext context) {
        if (context.getSnippetSources() == null || context.getDocSources() == null) {
            log.warn("Empty filter selection event. Do nothing.");
            return;
        }
        contentPanel.removeAll();
        searchResultPanel.setSearchQA(false);
        searchResultPanel.setSearchCode(false);
        searchResultPanel.getDocumentPane().removeAll();
        searchResultPanel.getCodeSnippetPanel().removeAll();
        codePage = 0;
        qaPage = 0;
        clearJBComponent();
        JTabbedPane jbTabbedPanel = searchResultPanel.getContentTabPane();
        int selectIndex = jbTabbedPanel.getSelectedIndex();
        asynchronousSearch(context, selectIndex);
    }

    public void asynchronousSearch(SearchContext context, int selectIndex) {
        contentPanel.add(searchResultPanel.getComponent(), BorderLayout.CENTER);

        List<SearchValue> searchValues = searchField.getSearchValueList();
        Set<SearchValue> keywordList = SearchUtil.getSearchAPIKeyword(searchValues);
        String query = SearchUtil.getSearchNLPKeyword(searchValues);

        (new Task.Backgroundable(project, I18NConstant.SEARCH_TIP) {
            private boolean success = false;

            public void run(@NotNull ProgressIndicator indicator) {
                if (selectIndex == 0) {
                    searchResultPanel.getCodeSnippetPanel().removeAll();
                    searchResultPanel.getCodeSnippetPanel().setLayout(new BorderLayout());
                    searchResultPanel.getCodeSnippetPanel().add(cosyLoadingPanel.getComponent(), BorderLayout.CENTER);
                    runCodeSearch(query, keywordList, context);
                } else {
                    searchResultPanel.getDocumentPane().removeAll();
                    searchResultPanel.getDocumentPane().setLayout(new BorderLayout());
                    searchResultPanel.getDocumentPane().add(cosyLoadingPanel.getComponent(), BorderLayout.CENTER);
                    runQASearch(query, keywordList, context);
                }

                success = true;
            }

            @Override
            public void onFinished() {
                if (success) {
                    if (selectIndex == 0) {
                        searchResultPanel.setSearchCode(true);
                        finishCodeSearch();
                    } else {
                        searchResultPanel.setSearchQA(true);
                        finishQASearch();
                    }
                    contentPanel.repaint();
                    contentPanel.revalidate();
                    searchField.requestTextFieldFocus();
                }
            }
        }).queue();
    }

    private void runCodeSearch(String query, Set<SearchValue> keywordList, SearchContext context) {
        RecommendResult recommendResult = cosyService.searchCode(project, query, keywordList,
                codePage, context.getActionType(), searchRequestId, context.getSnippetSources());
        if (recommendResult != null) {
            searchRequestId = recommendResult.getRequestId();
        }
        searchCodeResults = CosyServiceUtil.parseSearchCode(recommendResult, keywordList);
        numCodeSearchHit = recommendResult != null && recommendResult.getTotalHits() != null
                ? recommendResult.getTotalHits().intValue() : 0;
        searchResultPanel.getSnippetCntLabel().setText(formatTotalHits(recommendResult));
    }

    private void runQASearch(String query, Set<SearchValue> keywordList, SearchContext context) {
        RecommendResult recommendResult = cosyService.searchQA(project, query, keywordList, qaPage,
                context.getActionType(), qaSearchRequestId, context.getDocSources());
        if (recommendResult != null) {
            qaSearchRequestId = recommendResult.getRequestId();
        }
        codeDocOverviewDetailList = CosyServiceUtil.parseQAList(query, recommendResult, keywordList);
        numQASearchHit = recommendResult != null && recommendResult.getTotalHits() != null
                ? recommendResult.getTotalHits().intValue() : 0;
        searchResultPanel.getDocCntLabel().setText(formatTotalHits(recommendResult));
    }

    private void finishQASearch() {
        qaSearchStartTime = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(codeDocOverviewDetailList)) {
            searchResultPanel.getDocumentPane().removeAll();
            searchResultPanel.getDocumentPane().add(qaEmptyComponent, BorderLayout.CENTER);
        } else {
            ((DocumentPanel) searchResultPanel.getDocumentPane()).updateQAData(project, codeDocOverviewDetailList);
        }
    }

    private void finishCodeSearch() {
        searchStartTime = System.currentTimeMillis();
        if (CollectionUtils.isEmpty(searchCodeResults)) {
            searchResultPanel.getCodeSnippetPanel().removeAll();
            searchResultPanel.getCodeSnippetPanel().add(codeEmptyComponent, BorderLayout.CENTER);
        } else {
            ((DocumentPanel) searchResultPanel.getCodeSnippetPanel()).updateCodeData(project, searchCodeResults);
        }
    }

    private void modifySearchKeywords(SearchContext context, SearchValue searchValue) {
        if (OperationEnum.DELETE.text.equals(context.getOperation())) {
            if (searchValue != null) {
                searchField.removeSearchValue(searchValue);
            }
        } else if (OperationEnum.EDIT.text.equals(context.getOperation())) {
            if (SearchValueTypeEnum.NLP.getType().equals(searchValue.getType()) && searchField.hasOtherSearchValue(searchValue)) {
                searchField.clearSearchKeyword();
                searchField.addKeyword(new SearchKeyword(searchValue, this.project));
            } else {
                searchField.addKeyword(new SearchKeyword(searchValue, this.project), context.getRewriteIndex());
            }
        } else if (OperationEnum.CLEAR_ALL.text.equals(context.getOperation())) {
            searchField.clearSearchKeyword();
            lengthLimitLabel.setVisible(false);
        } else {
            if (OperationEnum.CLEAR_AND_ADD.text.equals(context.getOperation()) || SearchValueTypeEnum.NLP.getType().equals(searchValue.getType())) {
                searchField.clearSearchKeyword();
            }
            searchField.addKeyword(new SearchKeyword(searchValue, this.project));
        }
        searchField.updateSearchValueIndex();
        searchField.revalidate();
    }

    public JPanel getContent() {
        return mainPanel;
    }

    private void createUIComponents() {
        searchField = new SearchBar();
        searchField.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (jbPopup != null && jbPopup.isVisible() && !jbPopup.isDisposed()) {
                    Point p = searchField.getLocationOnScreen();
                    Point newPoint = new Point(p.x, p.y + searchField.getPreferredSize().height);
                    jbPopup.setLocation(newPoint);
                }
            }
        });
    }

    public void monitorScrollPane() {
        JScrollPane doc2Panel = searchResultPanel.getCodeScrollPanel();
        doc2Panel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                JScrollBar sBar = doc2Panel.getVerticalScrollBar();
                List<SearchValue> searchValues = searchField.getSearchValueList();
                List<String> sources = searchResultPanel.getSnippetResultFilterButton().getSourceFilters();
                Set<SearchValue> searchValueList = SearchUtil.getSearchAPIKeyword(searchValues);
                String query = SearchUtil.getSearchNLPKeyword(searchValues);
                if (sBar.getValue() + sBar.getHeight() == sBar.getMaximum() && sBar.getValue() > 0) {
                    synchronized (this) {
                        if (codePage > 5 || codePage == -1) {
                            return;
                        }
                        codePage = codePage + 1;
                        SwingWorker<List<SearchCodeResult>, Void> scrollWorker = new SwingWorker<List<SearchCodeResult>, Void>() {
                            @Override
                            protected List<SearchCodeResult> doInBackground() {
                                RecommendResult recommendResult = cosyService.searchCode(project, query, searchValueList, codePage,
                                        SearchActionTypeEnum.MOUSE_SCROLL_TRIGGER.getType(), searchRequestId, sources);
                                List<SearchCodeResult> scrollSearchCodeResults = CosyServiceUtil.parseSearchCode(recommendResult, searchValueList);
                                searchCodeResults.addAll(scrollSearchCodeResults);
                                if (scrollSearchCodeResults.size() < 10) {
                                    codePage = -1;
                                }
                                return scrollSearchCodeResults;
                            }

                            @SneakyThrows
                            @Override
                            protected void done() {
                                List<SearchCodeResult> scrollSearchCodeResults = get();
                                for (SearchCodeResult searchCodeResult : scrollSearchCodeResults) {
                                    searchResultPanel.getCodeSnippetPanel().add(new CosyCodeTableCell(searchCodeResult, project).getComponent());
                                }
                                if (codePage > 5 || codePage == -1) {
                                    searchResultPanel.getCodeSnippetPanel().add(new CosyEndCell().getComponent());
                                }
                                contentPanel.repaint();
                                contentPanel.revalidate();
                            }
                        };
                        scrollWorker.execute();
                    }
                }
            }
        });

        JScrollPane qasScrollPane = searchResultPanel.getQaScrollPane();
        qasScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                JScrollBar sBar = qasScrollPane.getVerticalScrollBar();
                List<SearchValue> searchValues = searchField.getSearchValueList();
                List<String> sources = searchResultPanel.getDocResultFilterButton().getSourceFilters();
                Set<SearchValue> searchValueList = SearchUtil.getSearchAPIKeyword(searchValues);
                String query = SearchUtil.getSearchNLPKeyword(searchValues);
                if (sBar.getValue() + sBar.getHeight() == sBar.getMaximum() && sBar.getValue() > 0) {
                    synchronized (this) {
                        if (qaPage > 5 || qaPage == -1) {
                            return;
                        }
                        qaPage = qaPage + 1;
                        SwingWorker<List<CodeDocOverviewDetail>, Void> scrollWorker = new SwingWorker<List<CodeDocOverviewDetail>, Void>() {
                            @Override
                            protected List<CodeDocOverviewDetail> doInBackground() throws Exception {
                                RecommendResult recommendResult = cosyService.searchQA(project, query, searchValueList,
                                        qaPage, SearchActionTypeEnum.MOUSE_SCROLL_TRIGGER.getType(), qaSearchRequestId, sources);
                                List<CodeDocOverviewDetail> scrollSearchCodeResults = CosyServiceUtil.parseQAList(query,
                                        recommendResult, searchValueList);
                                codeDocOverviewDetailList.addAll(scrollSearchCodeResults);
                                if (scrollSearchCodeResults.size() < 10) {
                                    qaPage = -1;
                                }
                                return scrollSearchCodeResults;
                            }

                            @SneakyThrows
                            @Override
                            protected void done() {
                                List<CodeDocOverviewDetail> scrollSearchCodeResults = get();
                                for (CodeDocOverviewDetail codeDocOverviewDetail : scrollSearchCodeResults) {
                                    ((DocumentPanel) searchResultPanel.getDocumentPane()).addDocument(codeDocOverviewDetail, project);
                                }
                                if (qaPage > 5 || qaPage == -1) {
                                    searchResultPanel.getDocumentPane().add(new CosyEndCell().getComponent());
                                }
                                contentPanel.repaint();
                                contentPanel.revalidate();
                            }
                        };
                        scrollWorker.execute();
                    }
                }
            }
        });
    }

    public void postTrackInfo(String eventType, String actionType, int acceptRank) {
        if (eventType.equals(TrackEventTypeEnum.CODE_SNIPPET_SEARCH.getName()) || eventType.equals(TrackEventTypeEnum.CODE_SNIPPET_NLP_SEARCH.getName())) {
            String requestId = searchRequestId;
            long cost = System.currentTimeMillis() - searchStartTime;
            int pageNumber = codePage;
            int resultNumber = this.searchCodeResults.size();
            ReportStatistic reportStatistic = new ReportStatistic(cost, eventType, requestId, resultNumber, acceptRank, pageNumber, actionType);
            trackThreadService.execute(project, reportStatistic);
        } else if (eventType.equals(TrackEventTypeEnum.CODE_SUGGEST_SEARCH.getName())) {
            String requestId = suggestRequestId;
            long cost = System.currentTimeMillis() - suggestStartTime;
            int pageNumber = 0;
            int resultNumber = jList.getModel().getSize();
            ReportStatistic reportStatistic = new ReportStatistic(cost, eventType, requestId, resultNumber, acceptRank, pageNumber, actionType);
            trackThreadService.execute(project, reportStatistic);
        } else if (eventType.equals(TrackEventTypeEnum.CODE_DOC_SEARCH.getName()) || eventType.equals(TrackEventTypeEnum.CODE_DOC_NLP_SEARCH.getName())) {
            String requestId = qaSearchRequestId;
            long cost = System.currentTimeMillis() - qaSearchStartTime;
            int pageNumber = qaPage;
            int resultNumber = this.codeDocOverviewDetailList.size();
            ReportStatistic reportStatistic = new ReportStatistic(cost, eventType, requestId, resultNumber, acceptRank, pageNumber, actionType);
            trackThreadService.execute(project, reportStatistic);
        }
    }

    private void searchCodeClick(SearchCodeResult searchCodeResult, String action) {
        SearchToolWindowFactory.showToolWindow(project);
        int acceptRank = searchCodeResults.indexOf(searchCodeResult);
        List<SearchValue> searchValues = searchField.getSearchValueList();
        String query = SearchUtil.getSearchNLPKeyword(searchValues);
        if (StringUtils.isNotBlank(query)) {
            postTrackInfo(TrackEventTypeEnum.CODE_SNIPPET_NLP_SEARCH.getName(), action, acceptRank);
        } else {
            postTrackInfo(TrackEventTypeEnum.CODE_SNIPPET_SEARCH.getName(), action, acceptRank);
        }
    }

    private void qaSearchClick(CodeDocOverviewDetail codeDocOverviewDetail, String action) {
        int acceptRank = codeDocOverviewDetailList.indexOf(codeDocOverviewDetail);
        List<SearchValue> searchValues = searchField.getSearchValueList();
        String query = SearchUtil.getSearchNLPKeyword(searchValues);
        if (StringUtils.isNotBlank(query)) {
            postTrackInfo(TrackEventTypeEnum.CODE_DOC_NLP_SEARCH.getName(), action, acceptRank);
        } else {
            postTrackInfo(TrackEventTypeEnum.CODE_DOC_SEARCH.getName(), action, acceptRank);
        }
    }

    private void updateUiTexts() {
        welcomePanel.updateUI();
        searchResultPanel.getDocCntLabel().setText(formatTotalHits(numQASearchHit));
        searchResultPanel.getSnippetCntLabel().setText(formatTotalHits(numCodeSearchHit));
        cosyLoadingPanel.updateUiTexts();
    }

    public ListWithFilter getListComponent() {
        return listComponent;
    }

    private static String formatTotalHits(RecommendResult recommendResult) {
        if (recommendResult == null || recommendResult.getTotalHits() == null) {
            return "";
        }
        return I18NConstant.RESULT_CNT_TIPS.replace("{%d}",
                String.valueOf(Math.min(recommendResult.getTotalHits().intValue(), MAX_RESULT_NUM)));
    }

    private static String formatTotalHits(int numTotalHits) {
        return I18NConstant.RESULT_CNT_TIPS.replace("{%d}",
                String.valueOf(Math.min(numTotalHits, MAX_RESULT_NUM)));
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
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
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 10));
        headPanel = new JPanel();
        headPanel.setLayout(new GridLayoutManager(2, 2, new Insets(10, 10, 0, 10), -1, -1, false, false));
        headPanel.setEnabled(false);
        mainPanel.add(headPanel, BorderLayout.NORTH);
        headPanel.add(searchField, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        lengthLimitLabel = new JLabel();
        lengthLimitLabel.setForeground(new Color(-65536));
        loadLabelText(lengthLimitLabel, ResourceBundle.getBundle("messageBundle").getString("search.field.limit"));
        headPanel.add(lengthLimitLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        headPanel.add(spacer1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Load text for label and parse mnemonic &X
     *
     * @param label the label to set displayed mnemonic and index into
     * @param text
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}

/*
 * Builds and drives the main tool window: a header with tab labels and a login or user area sits
 * above a content area that shows one of the chat panels, the chat history panel, the code search
 * panel or an embedded browser page. The constructor only builds the bare form, and delayInit must
 * run afterwards to create the tabs, the toolbar, the resize handling and the message-bus
 * subscriptions, and to start the first auth lookup. Bus events and clicks funnel into
 * switchChatPanel, changeLoginState, changeTab, openChatHistory or openProfilePage, and each of
 * these swaps what contentPanel holds. The VPC_ENABLED build feature decides which tab buttons and
 * chat panels exist, so which of those fields are non-null depends on it. Auth status is cached in
 * application user data under CosyCacheKeys.KEY_AUTH_STATUS and read back through
 * getAuthStatusFromCache.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.common.VpcFeature;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.IdeSeriesType;
import com.tordenix.intellij.cosy.core.lsp.model.params.GetProfileUrlParams;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.qoder.handle.CefMessageRouterHandler;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.util.BackgroundAdaptUtil;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.service.handler.ChatAskApplyDiffHandler;
import com.tordenix.intellij.cosy.ui.chat.AIAssistantPanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatAgentPanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.ChatContentPanel;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.search.SearchMainPanel;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.FixedHeightLabel;
import com.tordenix.intellij.qoder.ui.search.component.TabLabel;
import com.tordenix.intellij.cosy.ui.search.component.profiler.ProfilerDisplayItemPanel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.generate.ChatHistoryPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateContentForm;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.McpToolHrefNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.OpenChatHistoryNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.OpenMemoryRecordPageNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderProfilerReloadNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderSessionRecoverNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderTabChangeNotifier;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.JCefUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.cef.browser.CefMessageRouter;
import org.jetbrains.annotations.NotNull;

/**
 * Main tool window panel. It holds the header (tabs, login or user info) and a content area that
 * shows one chat panel, the history panel or the embedded profile browser. The form fields
 * (mainPanel, headerPanel, contentPanel, tabPanel, infoPanel, headerContentPanel) are bound by
 * $$$setupUI$$$, which the constructor runs first.
 */
public class QoderToolWindowPanel {
    private static final Logger log = Logger.getInstance(QoderToolWindowPanel.class);
    // below this width the user name is hidden
    private static final int MIN_TOOLWINDOW_WIDTH = 470;
    /**
     * Preferred width forced on the profile and logout popup labels and used as the divider's
     * maximum width, so those popup rows line up; the plugin-settings row uses 132 instead.
     */
    private static final int LOGOUT_POPUP_LABEL_FIX_WIDTH = 122;
    /**
     * Width of the filler between the chat tab and the developer tab in the VPC layout, set again
     * by checkMainPanelSize when the window is 350 pixels or wider.
     */
    private static final int TAB_DEFAULT_MARGIN = 32;
    /**
     * Narrower filler width that checkMainPanelSize applies in the VPC layout when the window is
     * under 350 pixels wide.
     */
    private static final int TAB_MIN_MAX_MARGIN = 8;
    /**
     * Tab identifiers that are stored as the ChatSessionContext tab type, passed to changeTab and
     * mapped to panels by getPanelBySessionTab and getBySessionTab; SEARCH_TAB is handled only by
     * changeTab and maps to no chat panel.
     */
    public static final String CHAT_TAB = "chat";
    public static final String SEARCH_TAB = "search";
    public static final String AI_DEVELOPER_TAB = "AiDeveloper";
    public static final String AI_ASSISTANT_TAB = "AiAssistantAgent";

    /**
     * Height given to every TabLabel, matching the 40-pixel FixedHeightLabel used for the popup
     * arrow.
     */
    private static final int HEADER_HEIGHT = 40;
    /**
     * Root of the form built by $$$setupUI$$$ and returned by $$$getRootComponent$$$; its resize
     * events drive checkMainPanelSize.
     */
    @Getter
    private JPanel mainPanel;
    @Getter
    private JPanel headerPanel;
    @Getter
    private JPanel contentPanel;
    /**
     * Holds the horizontal box of tab labels in its CENTER, to the left of infoPanel.
     */
    @Getter
    private JPanel tabPanel;
    /**
     * East side of the header; changeLoginState either puts loggedBox in it or leaves it empty.
     */
    @Getter
    private JPanel infoPanel;
    /**
     * Inner header panel holding tabPanel and infoPanel; the constructor pads it by 12 pixels on
     * the left and right.
     */
    @Getter
    private JPanel headerContentPanel;

    /**
     * Panel last accepted by switchChatPanel; it stays null until setupTabPanel selects one, and
     * new-chat, stop and recover requests all act on it.
     */
    @Getter
    private BaseChatPanel currentChatPanel;
    /**
     * VPC-only panels: generateContentForm backs the chat tab and chatContentPanel backs the
     * developer tab; both stay null in the cloud layout.
     */
    @Getter
    private GenerateContentForm generateContentForm;
    @Getter
    private ChatContentPanel chatContentPanel;
    /**
     * Cloud-only panel behind the assistant tab; it stays null in the VPC layout.
     */
    @Getter
    private AIAssistantPanel aiAssistantPanel;

    /**
     * Shown by openChatHistory; it is built in both layouts and receives this window in its
     * constructor.
     */
    @Getter
    private ChatHistoryPanel chatHistoryPanel;

    /**
     * Code search view; changeTab places its content directly in contentPanel when asked for
     * SEARCH_TAB.
     */
    @Getter
    private SearchMainPanel searchMainPanel;

    /**
     * Tab buttons are built as TabLabel, which is why other methods cast them back to set the
     * underline border; only the buttons of the active layout are created.
     */
    @Getter
    JLabel chatTabBtn;
    @Getter
    JLabel aiDeveloperTabBtn;
    @Getter
    JLabel aiAssistantTabBtn;

    /**
     * New-chat icon in the logged-in box; it is null until setupToolbar runs, so
     * setCreateNewChatBtnToolTip checks for null before setting the tooltip.
     */
    @Getter
    JLabel createNewChatBtn;

    @Getter
    JPanel userInfoPanel;
    @Getter
    JLabel userAvatarLabel;
    @Getter
    JLabel popupIconLabel;
    /**
     * Login label rebuilt on each toolbar rebuild and relabelled by updateUiTexts.
     */
    @Getter
    JLabel loginBtn;
    /**
     * Logged-in header content: new-chat icon, separator and user info, rebuilt on each
     * setupToolbar call.
     */
    @Getter
    Box loggedBox;
    /**
     * Popup built anew on every avatar or arrow click; any visible previous popup is cancelled
     * before a new one is made.
     */
    @Getter
    JBPopup userInfoPopup;
    /**
     * Popup content rebuilt by buildUserInfoPopupPanel on each login-state change; a click builds
     * its popup from whichever instance is current at that moment.
     */
    @Getter
    JPanel popupPanel;
    /**
     * Organization list inside the popup; displayUserIdentity disposes the old one and creates a
     * new one only for a logged-in status, so it stays null until such a status has been seen.
     */
    @Getter
    ProfilerDisplayItemPanel profilerDisplayItemPanel;

    /**
     * Gap after the chat tab; it is created only in the VPC layout, and checkMainPanelSize touches
     * it only in that layout.
     */
    @Getter
    private Box.Filler tabMarginFilter1;

    @Getter
    private Project project;

    /**
     * Connection to the project message bus opened in delayInit; every subscription in this class
     * goes through it.
     */
    @Getter
    private MessageBusConnection messageBusConnection;

    /**
     * Read by the avatar label every time layout asks for its preferred size; checkMainPanelSize
     * sets it from the window width.
     */
    @Getter
    private Boolean hideUserName;
    /**
     * Display name after the blank-name and length rules in setAvatarAndName; the avatar label
     * shows it whenever hideUserName is false.
     */
    @Getter
    private String userName;

    /**
     * Created lazily by initProfilePage or reloadProfiler and reused afterwards; when JCEF is not
     * supported neither method creates it, so it stays null.
     */
    @Getter
    private JBCefBrowser jbCefBrowser;

    /**
     * Type string of currentChatPanel, set by switchChatPanel and used to pick the request id and
     * telemetry type for new chats.
     */
    @Getter
    private String sessionType;

    /**
     * $$$setupUI$$$ must run first because the border calls below dereference headerPanel and
     * headerContentPanel, which it assigns; tabs, toolbar and listeners are left to delayInit.
     */
    public QoderToolWindowPanel(@NotNull Project project) {
        $$$setupUI$$$();
        this.hideUserName = false;
        this.project = project;
        // A one-pixel bottom line in the editor background colour separates the header from the
        // content area.
        headerPanel.setBorder(JBUI.Borders.customLine(ColorUtil.getEditorBackgroundColor(), 0, 0, 1, 0));
        headerContentPanel.setBorder(JBUI.Borders.empty(0, 12));
        BackgroundAdaptUtil.monitorUserInfoPanelBackgroundColor();
    }

    /**
     * Order matters: setupTabPanel creates the chat panels and selects currentChatPanel,
     * updateUiTexts then builds the toolbar and relabels the tab buttons that must already exist,
     * and setupPanelResizable calls checkMainPanelSize, which dereferences userInfoPanel and, in
     * VPC mode, tabMarginFilter1. Each call opens a new bus connection and rebuilds the tabs, so
     * it is meant to run once.
     */
    public void delayInit() {
        log.info("start to init chat panel");
        setupTabPanel(project);
        updateUiTexts();
        setupPanelResizable();

        // Subscriptions come after the components are built, so any handler that fires finds the
        // tabs, panels and toolbar in place.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::notifyLoginAuth);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::notifyChangeAuth);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::notifyLogoutAuth);
        messageBusConnection.subscribe(QoderTabChangeNotifier.CHANGE_MAIN_TAB_NOTIFICATION, this::changeTab);
        messageBusConnection.subscribe(QoderSessionRecoverNotifier.SESSION_RECOVER_NOTIFICATION,
                this::recoverSession);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        messageBusConnection.subscribe(OpenChatHistoryNotifier.OPEN_CHAT_HISTORY_NOTIFIER, this::openChatHistory);
        messageBusConnection.subscribe(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION, this::createNewChat);
        messageBusConnection.subscribe(QoderProfilerReloadNotifier.PROFILER_RELOAD_NOTIFIER_TOPIC,
                this::reloadProfiler);
        messageBusConnection.subscribe(OpenMemoryRecordPageNotifier.OPEN_MEMORY_RECORD_PAGE_NOTIFIER,
                this::openMemoryRecordPage);
        messageBusConnection.subscribe(McpToolHrefNotifier.MCP_TOOL_HREF_NOTIFICATION, this::openMcpTool);

        log.info("start to get auth status");
        // The first auth status is fetched later through ThreadUtil.invokeLater and applied
        // through the same handler as a login event, which caches it and updates the header.
        ThreadUtil.invokeLater(() -> {
            AuthStatus authStatus = LoginUtil.getAuthStatus(project);
            notifyLoginAuth(authStatus);
        });
    }

    /**
     * Both VPC panels are created even when a tab is hidden, so getPanelBySessionType and
     * getPanelBySessionTab can still return them; clicking a tab switches straight to its panel.
     */
    private void initComponentsForVpc(Box baseTabContainer) {
        generateContentForm = new GenerateContentForm(project);
        chatContentPanel = new ChatContentPanel(project);

        chatTabBtn = new TabLabel(CosyBundle.message("toolwindow.main.tab.title.chat"), HEADER_HEIGHT);
        setupTabColor(chatTabBtn, CHAT_TAB);
        aiDeveloperTabBtn = new TabLabel(CosyBundle.message("toolwindow.main.tab.title.aideveloper"), HEADER_HEIGHT);
        setupTabColor(aiDeveloperTabBtn, AI_DEVELOPER_TAB);

        // initial margin size is 32, and min size is 8 when compact mode active
        tabMarginFilter1 = new Box.Filler(new Dimension(TAB_DEFAULT_MARGIN, 0), new Dimension(TAB_DEFAULT_MARGIN, 0),
                new Dimension(TAB_DEFAULT_MARGIN, Short.MAX_VALUE));

        chatTabBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                switchChatPanel(generateContentForm);
            }
        });

        aiDeveloperTabBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                switchChatPanel(chatContentPanel);
            }
        });

        boolean chatDisplay = !CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(),
                VpcFeature.FEATURE_AI_CHAT_HIDE.getFeature());
        if (chatDisplay) {
            baseTabContainer.add(chatTabBtn);
            // The margin filler is added only together with the chat tab, so with chat hidden the
            // developer tab sits with no gap in front of it.
            baseTabContainer.add(tabMarginFilter1);
        }

        boolean developerDisplay = CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(),
                VpcFeature.FEATURE_AI_DEVELOPER.getFeature());
        if (developerDisplay) {
            baseTabContainer.add(aiDeveloperTabBtn);
        }

        // Initial selection is the chat panel when its tab is shown and the developer panel
        // otherwise.
        switchChatPanel(chatDisplay ? generateContentForm : chatContentPanel);
    }

    /**
     * The cloud layout has a single assistant tab; its click first blanks any loaded browser page
     * through clearBrowserContent and then switches to the assistant panel.
     */
    private void initComponentsForCloud(Box baseTabContainer) {
        aiAssistantPanel = new AIAssistantPanel(project);
        aiAssistantTabBtn = new TabLabel(CosyBundle.message("toolwindow.main.tab.title.aiassistant"), HEADER_HEIGHT);
        setupTabColor(aiAssistantTabBtn, AI_ASSISTANT_TAB);
        aiAssistantTabBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clearBrowserContent();
                switchChatPanel(aiAssistantPanel);
            }
        });


        baseTabContainer.add(aiAssistantTabBtn);
        switchChatPanel(aiAssistantPanel);
    }

    /**
     * The history and search panels are built in both layouts; VPC_ENABLED, read with a default of
     * false, chooses which set of tabs fills the box.
     */
    private void setupTabPanel(@NotNull Project project) {
        chatHistoryPanel = new ChatHistoryPanel(project, this);
        // code search: the panel takes the searches published on the project's bus and asks for the search tab
        searchMainPanel = new SearchMainPanel(project);
        Box baseTabContainer = Box.createHorizontalBox();

        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            initComponentsForVpc(baseTabContainer);
        } else {
            initComponentsForCloud(baseTabContainer);
        }

        tabPanel.add(baseTabContainer, BorderLayout.CENTER);
    }

    /**
     * In VPC mode the session's type picks the chat or developer panel, and any other type yields
     * the assistant panel, which is null there, so switchChatPanel ignores it and the restore goes
     * to the panel already shown. The cloud layout always uses the assistant panel.
     */
    private void recoverSession(ChatSession chatSession) {
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            switchChatPanel(getPanelBySessionType(chatSession.getSessionType()));
        } else {
            switchChatPanel(aiAssistantPanel);
        }
        // Restores into whatever switchChatPanel left current, so the switch must come first.
        currentChatPanel.recoverSession(chatSession);
        // resume history session, move to bottom immediately
        SwingUtilities.invokeLater(() -> {
            currentChatPanel.moveScrollToBottom(currentChatPanel instanceof BaseChatAgentPanel);
        });
    }

    /**
     * Maps a session type to its panel; any unmatched type, null included, falls through to
     * aiAssistantPanel.
     */
    public BaseChatPanel getPanelBySessionType(String sessionType) {
        if (SessionTypeEnum.CHAT.getType().equals(sessionType)) {
            return generateContentForm;
        } else if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
            return chatContentPanel;
        }
        return aiAssistantPanel;
    }

    /**
     * A null tab becomes the default tab first; SEARCH_TAB and any unknown name fall to
     * aiAssistantPanel.
     */
    private BaseChatPanel getPanelBySessionTab(String sessionTab) {
        if (null == sessionTab) {
            sessionTab = getDefaultSessionTab();
        }
        switch (sessionTab) {
            case CHAT_TAB:
                return generateContentForm;
            case AI_DEVELOPER_TAB:
                return chatContentPanel;
            default:
                return aiAssistantPanel;
        }
    }

    /**
     * A null panel is logged and ignored without changing anything. Otherwise it records
     * sessionType and the shared ChatSessionContext tab type, which the tab hover code reads to
     * tell which tab is current, swaps the panel into contentPanel and lets the panel run its own
     * switch logic with this window.
     */
    public void switchChatPanel(BaseChatPanel currentPanel) {
        if (null == currentPanel) {
            log.warn("ignore invalid null panel");
            return;
        }
        currentChatPanel = currentPanel;
        sessionType = currentChatPanel.getSessionTypeEnum().getType();
        ChatSessionContext chatSessionContext = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        if (chatSessionContext != null) {
            chatSessionContext.setTabType(currentChatPanel.getSessionTab());
        }

        setCreateNewChatBtnToolTip(currentChatPanel);

        // BorderLayout CENTER holds one component, so removeAll drops whatever was shown before,
        // whether history, search, browser or another chat panel.
        contentPanel.removeAll();
        contentPanel.add(currentChatPanel.getBasePanel(), BorderLayout.CENTER);
        currentChatPanel.switchPanel(this);
        removeProfilePage();
        // invalidate, validate and repaint make the swapped-in panel lay out and paint right away
        // instead of at the next layout pass.
        contentPanel.invalidate();
        contentPanel.validate();
        contentPanel.repaint();

        // Inline diff editors are closed and apply-diff handlers disposed for the project on every
        // switch, including reselecting the panel already shown.
        if (project != null) {
            InlineDiffManager.Companion.getInstance().closeAllEditor(project);
            ChatAskApplyDiffHandler.disposeAll(project);
        }
    }

    /**
     * Detaches the browser component from contentPanel when one exists; it has no effect when the
     * browser was never created.
     */
    private void removeProfilePage() {
        if (jbCefBrowser != null) {
            contentPanel.remove(jbCefBrowser.getComponent());
        }
    }

    /**
     * Rebuilds both the login label and the logged-in box on every call, including language
     * changes, then applies the cached status so the header matches it.
     */
    private void setupToolbar() {
        setupNotLoggedInToolbar();
        setupLoggedInToolbar();
        changeLoginState(this.getAuthStatusFromCache());
    }

    /**
     * A null status is fetched live through LoginUtil and is not cached; a non-null status is
     * cached first so getAuthStatusFromCache sees it. For example, a logout event carrying
     * NOT_LOGIN is cached, infoPanel is emptied and the default tab's panel is shown, which is the
     * assistant panel in the cloud layout.
     */
    private void changeLoginState(AuthStatus status) {
        if (status == null) {
            status = LoginUtil.getAuthStatus(project);
        } else {
            CosyCacheKeys.KEY_AUTH_STATUS.set(ApplicationManager.getApplication(), status);
        }
        // A null status value counts as not logged in.
        if (status.getStatus() != null && AuthStateEnum.LOGIN.getValue() == status.getStatus()) {
            infoPanel.removeAll();
            infoPanel.add(loggedBox, BorderLayout.CENTER);
            updateUserInfo(status);
            // The popup is rebuilt from the new status so its organization section matches the
            // account that just logged in.
            buildUserInfoPopupPanel(status);
        } else {
            infoPanel.removeAll();
            // not logged in, fall back to the default tab
            switchChatPanel(getPanelBySessionTab(getDefaultSessionTab()));
        }
        infoPanel.revalidate();
        infoPanel.repaint();
        log.info("end to change status in main panel");
        // The profile page reloads after every login-state change, whichever branch ran.
        reloadProfiler();
        log.info("end to reload profile in main panel");
    }

    /**
     * Clicking the label starts the login through UserAuthService, passing the project and the
     * label itself.
     */
    private void setupNotLoggedInToolbar() {
        loginBtn = new JLabel(CosyBundle.message("main.toolbar.btn.login"));
        loginBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        loginBtn.setFont(loginBtn.getFont().deriveFont(14f));
        loginBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                UserAuthService.getInstance().login(project, loginBtn);
            }
        });
    }

    /**
     * Builds the logged-in header row: new-chat icon, 12-pixel strut, a blank label whose right
     * border draws a vertical line, another 12-pixel strut, then the avatar and arrow. The popup
     * content is built first from the cached status.
     */
    private void setupLoggedInToolbar() {
        buildUserInfoPopupPanel(getAuthStatusFromCache());
        loggedBox = Box.createHorizontalBox();
        createNewChatBtn = new JLabel(QoderIcons.NewIcon);
        createNewChatBtn.setBackground(ColorUtil.getToolWindowBackgroundColor());
        setCreateNewChatBtnToolTip(currentChatPanel);
        createNewChatBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        createNewChatBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The new-chat point sits 10 pixels below the button's bottom-left corner on
                // screen; a button at (500, 30) that is 20 pixels tall gives (500, 60).
                createNewChat(new Point(createNewChatBtn.getLocationOnScreen().x,
                        createNewChatBtn.getLocationOnScreen().y + createNewChatBtn.getHeight() + 10));
            }
        });
        userInfoPanel = new JPanel();
        userInfoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 0));
        userInfoPanel.setOpaque(false);
        // The label re-reads hideUserName each time layout asks for its preferred size, so
        // checkMainPanelSize only has to revalidate for the name to hide or reappear while the
        // icon stays.
        userAvatarLabel = new JLabel() {
            @Override
            public Dimension getPreferredSize() {
                if (hideUserName) {
                    userAvatarLabel.setText(null);
                } else {
                    userAvatarLabel.setText(userName);
                }
                return super.getPreferredSize();
            }
        };

        setAvatarAndName(getAuthStatusFromCache());
        userAvatarLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The arrow label is fixed at 40 pixels, the same as HEADER_HEIGHT, so the click target
        // spans the header.
        popupIconLabel = new FixedHeightLabel(QoderIcons.ArrowdownIcon, 40);
        userInfoPanel.add(userAvatarLabel);
        userInfoPanel.add(popupIconLabel);
        // Both the avatar and the arrow open the same popup.
        addUserInfoPopupEvent(userAvatarLabel);
        addUserInfoPopupEvent(popupIconLabel);
        userInfoPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JLabel sepLabel = new JLabel(" ");
        sepLabel.setBorder(
                JBUI.Borders.customLine(ColorUtil.getEditorBackgroundColor(), 0, 0, 0, 1));

        loggedBox.add(createNewChatBtn);
        loggedBox.add(Box.createHorizontalStrut(12));
        loggedBox.add(sepLabel);
        loggedBox.add(Box.createHorizontalStrut(12));
        loggedBox.add(userInfoPanel);
    }

    /**
     * Never returns null: when nothing is cached it returns AuthStatus.NOT_LOGIN.
     */
    public static AuthStatus getAuthStatusFromCache() {
        AuthStatus authStatus = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        return null == authStatus ? AuthStatus.NOT_LOGIN : authStatus;
    }

    /**
     * Blanks the browser, lets the current panel create its new task at the given screen point,
     * then reports telemetry and moves to a new request id; the bus handler and the header icon
     * both come here.
     */
    private void createNewChat(Point location) {
        clearBrowserContent();
        currentChatPanel.createNewTask(this, location);
        reportAndUpdateRequestId();
    }

    /**
     * Loads an empty page painted in the tool window background rather than unloading, so the
     * browser area keeps the theme colour; it does nothing if the browser was never created.
     */
    public void clearBrowserContent() {
        if (null != jbCefBrowser) {
            jbCefBrowser.loadHTML("<html><body style='background-color: " + getBackgroundColorHex()
                    + ";'></body></html>");
        }
    }

    /**
     * Formats the background as lowercase "#rrggbb"; for example, RGB (43, 43, 43) gives
     * "#2b2b2b". Any exception falls back to "#ffffff".
     */
    private String getBackgroundColorHex() {
        try {
            Color bgColor = ColorUtil.getToolWindowBackgroundColor();
            return String.format("#%02x%02x%02x",
                    bgColor.getRed(),
                    bgColor.getGreen(),
                    bgColor.getBlue());
        } catch (Exception e) {
            log.warn("getBackgroundColorHex failed");
        }
        // use default direct
        return "#ffffff";
    }

    /**
     * The telemetry call reads the current request id for sessionType before
     * ChatSessionUtil.updateRequestId is called for that type, so the event carries the id that
     * was in use. The session id comes from the current panel's chat context after the new task
     * was created.
     */
    private void reportAndUpdateRequestId() {
        String sessionId =
                currentChatPanel.getInitInput().getChatContext().getSessionId();
        TelemetryService.getInstance().telemetrySessionId(project, TrackEventTypeEnum.CHAT_NEW_SESSION_CLICK,
                ChatSessionUtil.getRequestId(sessionType), sessionId, SessionTypeEnum.getByType(sessionType).getTelemetryType());
        ChatSessionUtil.updateRequestId(sessionType);
    }

    /**
     * Same as createNewChat but without blanking the browser or passing a screen point.
     */
    public void createNewChatDirectly() {
        currentChatPanel.createNewTaskDirectly(this);
        reportAndUpdateRequestId();
    }

    /**
     * A null status is looked up cache-first, and if it is still null the label is left as it is.
     * A blank name becomes "Anonymous", and names over 20 characters are cut to 20 plus "...", so
     * a 25-character name shows as 23 characters.
     */
    private void setAvatarAndName(AuthStatus status) {
        if (status == null) {
            status = LoginUtil.getAuthStatusCacheFirst(project);
        }
        if (status == null) {
            return;
        }
        String userName = status.getName();
        if (StringUtils.isBlank(userName)) {
            userName = "Anonymous";
        }

        if (userName.length() > 20) {
            userName = userName.substring(0, 20) + "...";
        }
        // Stored so the avatar label's getPreferredSize can restore the text after it has been
        // hidden.
        this.userName = userName;
        userAvatarLabel.setText(userName);
        Icon icon = LoginUtil.getProfilerIcon(project, status);
        userAvatarLabel.setIcon(icon);
    }

    /**
     * Each click refreshes the organization list, closes any visible popup and builds a new one
     * from the current popupPanel. The popup's right edge lines up with userInfoPanel's right edge
     * just below it: a panel at x=800 that is 150 wide with a 200-wide popup places it at x=750.
     */
    private void addUserInfoPopupEvent(JComponent component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                profilerDisplayItemPanel.refreshOrganizations();
                if (userInfoPopup != null && userInfoPopup.isVisible()) {
                    userInfoPopup.cancel();
                }
                userInfoPopup = JBPopupFactory.getInstance()
                        .createComponentPopupBuilder(popupPanel, null)
                        .setFocusable(true)
                        .setRequestFocus(true)
                        .setResizable(false)
                        .setCancelOnClickOutside(true)
                        .createPopup();
                Point point = userInfoPanel.getLocationOnScreen();
                Dimension size = userInfoPopup.getContent().getPreferredSize();
                userInfoPopup.showInScreenCoordinates(userInfoPanel, new Point(point.x + userInfoPanel.getWidth() - size.width, point.y + userInfoPanel.getHeight()));
            }
        });
    }

    /**
     * Entries are added in this order: profile, plugin settings, logout, then, for a logged-in
     * status only, a divider and the organization panel. A visible popup is cancelled at the end
     * because it still shows the previous content.
     */
    private void buildUserInfoPopupPanel(AuthStatus authStatus) {
        popupPanel = new JPanel();
        popupPanel.setLayout(new VerticalFlowLayout(0, 0));
        popupPanel.setBorder(JBUI.Borders.empty(8));
        popupPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        displayProfileEntry(authStatus);
        displayPluginSettingEntry();
        // The third JLabel argument is the horizontal alignment, and 10 is SwingConstants.LEADING.
        JLabel logoutPopupLabel = new JLabel(CosyBundle.message("settings.login.panel.btn.logout"), QoderIcons.LogoutGreyIcon, 10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // should fix a width
                size.width = LOGOUT_POPUP_LABEL_FIX_WIDTH;
                return size;
            }
        };
        logoutPopupLabel.setFont(logoutPopupLabel.getFont().deriveFont(14f));
        logoutPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        logoutPopupLabel.setForeground(ColorUtil.getTextForegroundColor());
        logoutPopupLabel.setBorder(JBUI.Borders.empty(6, 4, 6, 0));
        logoutPopupLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        logoutPopupLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (userInfoPopup != null && userInfoPopup.isVisible()) {
                    userInfoPopup.cancel();
                }
                if (null != currentChatPanel) {
                    currentChatPanel.stopSessionChat();
                }
                ActionManager actionManager = ActionManager.getInstance();
                AnAction action = actionManager.getAction(ActionUtil.getActionId("CosyAuthLogoutAction"));
                DataContext dataContext = DataManager.getInstance().getDataContext(mainPanel);
                DataContext simpleCtx = SimpleDataContext.getSimpleContext(CommonDataKeys.PROJECT.getName(), project, dataContext);
                com.intellij.openapi.actionSystem.ex.ActionUtil.invokeAction(action, simpleCtx, "popup", null, null);
            }

            // Hover uses the popup-menu selection colours and closes the organization panel's own
            // popup, so two popups are not open together.
            @Override
            public void mouseEntered(MouseEvent e) {
                logoutPopupLabel.setOpaque(true);
                logoutPopupLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                logoutPopupLabel.setForeground(ColorUtil.getPopupMenuSelectionForeground());
                profilerDisplayItemPanel.cancelPopup();
                logoutPopupLabel.invalidate();
                logoutPopupLabel.repaint();
            }

            // On exit the foreground goes to the label colour rather than the text colour set when
            // the label was built.
            @Override
            public void mouseExited(MouseEvent e) {
                logoutPopupLabel.setOpaque(false);
                logoutPopupLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                logoutPopupLabel.setForeground(ColorUtil.getLabelForegroundColor());
                logoutPopupLabel.invalidate();
                logoutPopupLabel.repaint();
            }
        });
        popupPanel.add(logoutPopupLabel);
        displayUserIdentity(authStatus);
        if (userInfoPopup != null && userInfoPopup.isVisible()) {
            userInfoPopup.cancel();
        }
    }

    /**
     * Opens the ordinary profile page, with no memory id and not the MCP list, after closing the
     * popup; mouseExited is called by hand to reset the hover colours because the label leaves the
     * screen with the popup.
     */
    private void displayProfileEntry(AuthStatus authStatus) {
        JLabel profileLabel = new JLabel(CosyBundle.message("settings.login.panel.btn.profile"), QoderIcons.smileIcon, 10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // should fix a width
                size.width = LOGOUT_POPUP_LABEL_FIX_WIDTH;
                return size;
            }
        };
        profileLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        profileLabel.setForeground(ColorUtil.getTextForegroundColor());
        profileLabel.setFont(profileLabel.getFont().deriveFont(14f));
        profileLabel.setBorder(JBUI.Borders.empty(6, 4, 6, 0));
        profileLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        profileLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (userInfoPopup != null && userInfoPopup.isVisible()) {
                    userInfoPopup.cancel();
                }
                openProfilePage(null, false);
                mouseExited(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                profileLabel.setOpaque(true);
                profileLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                profileLabel.setForeground(ColorUtil.getPopupMenuSelectionForeground());
                profilerDisplayItemPanel.cancelPopup();
                profileLabel.invalidate();
                profileLabel.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                profileLabel.setOpaque(false);
                profileLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                profileLabel.setForeground(ColorUtil.getLabelForegroundColor());
                profileLabel.invalidate();
                profileLabel.repaint();
            }
        });
        popupPanel.add(profileLabel);
    }

    /**
     * This row is 132 pixels wide, wider than the others. The settings dialog is queued with
     * invokeLater, so the popup is cancelled in the current event before the dialog opens.
     */
    private void displayPluginSettingEntry() {
        JLabel pluginSettingLabel = new JLabel(CosyBundle.message("settings.login.panel.btn.plugin"), QoderIcons.Plugin20GreyIcon, 10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // should fix a width
                size.width = 132;
                return size;
            }
        };
        pluginSettingLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        pluginSettingLabel.setForeground(ColorUtil.getTextForegroundColor());
        pluginSettingLabel.setFont(pluginSettingLabel.getFont().deriveFont(14f));
        pluginSettingLabel.setBorder(JBUI.Borders.empty(6, 4, 6, 0));
        pluginSettingLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pluginSettingLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SwingUtilities.invokeLater(() -> {
                    ShowSettingsUtil.getInstance().showSettingsDialog(project, CosyConfigurable.class);
                });
                userInfoPopup.cancel();
                mouseExited(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                pluginSettingLabel.setOpaque(true);
                pluginSettingLabel.setBackground(ColorUtil.getPopupMenuSelectionBackground());
                pluginSettingLabel.setForeground(ColorUtil.getPopupMenuSelectionForeground());
                pluginSettingLabel.invalidate();
                pluginSettingLabel.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                pluginSettingLabel.setOpaque(false);
                pluginSettingLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
                pluginSettingLabel.setForeground(ColorUtil.getLabelForegroundColor());
                pluginSettingLabel.invalidate();
                pluginSettingLabel.repaint();
            }
        });
        popupPanel.add(pluginSettingLabel);
    }

    /**
     * Bus handler that opens the profile page on a specific memory record.
     */
    private void openMemoryRecordPage(String memoryId) {
        openProfilePage(memoryId, false);
    }

    /**
     * Bus handler that opens the profile page in its MCP list view.
     */
    private void openMcpTool() {
        openProfilePage(null, true);
    }

    /**
     * If the checkCosy call fails, a warning is queued on the application thread and nothing
     * opens. If the browser is still null after initProfilePage, because the URL was blank or JCEF
     * is missing and the URL went to the system browser, the content area is left unchanged.
     */
    private void openProfilePage(String memoryId, boolean openMcpView) {
        // check cosy status before open view
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            ApplicationManager.getApplication()
                    .invokeLater(() -> NotificationFactory.showWarnNotification(project, I18NConstant.COSY_RESTARTING));
            return;
        }
        initProfilePage(memoryId, openMcpView);
        if (jbCefBrowser == null) {
            return;
        }
        contentPanel.removeAll();
        contentPanel.add(jbCefBrowser.getComponent(), BorderLayout.CENTER);

        // Every tab of the active layout gets a blank 2-pixel bottom border, so none looks
        // selected while the page is shown.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            ((TabLabel) aiDeveloperTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
            ((TabLabel) chatTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
        } else {
            ((TabLabel) aiAssistantTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
        }

        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * A blank URL shows an error toast anchored at the avatar label. Without JCEF the URL opens in
     * the system browser; otherwise the browser is created once and the URL is loaded through
     * ThreadUtil.invokeLater.
     */
    private void initProfilePage(String memoryId, boolean openMcpView) {
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }
        String url = getProfilerUrl(memoryId, openMcpView);
        log.debug("url is " + url);
        if (StringUtils.isBlank(url)) {
            NotificationFactory.showToast(userAvatarLabel, MessageType.ERROR, CosyBundle.message("profile.get.url.error"));
            return;
        }
        if (!JBCefApp.isSupported()) {
            BrowserUtil.browse(url);
            return;
        }
        if (jbCefBrowser == null) {
            jbCefBrowser = createJBCefBrowser();
        }
        ThreadUtil.invokeLater(() -> jbCefBrowser.loadURL(url));
    }

    /**
     * The browser gets a message router whose handler receives the project and this window, so
     * messages from the page are handled by CefMessageRouterHandler.
     */
    private JBCefBrowser createJBCefBrowser() {
        JBCefBrowser jbCefBrowser = JCefUtil.getJBCefBrowser(project);
        addJcefHandler(jbCefBrowser);
        return jbCefBrowser;
    }

    private void addJcefHandler(JBCefBrowser jcefBrowser) {
        jcefBrowser.getJBCefClient()
                .getCefClient()
                .addMessageRouter(CefMessageRouter.create(new CefMessageRouterHandler(project, this)));
    }


    /**
     * Asks the language service for the page URL built from the theme parameters; the result can
     * be blank, and callers check for that.
     */
    private String getProfilerUrl(String memoryId, boolean openMcpView) {
        GetProfileUrlParams getProfileUrlParams = getGetProfileUrlParams(memoryId, openMcpView);
        log.debug("getProfileUrlParams is " + getProfileUrlParams);
        return Cosy.INSTANCE.getLanguageService(project).getProfileUrl(getProfileUrlParams);
    }

    /**
     * Turns the current theme colours into six-digit lowercase hex without a leading "#" and drops
     * alpha; for example, RGB (60, 63, 65) becomes "3c3f41". Several fields share one source, such
     * as input, active background and divider, which all use the editor background. The method is
     * static, so updateUiTexts can also call it.
     */
    public static GetProfileUrlParams getGetProfileUrlParams(String memoryId, boolean openMcpView) {
        Color textColor = ColorUtil.getTextForegroundColor();
        Color auxiliaryColor = ColorUtil.getAuxiliaryForegroundColor();
        Color backgroundColor = ColorUtil.getToolWindowBackgroundColor();
        Color cardBgColor = ColorUtil.getChatCardBackgroundColor();
        Color selectionBackgroundColor = ColorUtil.getItemSelectionBackground();
        Color activeBackgroundColor = ColorUtil.getEditorBackgroundColor();
        Color focusBorderColor = JBUI.CurrentTheme.Focus.focusColor();
        Color inputBgColor = ColorUtil.getEditorBackgroundColor();
        Color scrollbarBgColor = ColorUtil.getToolWindowBackgroundColor();
        Color scrollbarThumbBgColor = ColorUtil.getScrollbarThumbBgColor();
        Color textLinkColor = ColorUtil.getLinkForegroundColor();
        Color widgetBorderColor = ColorUtil.getPopupBorderColor();
        Color widgetShadowColor = ColorUtil.getPopupTranslucentbackgroudColor();
        Color dividerColor = ColorUtil.getEditorBackgroundColor();
        Color tabColor = ColorUtil.getTextForegroundColor();
        Color themeColor = ColorUtil.getTabbedUnderlineColor();
        Color buttonBg = ColorUtil.getItemSelectionBackground();
        Color buttonTextColor = ColorUtil.getItemSelectionForeground();
        Color buttonHoverColor = ColorUtil.getItemSelectionBackground();
        Color editorBackgroundColor = ColorUtil.getToolWindowBackgroundColor();
        Color popupBgColor = ColorUtil.getPopupBackgroudColor();
        Color popupBorderColor = ColorUtil.getPopupBorderColor();
        Color tooltipBgColor = ColorUtil.getTooltipBackgroudColor();
        Color tooltipBorderColor = ColorUtil.getTooltipBorderColor();
        Color tooltipFontColor = ColorUtil.getTooltipFontColor();

        String textColorStr = String.format("%02x%02x%02x", textColor.getRed(), textColor.getGreen(),
                textColor.getBlue());
        String auxiliaryColorStr = String.format("%02x%02x%02x", auxiliaryColor.getRed(), auxiliaryColor.getGreen(),
                auxiliaryColor.getBlue());
        String cardBackgroundColorStr = String.format("%02x%02x%02x", cardBgColor.getRed(), cardBgColor.getGreen(),
                cardBgColor.getBlue());
        String backgroundColorStr = String.format("%02x%02x%02x", backgroundColor.getRed(), backgroundColor.getGreen(),
                backgroundColor.getBlue());
        String selectionBackgroundColorStr = String.format("%02x%02x%02x", selectionBackgroundColor.getRed(),
                selectionBackgroundColor.getGreen(), selectionBackgroundColor.getBlue());
        String activeBackgroundColorStr = String.format("%02x%02x%02x", activeBackgroundColor.getRed(),
                activeBackgroundColor.getGreen(), activeBackgroundColor.getBlue());
        String focusBorderColorStr = String.format("%02x%02x%02x", focusBorderColor.getRed(), focusBorderColor.getGreen(),
                focusBorderColor.getBlue());
        String inputBgColorStr = String.format("%02x%02x%02x", inputBgColor.getRed(), inputBgColor.getGreen(),
                inputBgColor.getBlue());
        String scrollbarBgColorStr = String.format("%02x%02x%02x", scrollbarBgColor.getRed(),
                scrollbarBgColor.getGreen(), scrollbarBgColor.getBlue());
        String scrollbarThumbBgColorStr = String.format("%02x%02x%02x", scrollbarThumbBgColor.getRed(),
                scrollbarThumbBgColor.getGreen(), scrollbarThumbBgColor.getBlue());
        String textLinkColorStr = String.format("%02x%02x%02x", textLinkColor.getRed(), textLinkColor.getGreen(),
                textLinkColor.getBlue());
        String widgetBorderColorStr = String.format("%02x%02x%02x", widgetBorderColor.getRed(),
                widgetBorderColor.getGreen(), widgetBorderColor.getBlue());
        String widgetShadowColorStr = String.format("%02x%02x%02x", widgetShadowColor.getRed(),
                widgetShadowColor.getGreen(), widgetShadowColor.getBlue());
        String dividerColorStr = String.format("%02x%02x%02x", dividerColor.getRed(), dividerColor.getGreen(),
                dividerColor.getBlue());
        String tabColorStr = String.format("%02x%02x%02x", tabColor.getRed(), tabColor.getGreen(), tabColor.getBlue());
        String themeColorStr = String.format("%02x%02x%02x", themeColor.getRed(), themeColor.getGreen(),
                themeColor.getBlue());
        String buttonBgStr = String.format("%02x%02x%02x", buttonBg.getRed(), buttonBg.getGreen(), buttonBg.getBlue());
        String buttonTextColorStr = String.format("%02x%02x%02x", buttonTextColor.getRed(), buttonTextColor.getGreen(),
                buttonTextColor.getBlue());
        String buttonHoverColorStr = String.format("%02x%02x%02x", buttonHoverColor.getRed(),
                buttonHoverColor.getGreen(), buttonHoverColor.getBlue());
        String editorBackgroundColorStr = String.format("%02x%02x%02x", editorBackgroundColor.getRed(),
                editorBackgroundColor.getGreen(), editorBackgroundColor.getBlue());
        String popupBgColorStr = String.format("%02x%02x%02x", popupBgColor.getRed(), popupBgColor.getGreen(),
                popupBgColor.getBlue());
        String popupBorderColorStr = String.format("%02x%02x%02x", popupBorderColor.getRed(),
                popupBorderColor.getGreen(), popupBorderColor.getBlue());
        String tooltipBgColorStr = String.format("%02x%02x%02x", tooltipBgColor.getRed(), tooltipBgColor.getGreen(),
                tooltipBgColor.getBlue());
        String tooltipBorderColorStr = String.format("%02x%02x%02x", tooltipBorderColor.getRed(),
                tooltipBorderColor.getGreen(), tooltipBorderColor.getBlue());
        String tooltipFontColorStr = String.format("%02x%02x%02x", tooltipFontColor.getRed(),
                tooltipFontColor.getGreen(), tooltipFontColor.getBlue());

        GetProfileUrlParams getProfileUrlParams = new GetProfileUrlParams();
        getProfileUrlParams.setFontColor(textColorStr);
        getProfileUrlParams.setFontColorGray(auxiliaryColorStr);
        getProfileUrlParams.setIdeType(IdeSeriesType.JETBRAINS.getName());
        getProfileUrlParams.setCardBg(cardBackgroundColorStr);
        getProfileUrlParams.setBg(backgroundColorStr);
        getProfileUrlParams.setActiveBg(activeBackgroundColorStr);
        getProfileUrlParams.setSelectBg(selectionBackgroundColorStr);
        getProfileUrlParams.setFocusBorder(focusBorderColorStr);
        getProfileUrlParams.setInputBg(inputBgColorStr);
        getProfileUrlParams.setScrollbarBg(scrollbarBgColorStr);
        getProfileUrlParams.setScrollbarThumbBg(scrollbarThumbBgColorStr);
        getProfileUrlParams.setTextLinkColor(textLinkColorStr);
        getProfileUrlParams.setWidgetBorder(widgetBorderColorStr);
        getProfileUrlParams.setWidgetShadow(widgetShadowColorStr);
        getProfileUrlParams.setDividerColor(dividerColorStr);
        getProfileUrlParams.setTabColor(tabColorStr);
        getProfileUrlParams.setThemeColor(themeColorStr);
        getProfileUrlParams.setButtonBg(buttonBgStr);
        getProfileUrlParams.setButtonTextColor(buttonTextColorStr);
        getProfileUrlParams.setButtonHoverColor(buttonHoverColorStr);
        getProfileUrlParams.setEditorBackground(editorBackgroundColorStr);
        // The memory id is set only when non-blank, and the MCP list flag only as "true" when
        // asked for, so the plain profile page leaves both unset.
        if (StringUtils.isNotBlank(memoryId)) {
            getProfileUrlParams.setMemoryId(memoryId);
        }
        if (openMcpView) {
            getProfileUrlParams.setMcpListView(Boolean.TRUE.toString());
        }
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        // When no settings state exists the default display language is used, and only the
        // language part is sent; a display language of "en" sends "en". The product falls back to
        // a fixed string when the build feature is absent.
        Locale locale = setting == null ? CosySetting.getDefaultDisplayLanguage() : new Locale(setting.getDisplayLanguage());
        getProfileUrlParams.setLocale(locale.getLanguage());
        getProfileUrlParams.setProduct(CosyConfig.getFeature(BuildFeature.PRODUCT.getKey(), "lingma"));

        getProfileUrlParams.setPopupBgColor(popupBgColorStr);
        getProfileUrlParams.setPopupBorderColor(popupBorderColorStr);
        getProfileUrlParams.setTooltipBgColor(tooltipBgColorStr);
        getProfileUrlParams.setTooltipBorderColor(tooltipBorderColorStr);
        getProfileUrlParams.setTooltipFontColor(tooltipFontColorStr);
        return getProfileUrlParams;
    }

    /**
     * A null status is fetched live. For a status that is not logged in nothing is added, so the
     * popup keeps only its three entries; otherwise a divider between two 7-pixel spaces is
     * followed by a new organization panel.
     */
    private void displayUserIdentity(AuthStatus status) {
        if (status == null) {
            status = LoginUtil.getAuthStatus(project);
        }
        if (status.getStatus() == null || AuthStateEnum.LOGIN.getValue() != status.getStatus()) {
            return;
        }
        popupPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        JSeparator divider = new JSeparator();
        divider.setMaximumSize(new Dimension(LOGOUT_POPUP_LABEL_FIX_WIDTH, 1));
        divider.setForeground(ColorUtil.getEditorBackgroundColor());
        popupPanel.add(divider);
        popupPanel.add(Box.createRigidArea(new Dimension(0, 7)));
        // The previous organization panel is released through Disposer before it is replaced, as
        // each rebuild creates a new one.
        if (profilerDisplayItemPanel != null) {
            // clear resources
            Disposer.dispose(profilerDisplayItemPanel);
        }
        profilerDisplayItemPanel = new ProfilerDisplayItemPanel(project, status);
        popupPanel.add(profilerDisplayItemPanel);
    }

    /**
     * Skips silently when JCEF is unsupported or the checkCosy call fails. Otherwise it creates
     * the browser if needed and loads the profile URL into it even though the browser may not be
     * on screen, so a later openProfilePage finds the page loaded; a blank URL loads an empty
     * address.
     */
    private void reloadProfiler() {
        if (!JBCefApp.isSupported()) {
            return;
        }
        // check cosy status before reload
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }
        String url = getProfilerUrl(null, false);
        log.info("reload profiler url:" + url);
        if (null == jbCefBrowser) {
            jbCefBrowser = createJBCefBrowser();
        }
        if (StringUtils.isNotBlank(url)) {
            jbCefBrowser.getCefBrowser().loadURL(url);
        } else {
            jbCefBrowser.getCefBrowser().loadURL("");
        }
    }

    /**
     * Refreshes name and icon, then revalidates because the new text can change the label's width.
     */
    private void updateUserInfo(AuthStatus status) {
        setAvatarAndName(status);
        userAvatarLabel.revalidate();
        userAvatarLabel.repaint();
    }

    /**
     * On hover the tab turns opaque and takes the underline colour, and non-current tabs also get
     * a 2-pixel underline; the current tab is the ChatSessionContext tab type or, when none is
     * set, the default tab. On exit non-current tabs get a blank 2-pixel bottom, which keeps the
     * height unchanged so the text does not shift.
     */
    private void setupTabColor(JLabel label, String tabName) {
        label.setBackground(ColorUtil.getTabbedBgColor());
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                label.setOpaque(true);
                label.setForeground(ColorUtil.getTabbedUnderlineColor());
                ChatSessionContext chatSessionContext = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
                String currentTab = null != chatSessionContext && null != chatSessionContext.getTabType() ?
                        chatSessionContext.getTabType() : getDefaultSessionTab();

                if (!tabName.equals(currentTab)) {
                    ((TabLabel) label).setExternBorder(JBUI.Borders.customLine(ColorUtil.getTabbedUnderlineColor(), 0, 0, 2, 0));
                }
                label.invalidate();
                label.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setOpaque(false);
                label.setForeground(null);
                ChatSessionContext chatSessionContext = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
                String currentTab = null != chatSessionContext && null != chatSessionContext.getTabType() ?
                        chatSessionContext.getTabType() : getDefaultSessionTab();

                if (!tabName.equals(currentTab)) {
                    ((TabLabel) label).setExternBorder(JBUI.Borders.emptyBottom(2));
                }
                label.invalidate();
                label.repaint();
            }
        });
    }

    /**
     * The login, auth-change and logout topics all lead to changeLoginState, which treats them the
     * same way.
     */
    private void notifyLoginAuth(AuthStatus status) {
        changeLoginState(status);
    }

    private void notifyChangeAuth(AuthStatus status) {
        changeLoginState(status);
    }

    private void notifyLogoutAuth(AuthStatus status) {
        changeLoginState(status);
    }

    /**
     * SEARCH_TAB shows the search content directly and leaves currentChatPanel, sessionType and
     * the session context unchanged; any other name, null included, goes through
     * getPanelBySessionTab and switchChatPanel.
     */
    private void changeTab(String tabName) {
        if (SEARCH_TAB.equals(tabName)) {
            contentPanel.removeAll();
            contentPanel.add(searchMainPanel.getContent(), BorderLayout.CENTER);
            contentPanel.revalidate();
            contentPanel.repaint();
            return;
        }
        switchChatPanel(getPanelBySessionTab(tabName));
    }

    /**
     * Plain data holder whose Lombok annotations generate both constructors, accessors, equals,
     * hashCode and toString.
     */
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    static class LoginPopupItem {
        private String label;
        private Icon icon;
        private String type;
        private String actionId;
    }

    /**
     * The tooltip text comes from the panel, so it changes with each switch; it has no effect
     * before createNewChatBtn exists.
     */
    private void setCreateNewChatBtnToolTip(BaseChatPanel panel) {
        if (createNewChatBtn != null) {
            createNewChatBtn.setToolTipText(panel.getNewChatText());
        }
    }

    /**
     * Runs from delayInit and on each language change. It rebuilds the whole toolbar, so the popup
     * texts are read from the bundle again and the cached login state is reapplied, relabels only
     * the tabs of the active layout, and pushes theme and locale parameters to the language
     * service through updateProfile when the service is present.
     */
    private void updateUiTexts() {
        // The tool window is looked up by Constants.PLUGIN_NAME; when it is absent the title
        // updates are skipped.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            toolWindow.setStripeTitle(CosyBundle.message("toolwindow.stripe.Code_Search"));
            toolWindow.setTitle(" ");
            toolWindow.setTitle("");
        }
        setupToolbar();
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            chatTabBtn.setText(CosyBundle.message("toolwindow.main.tab.title.chat"));
            aiDeveloperTabBtn.setText(CosyBundle.message("toolwindow.main.tab.title.aideveloper"));
        } else {
            aiAssistantTabBtn.setText(CosyBundle.message("toolwindow.main.tab.title.aiassistant"));
        }
        loginBtn.setText(CosyBundle.message("main.toolbar.btn.login"));
        setCreateNewChatBtnToolTip(currentChatPanel);
        if (Cosy.INSTANCE.getLanguageService(project) != null) {
            Cosy.INSTANCE.getLanguageService(project)
                    .updateProfile(getGetProfileUrlParams(null, false));
        }
    }

    /**
     * Besides reacting to every resize, it checks the size once right away so the first layout
     * already follows the width rules.
     */
    private void setupPanelResizable() {
        mainPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                checkMainPanelSize(e.getComponent());
            }
        });
        // try compute panel size once
        checkMainPanelSize(mainPanel);
    }

    /**
     * Example: a width of 400 hides the name (under 470) but keeps the 32-pixel VPC gap (350 or
     * more); a width of 300 hides the name and narrows the gap to 8. A null component shows the
     * name and keeps the default gap.
     */
    private void checkMainPanelSize(Component component) {
        if (component != null && component.getSize().width < MIN_TOOLWINDOW_WIDTH) {
            hideUserName = true;
        } else {
            hideUserName = false;
        }

        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            // use width in VPC version, use 350 as threshold
            if (component != null && component.getSize().width < 350) {
                tabMarginFilter1.setPreferredSize(new Dimension(TAB_MIN_MAX_MARGIN, tabMarginFilter1.getHeight()));
            } else {
                tabMarginFilter1.setPreferredSize(new Dimension(TAB_DEFAULT_MARGIN, tabMarginFilter1.getHeight()));
            }
            tabMarginFilter1.revalidate();
        }

        // re-validate tab first
        tabPanel.revalidate();
        tabPanel.repaint();
        // re-validate user information
        userInfoPanel.revalidate();
        userInfoPanel.repaint();
    }

    /**
     * Clears every tab's underline as the profile page does, shows the history panel, asks it to
     * fetch histories after it is added and sends a history-click telemetry event.
     */
    private void openChatHistory() {
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            ((TabLabel) chatTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
            ((TabLabel) aiDeveloperTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
        } else {
            ((TabLabel) aiAssistantTabBtn).setExternBorder(JBUI.Borders.emptyBottom(2));
        }
        contentPanel.removeAll();
        contentPanel.add(chatHistoryPanel, BorderLayout.CENTER);
        // load chat history
        chatHistoryPanel.fetchHistories();
        contentPanel.revalidate();
        contentPanel.repaint();
        TelemetryService.getInstance().telemetry(project, TrackEventTypeEnum.CHAT_HISTORY_CLICK, null, null);
    }

    /**
     * In VPC mode the chat tab is the default unless FEATURE_AI_CHAT_HIDE is listed; then the
     * developer tab is used if FEATURE_AI_DEVELOPER is listed, and the chat tab otherwise.
     * Example: both features listed gives AI_DEVELOPER_TAB. The cloud layout always uses
     * AI_ASSISTANT_TAB.
     */
    @NotNull
    public static String getDefaultSessionTab() {
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            if (!CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(), VpcFeature.FEATURE_AI_CHAT_HIDE.getFeature())) {
                return CHAT_TAB;
            }
            if (CosyConfig.containsFeature(BuildFeature.VPC_ENABLED_FEATURES.getKey(), VpcFeature.FEATURE_AI_DEVELOPER.getFeature())) {
                return AI_DEVELOPER_TAB;
            }
            return CHAT_TAB;
        }
        return AI_ASSISTANT_TAB;
    }

    /**
     * Follows the same mapping as getPanelBySessionTab but returns the session type: null becomes
     * the default tab, and SEARCH_TAB or any unknown name gives ASSISTANT.
     */
    public static SessionTypeEnum getBySessionTab(String sessionTab) {
        if (sessionTab == null) {
            sessionTab = getDefaultSessionTab();
        }
        if (CHAT_TAB.equals(sessionTab)) {
            return SessionTypeEnum.CHAT;
        }
        if (AI_DEVELOPER_TAB.equals(sessionTab)) {
            return SessionTypeEnum.DEVELOPER;
        }
        return SessionTypeEnum.ASSISTANT;
    }

    // Builds the component tree laid out in the form designer: the header (tabs, then login or
    // user info on the right) above the content area.
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        mainPanel = panel;
        panel.setLayout(new BorderLayout(0, 0));
        JPanel panel1 = new JPanel();
        headerPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        // The string constraints are the BorderLayout names, so the header is placed at the top of
        // mainPanel.
        panel.add(panel1, "North");
        JPanel panel2 = new JPanel();
        headerContentPanel = panel2;
        panel2.setLayout(new BorderLayout(0, 0));
        panel1.add(panel2, "Center");
        JPanel panel3 = new JPanel();
        tabPanel = panel3;
        panel3.setLayout(new BorderLayout(0, 0));
        panel2.add(panel3, "Center");
        JPanel panel4 = new JPanel();
        infoPanel = panel4;
        panel4.setLayout(new BorderLayout(0, 0));
        // infoPanel goes on the East side, keeping the login or user area at the right of the
        // header while the tabs fill the rest.
        panel2.add(panel4, "East");
        JPanel panel5 = new JPanel();
        contentPanel = panel5;
        panel5.setLayout(new BorderLayout(0, 0));
        // contentPanel fills the rest of mainPanel below the header; every view swap replaces its
        // single CENTER child.
        panel.add(panel5, "Center");
    }

    /**
     * Returns the root panel built by $$$setupUI$$$, the same one the mainPanel getter exposes.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}

/*
 * Builds the control row under a chat input, with a left panel of choosers and a send icon on the
 * right. The left panel's BorderLayout holds the model chooser in CENTER and, for assistant
 * sessions only, the mode chooser in WEST. For personal users a model-class chooser goes in EAST.
 * Project message-bus events for language change, login, logout and auth-state change decide which
 * chooser is shown, so the row reshapes itself after construction. At construction, a cached
 * logged-in status is applied at once if the language service exists. Otherwise the panel waits on
 * a background thread and then republishes that status on the bus.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.tordenix.intellij.cosy.ui.search.component.BackgroundPanel;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatModelChooser;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModeChooser;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModelClassChooser;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.CosyKeymapUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ChatInputOperationPanel extends BackgroundPanel {

    private static final Logger logger = Logger.getInstance(ChatInputOperationPanel.class);

    @Getter
    JLabel sendLabel;
    /**
     * Built in a field initializer, so it already exists when setupRightPanel adds the send label
     * to it.
     */
    JPanel rightPanel = new BackgroundPanel(ColorUtil.getEditorBackgroundColor(), new BorderLayout());
    JPanel leftPanel;

    ChatInputContext chatInputContext;
    @Getter
    ChatModelChooser modelChooser;
    @Getter
    ChatModeChooser modeChooser;
    AskInputPanel askInputPanel;

    // 项目消息总线订阅
    MessageBusConnection messageBusConnection;
    ChatModelClassChooser modelClassChooser; // 当前登录用户对应的模型分级选择器

    public ChatInputOperationPanel(ChatInputContext chatInputContext, AskInputPanel askInputPanel) {
        super(ColorUtil.getEditorBackgroundColor(), new BorderLayout());
        this.chatInputContext = chatInputContext;
        this.askInputPanel = askInputPanel;
        // Overriding setBackground pins the panel to the editor background, whatever colour
        // foreachChildComponent or anything else later pushes into it.
        this.leftPanel = new JPanel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        // The model-class chooser is created lazily by onLogin or configModelClassChooserFromLsp
        // and set back to null when removed; its null state is what both methods use to avoid
        // adding it twice.
        this.modelClassChooser = null;
        // Both fields must be assigned before this call: setupLeftPanel may reach onLogin, which
        // reads askInputPanel, leftPanel and modelChooser.
        setupLeftPanel();
        setupRightPanel();

        SwingUtil.foreachChildComponent(this, component -> component.setBackground(ColorUtil.getEditorBackgroundColor()));

        setBorder(JBUI.Borders.emptyTop(0));
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);

        // Without a project no bus subscriptions are made, so the panel keeps the chooser layout
        // it had at construction.
        if (null != chatInputContext && null != chatInputContext.getProject()) {
            this.messageBusConnection = chatInputContext.getProject().getMessageBus().connect();

            // 订阅：Language 语言变更
            this.messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);

            // 订阅：登录/注销
            this.messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
            this.messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);

            // 登录态更新
            this.messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        }
    }

    /**
     * 收到登录态变更时，已登录按登录处理，否则按注销处理
     *
     * @param authStatus 登录态，可能为空
     */
    private void onAuthStatusChange(AuthStatus authStatus) {
        // Only a non-null status equal to the LOGIN value counts as logged in; a null status, or a
        // null or other state, is routed to onLogout.
        if (authStatus != null && authStatus.getStatus() != null && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            onLogin(authStatus);
        } else {
            onLogout(authStatus);
        }
    }

    /**
     * - 个人版用户
     * -- 新增模型分级选择器并显示，隐藏模型选择器
     * - 未启用 Qoder 且非个人版用户
     * -- 删除左侧面板东侧可能存在的选择器
     * -- 有组织时显示模型选择器
     *
     * @param authStatus authStatus
     */
    private synchronized void onLogin(AuthStatus authStatus) {
        // For a personal user the class chooser is built once with a single "auto" entry and put
        // in EAST. Later logins just reuse it, show it and hide the plain model chooser.
        if (authStatus != null && this.isPersonalUser(authStatus)) {
            if (this.modelClassChooser == null) {
                List<ChatModelClassResult> autoModelList = Collections.singletonList(ChatModelClassChooser.buildAutoModelClassResult());
                this.modelClassChooser = new ChatModelClassChooser(askInputPanel.getProject(), askInputPanel, autoModelList);
                leftPanel.add(modelClassChooser.getBaseComponent(), BorderLayout.EAST);
            }
            this.modelClassChooser.getBaseComponent().setVisible(true);
            this.modelChooser.getBaseComponent().setVisible(false);
        } else if (!CosyConfig.isQoderEnabled() && authStatus != null && !isPersonalUser(authStatus)) {
            if (this.modelClassChooser != null) {
                this.leftPanel.remove(this.modelClassChooser.getBaseComponent());
                this.modelClassChooser.dispose();
                this.modelClassChooser = null;
            } else {
                // With no class chooser of our own, BorderLayout.getLayoutComponent reports
                // whatever else occupies EAST, so that slot is emptied either way.
                Component eastComponent = ((BorderLayout) leftPanel.getLayout()).getLayoutComponent(BorderLayout.EAST);
                if (eastComponent != null) {
                    this.leftPanel.remove(eastComponent);
                }
            }

            // The model chooser shows only when the org id has text. For example, null, "" or "  "
            // all hide it.
            boolean shouldShowModelChooser = StringUtils.isNotBlank(authStatus.getOrgId());
            this.modelChooser.getBaseComponent().setVisible(shouldShowModelChooser);
        }
    }


    /**
     * 根据 Language Server 查询到的模型分级增加分级模型选择器
     *
     * @param languageService languageService
     */
    private synchronized void configModelClassChooserFromLsp(LanguageWebSocketService languageService) {
        // Reads the application-wide cached auth status, not the one carried by a bus event.
        AuthStatus authStatus = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        // 非个人用户跳过处理，即只处理个人用户情况（含注销）
        if (authStatus != null && !this.isPersonalUser(authStatus)) {
            return;
        }

        // 已经生成了分级模型选择器，直接跳过并返回
        if (this.modelClassChooser != null) {
            return;
        }

        // The classes come from the language service for this panel's session type. A null or
        // empty result leaves EAST empty and the field null.
        List<ChatModelClassResult> modelClasses = languageService.queryModelClasses(askInputPanel.getSessionType());
        if (CollectionUtils.isNotEmpty(modelClasses) && null == this.modelClassChooser) {
            this.modelClassChooser = new ChatModelClassChooser(askInputPanel.getProject(), askInputPanel, modelClasses);
            leftPanel.add(modelClassChooser.getBaseComponent(), BorderLayout.EAST);
        }
    }

    // 已登录的个人标准版/专业版用户
    private boolean isPersonalUser(AuthStatus authStatus) {
        // Callers check authStatus for null first. Personal means logged in and of the standard or
        // professional personal user type.
        return authStatus.isLoggedIn()
                && (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(authStatus.getUserType())
                || AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(authStatus.getUserType()));
    }

    /**
     * The status argument is not read. Logout always clears the class chooser field and hides the
     * model chooser, whatever the status held.
     */
    private void onLogout(AuthStatus status) {
        if (null != leftPanel && null != modelClassChooser) {
            this.leftPanel.remove(modelClassChooser.getBaseComponent());
            // Revalidate and repaint are needed after removing a component, or the old layout
            // stays on screen.
            this.leftPanel.revalidate();
            this.leftPanel.repaint();
            this.modelClassChooser = null;
        }

        if (null != leftPanel && null != modelChooser) {
            this.modelChooser.getBaseComponent().setVisible(false);
            this.leftPanel.revalidate();
            this.leftPanel.repaint();
        }
    }

    /**
     * Runs on a language change. The tooltip is rebuilt from the bundle, and the mode chooser is
     * told to refresh its own texts.
     */
    private void updateUiTexts() {
        // sendLabel
        this.sendLabel.setToolTipText(getShortcutLabelText());

        // modeChooser
        if (null != this.modeChooser) {
            this.modeChooser.onRefreshMode();
        }

        // New texts can change component widths, so the whole row is laid out again.
        revalidate();
        repaint();
    }

    /**
     * Builds a tooltip of the form "<new-line tip> <Shift+Enter text> / <send tip> <Enter text>".
     * Both key texts come from the keymap utility, so they follow the platform's shortcut
     * notation.
     */
    private String getShortcutLabelText() {
        int modifiers = KeyEvent.SHIFT_DOWN_MASK;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers);
        String cmdReturnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);

        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        String returnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);

        return String.format("%s %s / %s %s", CosyBundle.message("chat.input.new.line.shortcut.tips"), cmdReturnKey, CosyBundle.message("chat.input.send.shortcut.tips"), returnKey);
    }

    /**
     * Creates sendLabel, so it must run before updateUiTexts, addSendListener, isSendEnabled or
     * setSendEnabled, which all dereference it.
     */
    public void setupRightPanel() {
        sendLabel = new JLabel(LingmaIcons.SendActiveIcon);
        sendLabel.setDisabledIcon(LingmaIcons.SendDisabledIcon);
        sendLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        sendLabel.setToolTipText(getShortcutLabelText());
        rightPanel.add(sendLabel, BorderLayout.CENTER);
        add(rightPanel, BorderLayout.EAST);
    }

    public void setupLeftPanel() {
        // The 12 px horizontal gap separates the WEST, CENTER and EAST choosers.
        leftPanel.setLayout(new BorderLayout(12, 0));

        this.modelChooser = new ChatModelChooser(chatInputContext.getProject(), chatInputContext.getSessionType());
        // Hidden until a login decides whether the user's org allows it.
        modelChooser.getBaseComponent().setVisible(false);
        leftPanel.add(modelChooser.getBaseComponent(), BorderLayout.CENTER);

        //当前只有assistant 有修改模式功能
        if (SessionTypeEnum.ASSISTANT.getType().equals(chatInputContext.getSessionType())) {
            this.modeChooser = new ChatModeChooser(chatInputContext.getProject(), askInputPanel);
            leftPanel.add(modeChooser.getBaseComponent(), BorderLayout.WEST);
        }

        // 已登录时初始化选择器
        initWhenLogin();

        // Added only after initWhenLogin, so the panel enters the hierarchy with any login layout
        // already applied.
        add(leftPanel, BorderLayout.WEST);
    }

    private void initWhenLogin() {
        AuthStatus authStatus = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        // When not logged in nothing is prepared here; a later login event will set the choosers
        // up.
        if (null == authStatus || authStatus.getStatus() != AuthStateEnum.LOGIN.getValue()) {
            return;
        }
        // A non-null language service is taken to mean the language server is ready.
        boolean lspReady = null != Cosy.INSTANCE.getLanguageService(askInputPanel.getProject());
        if (!lspReady) {
            // Waiting happens off the calling thread. Once Cosy is ready, the captured status is
            // republished on the project bus instead of calling onLogin directly, so every
            // subscriber to auth changes handles it. The disposal check keeps a closed project's
            // bus from being used.
            ThreadUtil.execute(() -> {
                boolean cosyReady = Cosy.INSTANCE.checkAndWaitCosyState(null, askInputPanel.getProject());
                if (cosyReady) {
                    // lsp就绪
                    Project project = askInputPanel.getProject();
                    if (!project.isDisposed()) {
                        AuthStateChangeNotifier authStateChangeNotifier = project.getMessageBus().syncPublisher(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION);
                        authStateChangeNotifier.notifyChangeAuth(authStatus);
                    }
                }

            });
        } else {
            onLogin(authStatus);
        }
    }

    public void addSendListener(Consumer<MouseEvent> listener) {
        // Each call adds one more listener. A click passes the event on, and hover swaps the label
        // background between the hover and editor colours.
        this.sendLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                listener.accept(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                sendLabel.setBackground(ColorUtil.getButtonHoverBackgroundColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                sendLabel.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        });
    }


    public boolean isSendEnabled() {
        return this.sendLabel.isEnabled();
    }

    /**
     * The hand cursor appears only while sending is possible, matching the enabled or disabled
     * icon.
     */
    public void setSendEnabled(boolean sendEnabled) {
        this.sendLabel.setEnabled(sendEnabled);
        this.sendLabel.setCursor(sendEnabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

}

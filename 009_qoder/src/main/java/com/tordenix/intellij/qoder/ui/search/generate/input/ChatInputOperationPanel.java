/*
 * Builds the toolbar under the chat input: a left area with mode, model and model-class choosers,
 * and a right area with context-usage, prompt-optimize and send controls. The constructor builds
 * the left side, then the right, forces the editor background on every child and hides the model
 * chooser. It then subscribes to project message-bus topics for language, login, logout,
 * auth-state and answering-state changes. A login adds a model-class chooser when none is shown
 * and the language service returns classes; logout and non-login states remove it. Callers attach
 * the send action with addSendListener and toggle it with setSendEnabled.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.component.BackgroundPanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatModelChooser;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModeChooser;
import com.tordenix.intellij.qoder.ui.search.component.chat.chooser.ChatModelClassChooser;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyKeymapUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.tordenix.intellij.cosy.ui.components.ContextUsageComponent;
import com.tordenix.intellij.cosy.ui.components.PromptOptimizeComponent;
import com.tordenix.intellij.cosy.ui.search.topic.AnsweringStateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

public class ChatInputOperationPanel extends BackgroundPanel {
    private static final Logger logger = Logger.getInstance(ChatInputOperationPanel.class);

    @Getter
    JLabel sendLabel;

    /**
     * Created during field initialization, before the constructor body runs, so setupRightPanel
     * can fill it; that method also replaces its BorderLayout with a horizontal BoxLayout.
     */
    JPanel rightPanel = new BackgroundPanel(ColorUtil.getEditorBackgroundColor(), new BorderLayout());

    JPanel leftPanel;

    ChatInputContext chatInputContext;

    @Getter
    ChatModelChooser modelChooser;

    @Getter
    ChatModeChooser modeChooser;

    AskInputPanel askInputPanel;

    /**
     * Stays null when the context or its project is null, and in that case no topic is subscribed.
     */
    MessageBusConnection messageBusConnection;


    /**
     * Non-null while a model-class chooser sits in the left panel's east slot; onLogin and
     * onLogout use it to tell whether one is shown.
     */
    ChatModelClassChooser modelClassChooser;

    @Getter
    private ContextUsageComponent contextUsageComponent;

    @Getter
    private PromptOptimizeComponent promptOptimizeComponent;


    public ChatInputOperationPanel(ChatInputContext chatInputContext, AskInputPanel askInputPanel) {
        super(ColorUtil.getEditorBackgroundColor(), new BorderLayout());
        this.chatInputContext = chatInputContext;
        this.askInputPanel = askInputPanel;
        // The override ignores its argument and always applies the editor background, so later
        // background updates from parents cannot recolor this panel.
        leftPanel = new JPanel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        // The left side is built first because setupLeftPanel creates modelChooser, which the
        // constructor hides below; the background sweep then reaches children from both setups.
        setupLeftPanel();
        setupRightPanel();
        SwingUtil.foreachChildComponent(this, component -> component.setBackground(ColorUtil.getEditorBackgroundColor()));
        setBorder(JBUI.Borders.emptyTop(0));
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);
        // 暂时去除模型选择
        modelChooser.getBaseComponent().setVisible(false);
        modelClassChooser = null;
        // 更新LLM Chooser
        if (null != chatInputContext && null != chatInputContext.getProject()) {
            // 更新国际化文本
            messageBusConnection = chatInputContext.getProject().getMessageBus().connect();
            messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
            // Qoder认证相关的展示
            messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION,
                    this::onLogin);
            messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION,
                    this::onLogout);
            messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION,
                    this::onAuthStatusChange);
            // The cast selects AnsweringStateNotifier as the listener type for the method
            // reference.
            messageBusConnection.subscribe(AnsweringStateNotifier.ANSWERING_STATE_NOTIFICATION,
                    (AnsweringStateNotifier) this::onAnswerStateChange);
        }
    }

    /**
     * Only a non-null status whose code equals the LOGIN value counts as a login; a null status, a
     * null code or any other code goes to onLogout, which ignores its argument.
     */
    private void onAuthStatusChange(AuthStatus authStatus) {
        if (authStatus != null && authStatus.getStatus() != null && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            onLogin(authStatus);
        } else {
            onLogout(authStatus);
        }

    }

    /**
     * Synchronized so that two concurrent callers cannot both see a null chooser and add two. When
     * the model class list is null or empty, the panel is left unchanged and the field stays null,
     * so a later login queries again.
     */
    private synchronized void onLogin(AuthStatus authStatus) {
        if (CosyConfig.isQoderEnabled() && modelClassChooser == null) {
            List<ChatModelClassResult> modelClasses = Cosy.INSTANCE.getLanguageService(askInputPanel.getProject()).queryModelClasses(askInputPanel.getSessionType());
            if (CollectionUtils.isNotEmpty(modelClasses)) {
                modelClassChooser = new ChatModelClassChooser(askInputPanel.getProject(), askInputPanel, modelClasses);
                // EAST of the left BorderLayout, which puts it after the model chooser in CENTER
                // and the mode chooser in WEST.
                leftPanel.add(modelClassChooser.getBaseComponent(), BorderLayout.EAST);
            }
        }

    }

    /**
     * Does nothing when no chooser is shown. Otherwise it removes the chooser and lays the panel
     * out again, and clearing the field lets the next onLogin run a fresh query.
     */
    private void onLogout(AuthStatus status) {
        if (null != leftPanel && null != modelClassChooser) {
            leftPanel.remove(modelClassChooser.getBaseComponent());
            leftPanel.revalidate();
            leftPanel.repaint();
            modelClassChooser = null;


        }
    }


    /**
     * The send tooltip is the only bundle text this class sets, so rebuilding it picks up the new
     * language.
     */
    private void updateUiTexts() {
        sendLabel.setToolTipText(getShortcutLabelText());
        revalidate();
        repaint();
    }

    /**
     * Builds the send tooltip from two bundle messages and the keymap display text for Shift+Enter
     * and for plain Enter, in the form "<new-line tip> <Shift+Enter> / <send tip> <Enter>".
     */
    private String getShortcutLabelText() {
        // Set up the key press label for a new line in the input text area
        // Shift + Enter (modifier 64 is the Shift down mask)
        int modifiers = 64;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers);
        String cmdReturnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);

        // Regular Enter key
        // macOS: Enter, Windows && Linux: Enter
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        String returnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);
        return String.format("%s %s / %s %s",
                CosyBundle.message("chat.input.new.line.shortcut.tips"), cmdReturnKey,
                CosyBundle.message("chat.input.send.shortcut.tips"), returnKey);
    }


    /**
     * 渲染右侧发送按钮
     */
    public void setupRightPanel() {
        // New Session publishes synchronously on the bus.
        contextUsageComponent = new ContextUsageComponent();
        // The new-session callback passes null to createNewChat.
        contextUsageComponent.setOnNewSession(() -> chatInputContext.getProject().getMessageBus()
                .syncPublisher(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION).createNewChat(null));
        promptOptimizeComponent = new PromptOptimizeComponent();
        // JLabel shows the disabled icon by itself while the label is disabled, so setSendEnabled
        // only needs to flip the enabled state.
        sendLabel = new JLabel(QoderIcons.SendActiveIcon);
        sendLabel.setDisabledIcon(QoderIcons.SendDisabledIcon);
        sendLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        sendLabel.setToolTipText(getShortcutLabelText());

        // Left to right: context usage, 7px gap, prompt optimize, 7px gap, send.
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
        rightPanel.add(contextUsageComponent);
        rightPanel.add(Box.createHorizontalStrut(7));
        rightPanel.add(promptOptimizeComponent);
        rightPanel.add(Box.createHorizontalStrut(7));
        rightPanel.add(sendLabel);

        // EAST of this panel, opposite the left panel in WEST.
        this.add(rightPanel, BorderLayout.EAST);
    }

    /**
     * 模型列表选择按钮渲染
     */
    public void setupLeftPanel() {
        // Leaves a 12 px horizontal gap between the WEST, CENTER and EAST children.
        leftPanel.setLayout(new BorderLayout(12, 0));
        // Only the assistant session type gets a mode chooser and the early model-class lookup.
        // For any other type modeChooser stays null, so getModeChooser returns null.
        if (SessionTypeEnum.ASSISTANT.getType().equals(chatInputContext.getSessionType())) {
            modeChooser = new ChatModeChooser(chatInputContext.getProject(), askInputPanel);
            leftPanel.add(modeChooser.getBaseComponent(), BorderLayout.WEST);
            // 防止lsp没启动，模型列表无法获取
            AuthStatus authStatus = CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
            if (null != authStatus && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue()) {
                // With no language service yet, the work goes through ThreadUtil.execute and then
                // SwingUtilities.invokeLater. The later check waits on the service state and calls
                // onLogin only if checkAndWaitCosyState returns true.
                if (null == Cosy.INSTANCE.getLanguageService(askInputPanel.getProject())) {
                    ThreadUtil.execute(() -> {
                        SwingUtilities.invokeLater(() -> {
                            if (Cosy.INSTANCE.checkAndWaitCosyState(null, askInputPanel.getProject())) {
                                onLogin(authStatus);
                            }
                        });

                    });

                } else {
                    onLogin(authStatus);
                }
            }

        }

        // Created for every session type; the constructor hides it right after setup.
        modelChooser = new ChatModelChooser(chatInputContext.getProject(), chatInputContext.getSessionType());
        leftPanel.add(modelChooser.getBaseComponent(), BorderLayout.CENTER);

        this.add(leftPanel, BorderLayout.WEST);
    }

    /**
     * 监听发送点击事件
     */
    public void addSendListener(Consumer<MouseEvent> listener) {
        // Each call adds another listener, so two calls run the consumer twice per click. The
        // adapter also gives the label a hover background and restores the editor background on
        // exit.
        sendLabel.addMouseListener(new MouseAdapter() {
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

    public void updateContextUsage(int usedTokens, int limitTokens) {
        contextUsageComponent.updateTokens(usedTokens, limitTokens);
    }

    /**
     * Bus callbacks are not tied to the event dispatch thread, so the Swing update is queued
     * there.
     */
    private void onAnswerStateChange(boolean answering) {
        SwingUtilities.invokeLater(() -> contextUsageComponent.setAnswering(answering));
    }

    /**
     * 发送按钮是否可用
     */
    public boolean isSendEnabled() {
        return sendLabel.isEnabled();
    }

    /**
     * 发送按钮可用数据更新
     */
    public void setSendEnabled(boolean sendEnabled) {
        sendLabel.setEnabled(sendEnabled);
        // The hand cursor marks a sendable state and the default cursor a disabled one.
        sendLabel.setCursor(sendEnabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}

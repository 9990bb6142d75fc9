/*
 * Builds the toolbar under a chat input box: a left side holding the model and mode choosers and a
 * right side holding context usage, prompt optimizing and the send label. The constructor builds
 * both sides, paints every child with the editor background, then subscribes to project message
 * bus topics for language, login, logout, auth change and answering state. Login state decides
 * which model chooser shows. With the VPC feature off, a model class chooser sits at the east of
 * the left side and the plain model chooser is hidden. With it on, the plain chooser shows only
 * when the login carries a non-blank org id. At construction the cached auth status is applied at
 * once, or after the language service becomes ready on a background thread.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.tordenix.intellij.cosy.ui.components.ContextUsageComponent;
import com.tordenix.intellij.cosy.ui.components.ExpandEditorComponent;
import com.tordenix.intellij.cosy.ui.components.PromptOptimizeComponent;
import com.tordenix.intellij.cosy.ui.search.component.BackgroundPanel;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatModelChooser;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModeChooser;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModelClassChooser;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.topic.AnsweringStateNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaCreateNewChatNotifier;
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
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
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
import org.apache.commons.lang3.StringUtils;

/**
 * Panel whose left and right halves sit in WEST and EAST of a BorderLayout, so the space between
 * them stays empty when the panel widens.
 */
public class ChatInputOperationPanel extends BackgroundPanel {

    private static final Logger logger = Logger.getInstance(ChatInputOperationPanel.class);
    @Getter
    private ContextUsageComponent contextUsageComponent;
    @Getter
    private PromptOptimizeComponent promptOptimizeComponent;
    @Getter
    JLabel sendLabel;
    @Getter
    ExpandEditorComponent expandEditorComponent;
    /**
     * Created in the field initializer with a BorderLayout, but the constructor switches it to a
     * horizontal BoxLayout before any child is added.
     */
    JPanel rightPanel = new BackgroundPanel(ColorUtil.getEditorBackgroundColor(), new BorderLayout());
    JPanel leftPanel;
    ChatInputContext chatInputContext;
    @Getter
    ChatModelChooser modelChooser;
    @Getter
    ChatModeChooser modeChooser;

    AskInputPanel askInputPanel;

    MessageBusConnection messageBusConnection;

    ChatModelClassChooser modelClassChooser;

    public ChatInputOperationPanel(ChatInputContext chatInputContext, AskInputPanel askInputPanel) {
        super(ColorUtil.getEditorBackgroundColor(), new BorderLayout());
        this.chatInputContext = chatInputContext;

        this.askInputPanel = askInputPanel;
        // The override ignores the requested colour, so later background updates (including the
        // recolouring pass in the constructor) always leave this panel in the editor background.
        leftPanel = new JPanel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        // Stays null until a login with the class chooser enabled creates it lazily.
        modelClassChooser = null;

        // Must run before setupRightPanel so the struts and components added there are laid out in
        // one row.
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
        setupLeftPanel();
        setupRightPanel();
        // Runs after both sides are built so that every nested child, including chooser
        // components, gets the editor background.
        SwingUtil.foreachChildComponent(this, component -> {
            component.setBackground(ColorUtil.getEditorBackgroundColor());
        });
        setBorder(JBUI.Borders.emptyTop(0));
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);//防止嵌套导致卡线程

        // Without a project no topic is subscribed, so the panel will not react to later login,
        // logout, language or answering changes.
        if (null != chatInputContext && null != chatInputContext.getProject()) {
            messageBusConnection = chatInputContext.getProject().getMessageBus().connect();
            messageBusConnection.subscribe(
                    LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                    (LanguageChangedNotifier) this::updateUiTexts
            );
            messageBusConnection.subscribe(
                    AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION,
                    (AuthLoginNotifier) this::onLogin
            );
            messageBusConnection.subscribe(
                    AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION,
                    (AuthLogoutNotifier) this::onLogout
            );
            messageBusConnection.subscribe(
                    AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION,
                    (AuthStateChangeNotifier) this::onAuthStatusChange
            );
            messageBusConnection.subscribe(
                    AnsweringStateNotifier.ANSWERING_STATE_NOTIFICATION,
                    (AnsweringStateNotifier) this::onAnswerStateChange
            );
        }
    }

    /**
     * Only a status equal to the LOGIN value goes to onLogin; a null status, a null code or any
     * other code is treated as a logout.
     */
    private void onAuthStatusChange(AuthStatus authStatus) {
        if (null != authStatus && null != authStatus.getStatus() && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            onLogin(authStatus);
        } else {
            onLogout(authStatus);
        }
    }

    /**
     * Synchronized with configModelClassChooserFromLsp so the two cannot both create a class
     * chooser. The guard is repeated here because the login topic calls this method directly, not
     * through onAuthStatusChange.
     */
    private synchronized void onLogin(AuthStatus authStatus) {
        if (null == authStatus || null == authStatus.getStatus() || authStatus.getStatus() != AuthStateEnum.LOGIN.getValue()) {
            return;
        }

        // False when the VPC feature flag is on; in that case the plain model chooser is used and
        // any class chooser is torn down.
        boolean useModelClassChooser = shouldUseModelClassChooser();
        if (!useModelClassChooser) {
            if (modelClassChooser != null) {
                leftPanel.remove(modelClassChooser.getBaseComponent());
                modelClassChooser.dispose();
                modelClassChooser = null;
            }

            // The plain chooser shows only when an org id is present; for example an org id of
            // null or "  " leaves it hidden.
            modelChooser.getBaseComponent().setVisible(StringUtils.isNotBlank(authStatus.getOrgId()));
            leftPanel.revalidate();
            leftPanel.repaint();
            return;
        }

        // A first login builds the chooser with a single auto entry; later logins reuse the
        // existing instance and only change visibility.
        if (modelClassChooser == null) {
            List<ChatModelClassResult> autoModelList =
                    Collections.singletonList(ChatModelClassChooser.buildAutoModelClassResult());
            modelClassChooser = new ChatModelClassChooser(askInputPanel.getProject(), askInputPanel, autoModelList);
            leftPanel.add(modelClassChooser.getBaseComponent(), BorderLayout.EAST);
        }

        // The class chooser replaces the plain model chooser, so only one of the two is visible.
        modelClassChooser.getBaseComponent().setVisible(true);
        modelChooser.getBaseComponent().setVisible(false);
    }

    /**
     * Skips the query if a class chooser already exists or the feature flag rules it out. The
     * chooser is only built when the language service returns a non-empty list for the session
     * type, and the null check is repeated after the remote query.
     */
    private synchronized void configModelClassChooserFromLsp(LanguageWebSocketService languageService) {
        if (modelClassChooser != null || !shouldUseModelClassChooser()) {
            return;
        }
        List<ChatModelClassResult> modelClasses = languageService.queryModelClasses(askInputPanel.getSessionType());
        if (CollectionUtils.isNotEmpty(modelClasses) && modelClassChooser == null) {
            modelClassChooser = new ChatModelClassChooser(askInputPanel.getProject(), askInputPanel, modelClasses);
            leftPanel.add(modelClassChooser.getBaseComponent(), BorderLayout.EAST);
        }
    }

    /**
     * VPC_ENABLED defaults to false, so a missing flag means the class chooser is used.
     */
    private boolean shouldUseModelClassChooser() {
        return !CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }

    /**
     * The status argument is not read. The class chooser is detached and forgotten so the next
     * login builds a fresh one, and the plain chooser is hidden.
     */
    private void onLogout(AuthStatus status) {
        if (null != leftPanel && null != modelClassChooser) {
            leftPanel.remove(modelClassChooser.getBaseComponent());
            leftPanel.revalidate();
            leftPanel.repaint();
            modelClassChooser = null;
        }

        if (null != leftPanel && null != modelChooser) {
            modelChooser.getBaseComponent().setVisible(false);
            leftPanel.revalidate();
            leftPanel.repaint();
        }
    }

    /**
     * Called on language change to reapply texts that were localised when the components were
     * built.
     */
    private void updateUiTexts() {
        sendLabel.setToolTipText(getShortcutLabelText());
        //update mode menu text
        if (null != modeChooser) {
            modeChooser.onRefreshMode();
        }
        
        // Update expand editor tooltip text
        if (null != expandEditorComponent) {
            expandEditorComponent.updateTooltipText();
        }
        
        // Update prompt optimize component tooltip text
        if (null != promptOptimizeComponent) {
            // Passes -1 when the text area or its text is missing; otherwise passes the current
            // length, for example 5 for "hello".
            int textLength = -1;
            if (askInputPanel != null && askInputPanel.getChatTextArea() != null 
                    && askInputPanel.getChatTextArea().getText() != null) {
                textLength = askInputPanel.getChatTextArea().getText().length();
            }
            promptOptimizeComponent.updateOptimizeLabelTooltip(textLength);
        }
        
        revalidate();
        repaint();
    }

    /**
     * Yields "<new-line tip> <Shift+Enter text> / <send tip> <Enter text>", with both key texts
     * rendered through the keymap helper.
     */
    private String getShortcutLabelText() {
        int modifiers = InputEvent.SHIFT_DOWN_MASK;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers);
        String cmdReturnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        String returnKey = CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);
        return String.format("%s %s / %s %s",
                CosyBundle.message("chat.input.new.line.shortcut.tips"), cmdReturnKey,
                CosyBundle.message("chat.input.send.shortcut.tips"), returnKey);
    }


    /**
     * Adds, from left to right, context usage, a 7 px strut, prompt optimize, a 7 px strut and the
     * send label; the expand editor component is created but never added to this row.
     */
    public void setupRightPanel() {
        // Create expand editor component
        expandEditorComponent = new ExpandEditorComponent();
        expandEditorComponent.setVisible(false); // Hidden
        expandEditorComponent.setOnClick(e -> openChatInputInEditor());
        contextUsageComponent = new ContextUsageComponent();
        // Starting a new session is only a synchronous publish on the project bus; the subscribers
        // create the chat.
        contextUsageComponent.setOnNewSession(() -> {
            if (chatInputContext != null && chatInputContext.getProject() != null) {
                LingmaCreateNewChatNotifier notifier = chatInputContext.getProject().getMessageBus()
                        .syncPublisher(LingmaCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION);
                notifier.createNewChat();
            }
        });
        promptOptimizeComponent = new PromptOptimizeComponent();
        // The disabled icon is what setSendEnabled(false) shows.
        sendLabel = new JLabel(LingmaIcons.SendActiveIcon);
        sendLabel.setDisabledIcon(LingmaIcons.SendDisabledIcon);
        sendLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        sendLabel.setToolTipText(getShortcutLabelText());

        rightPanel.add(contextUsageComponent);
        rightPanel.add(Box.createHorizontalStrut(7));
        rightPanel.add(promptOptimizeComponent);
        rightPanel.add(Box.createHorizontalStrut(7));
        rightPanel.add(sendLabel);
        
        add(rightPanel, BorderLayout.EAST);
    }
    
    /**
     * 打开 ChatInput 在编辑器中进行编辑
     */
    private void openChatInputInEditor() {
        // Returns early without a project or input panel. Text falls back to "" when there is no
        // text area, and tags fall back to null when there is no tags panel.
        if (chatInputContext == null || chatInputContext.getProject() == null) {
            return;
        }
        
        Project project = chatInputContext.getProject();
        if (askInputPanel == null) {
            return;
        }
        
        // 获取当前 ChatInput 的状态
        String textContent = askInputPanel.getChatTextArea() != null 
                ? askInputPanel.getChatTextArea().getText() : "";
        // The mode string is passed through unchanged to the editor opened below.
        String mode = askInputPanel.getChatMode();
        List<ChatContextTag> contextTags = askInputPanel.getInputTagsPanel() != null 
                ? askInputPanel.getInputTagsPanel().getTags() : null;
        
        // 在编辑器中打开
        expandEditorComponent.openInEditor(project, textContent, mode, contextTags);
    }

    /**
     * BorderLayout with a 12 px horizontal gap: mode chooser WEST, model chooser CENTER, class
     * chooser EAST once it exists.
     */
    public void setupLeftPanel() {
        leftPanel.setLayout(new BorderLayout(12, 0));
        // Starts hidden; only login handling makes it visible.
        modelChooser = new ChatModelChooser(chatInputContext.getProject(), chatInputContext.getSessionType());
        modelChooser.getBaseComponent().setVisible(false);
        leftPanel.add(modelChooser.getBaseComponent(), BorderLayout.CENTER);
        // The mode chooser exists only for assistant sessions, so modeChooser can stay null and is
        // null-checked in updateUiTexts.
        if (SessionTypeEnum.ASSISTANT.getType().equals(chatInputContext.getSessionType())) {
            modeChooser = new ChatModeChooser(chatInputContext.getProject(), askInputPanel);
            leftPanel.add(modeChooser.getBaseComponent(), BorderLayout.WEST);
        }

        // Must follow the model chooser's creation, because onLogin reads modelChooser and may add
        // the class chooser to leftPanel.
        initWhenLogin();
        add(leftPanel, BorderLayout.WEST);
    }
    
    private void initWhenLogin() {
        // Reads the application-wide cached auth status, so a panel opened after login starts in
        // the logged-in layout without waiting for an event.
        AuthStatus authStatus = (AuthStatus) CosyCacheKeys.KEY_AUTH_STATUS.get(ApplicationManager.getApplication());
        if (null != authStatus && authStatus.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            // A missing language service means the backend is not ready yet; the login is then
            // replayed later instead of being applied now.
            boolean lspReady = null != Cosy.INSTANCE.getLanguageService(askInputPanel.getProject());
            if (!lspReady) {
                // If LSP service has not been initialized upon first opening, refresh the login status
                ThreadUtil.execute(() -> {
                    // Blocks this background thread until the backend is ready. The status is then
                    // republished as an auth change, which reaches onAuthStatusChange on this
                    // panel and on every other subscriber.
                    boolean cosyReady = Cosy.INSTANCE.checkAndWaitCosyState(null,  askInputPanel.getProject());
                    if (cosyReady) {
                        Project project =  askInputPanel.getProject();
                        // The project may have closed during the wait, and its message bus must
                        // not be used after that.
                        if (!project.isDisposed()) {
                            AuthStateChangeNotifier publisher = project.getMessageBus()
                                    .syncPublisher(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION);
                            publisher.notifyChangeAuth(authStatus);
                        }
                    }
                });
            } else {
                onLogin(authStatus);
            }
        }

    }

    /**
     * Each call registers one more listener. Besides forwarding clicks, it swaps the label between
     * the hover and editor backgrounds as the mouse enters and leaves.
     */
    public void addSendListener(Consumer<MouseEvent> listener) {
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

    /**
     * Reports the label's enabled flag as set by setSendEnabled.
     */
    public boolean isSendEnabled() {
        return sendLabel.isEnabled();
    }

    public void setSendEnabled(boolean sendEnabled) {
        // The cursor follows the state: a hand while sending is possible, the default arrow
        // otherwise.
        sendLabel.setEnabled(sendEnabled);
        sendLabel.setCursor(sendEnabled ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Update context usage display
     * @param usedTokens Estimated tokens already used
     * @param limitTokens Token limit
     */
    public void updateContextUsage(int usedTokens, int limitTokens) {
        // Delegates display and any limit handling to the context usage component.
        contextUsageComponent.updateTokens(usedTokens, limitTokens);
    }

    private void onAnswerStateChange(boolean answering) {
        // The Swing update is queued on the event dispatch thread whatever thread published the
        // answering state.
        SwingUtilities.invokeLater(() -> contextUsageComponent.setAnswering(answering));
    }
}

/*
 * Shows the current chat mode as a clickable rounded label and lets the user pick another mode
 * from a popup list. The constructor subscribes to project message-bus topics for login, logout,
 * auth state change, mode refresh, external mode change and language change, and replays any
 * cached auth status. While logged out the label shows a fixed placeholder item and is virtually
 * disabled, so clicks and hover do nothing. Logging in looks up the stored selection through
 * ThreadUtil and applies it on the event thread. Picking a mode stores it per project, refreshes
 * the ask panel's model chooser and placeholder, and sends telemetry; dispose disconnects the bus
 * subscriptions.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat.chooser;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.service.ModelService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputOperationPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModeChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ExperimentalFeaturesRefreshNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ChatModeChooser {
    private static final Logger LOG = Logger.getInstance(ChatModeChooser.class);

    /**
     * Placeholder item carrying only the MODES mode; shown while logged out or when no selection
     * can be resolved, and recognised in onLogin by identity, not equality.
     */
    private static final ChatModeItem LOGOUT_MODEL_ITEM = ChatModeItem.builder().mode(ChatMode.MODES.getMode()).build();

    /**
     * Width limit handed to the popup for its entries; the label itself truncates to
     * ModeSelectedLabel.MAX_WIDTH instead.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 80;

    PrettyListPopup<ChatModeItem> popup;

    ModeSelectedLabel modeSelectedLabel;

    MessageBusConnection messageBusConnection;

    Project project;

    AskInputPanel askInputPanel;

    public ChatModeChooser(Project project, AskInputPanel askInputPanel) {
        this.project = project;
        this.askInputPanel = askInputPanel;
        this.modeSelectedLabel = new ModeSelectedLabel(LOGOUT_MODEL_ITEM);
        // A pick in the popup flows straight into onModeSelected, the same entry point used by the
        // mode-change topic.
        this.popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        this.setupModeSelectEvent();

        // Kept in a field so dispose can drop every subscription made below in one disconnect
        // call.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        messageBusConnection.subscribe(ExperimentalFeaturesRefreshNotifier.CHAT_MODE_DEFAULT_REFRESH_NOTIFICATION,
                this::onRefreshMode);
        messageBusConnection.subscribe(ChatModeChangeNotifier.CHAT_MODE_CHANGE_NOTIFICATION, this::onModeSelected);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);

        // A status that is already known is replayed through invokeLater, so the label updates on
        // the event thread after construction finishes; a null status or null status code skips
        // the replay and the label stays in its logged-out state.
        AuthStatus cachedStatus = LoginUtil.getCachedAuthStatus(project);
        if (cachedStatus != null && cachedStatus.getStatus() != null) {
            SwingUtilities.invokeLater(() -> this.onAuthStatusChange(cachedStatus));
        }
    }

    /**
     * Recomputes the label text from the held item's display name, truncated to the label's 150
     * width limit, and reloads the localized tooltip after a language change.
     */
    private void updateUiTexts() {
        this.modeSelectedLabel.setText(FontUtil.getStringAdaptiveWidth(modeSelectedLabel,
                modeSelectedLabel.modeItem.getDisplayName(), ModeSelectedLabel.MAX_WIDTH, false));
        this.modeSelectedLabel.setToolTipText(CosyBundle.message("chat.mode.tooltip"));
        this.modeSelectedLabel.revalidate();
        this.modeSelectedLabel.repaint();
    }

    public void dispose() {
        messageBusConnection.disconnect();
    }

    /**
     * Only a status equal to the LOGIN value goes to onLogin; a null status, a null code or any
     * other value is treated as a logout.
     */
    private void onAuthStatusChange(AuthStatus status) {
        if (status != null && status.getStatus() != null && status.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            this.onLogin(status);
        } else {
            this.onLogout(status);
        }
    }

    private void onLogin(AuthStatus status) {
        // The mode lookup runs through ThreadUtil.execute, and the label changes are posted back
        // with invokeLater; a null status or a non-login value leaves the label untouched.
        ThreadUtil.execute(() -> {
            if (null == status) {
                return;
            }
            if (AuthStateEnum.LOGIN.getValue() == status.getStatus()) {
                ChatModeItem selectMode = ModeService.getInstance().getSelectionModeItem(this.project);
                if (selectMode == null) {
                    selectMode = LOGOUT_MODEL_ITEM;
                }

                ChatModeItem finalSelectMode = selectMode;
                SwingUtilities.invokeLater(() -> {
                    this.modeSelectedLabel.selectMode(finalSelectMode);
                    // The label becomes clickable only when a real stored mode was found; falling
                    // back to the placeholder keeps it disabled.
                    this.modeSelectedLabel.setVirtualEnabled(finalSelectMode != LOGOUT_MODEL_ITEM);
                    this.modeSelectedLabel.revalidate();
                    this.modeSelectedLabel.repaint();
                });
            }
        });
    }

    /**
     * The status argument is ignored: every call resets to the placeholder and disables the label.
     */
    private void onLogout(AuthStatus status) {
        this.modeSelectedLabel.selectMode(LOGOUT_MODEL_ITEM);
        this.modeSelectedLabel.setVirtualEnabled(false);
        this.modeSelectedLabel.revalidate();
        this.modeSelectedLabel.repaint();
    }

    public void onModeSelected(ChatModeItem modeItem) {
        if (modeItem == null) {
            return;
        }
        // The current mode is recovered from the label's visible text, so the comparison depends
        // on getModeByDisplayName mapping that text back. If both sides name the same mode, the
        // method returns before saving, refreshing or sending telemetry; for example, re-selecting
        // the mode already shown changes nothing.
        String fromMode = ChatModeItem.getModeByDisplayName(modeSelectedLabel.getText());
        String toMode = modeItem.getMode();
        if (fromMode.equals(toMode)) {
            LOG.info("mode is same, no need to change");
            return;
        }

        this.modeSelectedLabel.selectMode(modeItem);
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            // Keyed by the project's presentable URL; showModeListPopup reads the same map to
            // preselect the stored entry.
            cosySetting.getChatModeSelected().put(this.project.getPresentableUrl(), modeItem.getMode());
        }

        this.modeSelectedLabel.revalidate();
        this.modeSelectedLabel.repaint();

        // After a mode change, the assistant-session model selection is looked up again and pushed
        // into the model chooser, then the input placeholder is reset; both steps are skipped when
        // no ask panel or operation panel is present.
        if (null != askInputPanel) {
            ChatInputOperationPanel inputOperationPanel = askInputPanel.getInputOperationPanel();
            if (null != inputOperationPanel) {
                ChatModelItem modelItem = ModelService.getInstance()
                        .getSelectionModelItem(project, SessionTypeEnum.ASSISTANT.getType());
                inputOperationPanel.getModelChooser().onModelSelected(modelItem);
            }
            askInputPanel.setTextAreaPlaceholder();
        }
        // Two new random UUIDs are generated for each switch event, so no two switch events share
        // identifiers.
        TelemetryService.getInstance()
                .telemetryChatModeSwitch(project, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                        fromMode,
                        toMode,
                        SessionTypeEnum.ASSISTANT.getTelemetryType());
    }

    /**
     * The label is enabled before delegating, so it stays enabled even when onModeSelected returns
     * early because the mode has not changed. A null lookup only logs a warning and leaves the
     * label as it is.
     */
    public void onRefreshMode() {
        ChatModeItem selectMode = ModeService.getInstance().getSelectionModeItem(this.project);
        if (selectMode != null) {
            LOG.info("onRefreshMode, select mode is " + selectMode.getMode());
            this.modeSelectedLabel.setVirtualEnabled(true);
            this.onModeSelected(selectMode);
        } else {
            LOG.warn("onRefreshMode, cannot get config mode");
        }

    }


    /**
     * All three handlers return at once while the label is virtually disabled. Entering swaps to
     * hover colors, and exiting restores the auxiliary foreground and editor background.
     */
    private void setupModeSelectEvent() {
        this.modeSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (modeSelectedLabel.isVirtualDisable()) {
                    return;
                }
                showModeListPopup();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (modeSelectedLabel.isVirtualDisable()) {
                    return;
                }
                modeSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                modeSelectedLabel.setBackgroundColor(ColorUtil.getButtonHoverBackgroundColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (modeSelectedLabel.isVirtualDisable()) {
                    return;
                }
                modeSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                modeSelectedLabel.setBackgroundColor(ColorUtil.getEditorBackgroundColor());
            }
        });
    }

    /**
     * The stored per-project mode picks the highlighted row: with modes [A, B, C] and B stored,
     * selectIndex becomes 1. With no stored value, no match or no settings state, the first row is
     * highlighted.
     */
    public void showModeListPopup() {
        List<ChatModeItem> list = ModeService.getInstance().getModeList();

        int selectIndex = 0;

        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            String lastSelectedChatMode = cosySetting.getChatModeSelected().get(this.project.getPresentableUrl());
            if (lastSelectedChatMode != null) {
                for (int i = 0; i < list.size(); i++) {
                    ChatModeItem item = list.get(i);
                    if (item.getMode().equals(lastSelectedChatMode)) {
                        selectIndex = i;
                        break;
                    }
                }
            }
        }

        popup.showAbove(modeSelectedLabel, list, selectIndex);
    }

    public JComponent getBaseComponent() {
        return this.modeSelectedLabel;
    }

    /**
     * Rounded label that remembers its chat mode item and a separate "virtual" enabled flag,
     * leaving Swing's own enabled state alone so the label keeps its normal look while clicks are
     * ignored.
     */
    static class ModeSelectedLabel extends RoundRectLabel {
        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;

        private static final int MAX_WIDTH = 150;

        ChatModeItem modeItem;

        /**
         * Starts false, so a new label ignores clicks until a login, cached status or mode refresh
         * enables it.
         */
        private boolean enabled = false;

        public ModeSelectedLabel(ChatModeItem modeItem) {
            super(
                    modeItem.getDisplayName(),
                    ColorUtil.getEditorBackgroundColor(),
                    DEFAULT_HORIZONTAL_PADDING,
                    DEFAULT_VERTICAL_PADDING,
                    DEFAULT_CORNER_RADIUS,
                    DEFAULT_HORIZONTAL_MARGIN
            );

            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
            this.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            this.setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            this.setIconTextGap(2);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            this.setHorizontalTextPosition(SwingConstants.LEFT);
            this.setFont(this.getFont().deriveFont(12f));
            this.setToolTipText(CosyBundle.message("chat.mode.tooltip"));
            this.setBackground(ColorUtil.getEditorBackgroundColor());
            this.setAlignmentY(0.5f);
        }

        /**
         * Only updates the item and the truncated text; callers revalidate and repaint afterwards.
         */
        public void selectMode(ChatModeItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }

        /**
         * Enabling switches the foreground to the inactive color and disabling switches it back to
         * the auxiliary color; the hover handlers later overwrite the color while enabled.
         */
        public void setVirtualEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled) {
                this.setForeground(ColorUtil.getInactiveForegroundColor());
            } else {
                setForeground(ColorUtil.getAuxiliaryForegroundColor());
            }
        }

        public boolean isVirtualDisable() {
            // this is not a real disable, but a virtual disable, kind of working around
            return !this.enabled;
        }
    }

}

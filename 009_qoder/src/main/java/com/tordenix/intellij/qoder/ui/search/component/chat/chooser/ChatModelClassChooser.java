/*
 * Drives the clickable label in the chat input that shows and switches the current chat model
 * class. The constructor picks a starting item from the given model classes and the persisted
 * selection, builds the list popup, and subscribes to project message-bus topics. Login, logout
 * and auth changes show or hide the label, language changes refresh its texts, and model-class
 * notifications switch it. Clicking the label fetches the current classes from the language
 * service and opens the popup. A pick goes through onModeSelected, which updates the label, stores
 * the class id in persistent settings and sends a telemetry event; dispose must be called to drop
 * the subscriptions.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat.chooser;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatModelClassEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelClassNotifier;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class ChatModelClassChooser {
    private static final Logger LOG = Logger.getInstance(ChatModelClassChooser.class);

    /**
     * Switch-type tags passed to telemetry: auto for switches that arrive by notification, manual
     * for picks made in the popup.
     */
    private static final String SWITCH_MODEL_AUTO = "auto";
    private static final String SWITCH_MODEL_MANUAL = "manual";

    /**
     * Width cap handed to the popup for item display names.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 80;

    PrettyListPopup<ChatModelClassItem> popup;
    ModeSelectedLabel modeSelectedLabel;
    MessageBusConnection messageBusConnection;
    Project project;
    AskInputPanel askInputPanel;


    public ChatModelClassChooser(Project project, AskInputPanel askInputPanel, List<ChatModelClassResult> modelClasses) {
        this.project = project;
        this.askInputPanel = askInputPanel;
        modeSelectedLabel = new ModeSelectedLabel(getInitModeItem(modelClasses));
        // Hidden until an auth status is known; onLogin and onAuthStatusChange are what make it
        // visible.
        modeSelectedLabel.setVisible(false);


        // set popup
        popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        // Must run after the label is created, because it attaches the click and hover listeners
        // to it.
        setupModeSelectEvent();

        // subscribe auth status change
        messageBusConnection = project.getMessageBus().connect();
        // All subscriptions share one connection, so dispose releases every one of them at once.
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        messageBusConnection.subscribe(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER, this::refreshModelClass);

        // The auth status lookup runs on a worker thread, and only the resulting visibility change
        // is posted back to the Swing event thread.
        ThreadUtil.execute(() -> {
            AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);
            SwingUtilities.invokeLater(() -> onAuthStatusChange(status));
        });
    }



    /**
     * Switches triggered by a model-class notification take the same path as a popup pick but are
     * tagged auto for telemetry; a null item or the class already shown is ignored.
     */
    private void refreshModelClass(ChatModelClassItem item) {
        this.onModeSelected(item, SWITCH_MODEL_AUTO);
    }


    /**
     * Overload with no callback for an expired saved selection.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses) {
        return getInitModeItem(modelClasses, null);
    }

    /** The "auto" model class, enabled and default, with no fixed price factor. */
    public static ChatModelClassResult buildAutoModelClassResult() {
        return ChatModelClassResult.builder().name(ChatModelClassEnum.AUTO.getId()).enabled(true).isDefault(true)
                .multiModalSupported(true).reasoningSupported(false).priceFactor(-1.0).originalPriceFactor(-1.0).build();
    }

    /**
     * Resolves the item to show first. Example: with saved selection B and classes [A enabled
     * default, B disabled], B fails the enabled check, so the fallback returns A and passes A to
     * expireConsumer; with no saved selection it returns A without calling the consumer.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses, Consumer<ChatModelClassItem> expireConsumer) {
        // Keyed by name in list order; on duplicate names the first entry wins, and an empty input
        // list yields null right away.
        LinkedHashMap<String, ChatModelClassResult> map = modelClasses.stream()
                .collect(Collectors.toMap(ChatModelClassResult::getName, e -> e, (e1, e2) -> e1, LinkedHashMap::new));
        if (map.isEmpty()) {
            return null;
        }

        // get selected model class
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            String modeClassSelected = CosyPersistentSetting.getInstance().getState().getChatModeClassSelected();
            if (StringUtils.isNotEmpty(modeClassSelected)) {
                // check model class is enabled and return if true
                if (map.containsKey(modeClassSelected) && map.get(modeClassSelected).getEnabled()) {
                    return new ChatModelClassItem(ChatModelClassEnum.getById(modeClassSelected), map.get(modeClassSelected));
                }
                // model class is disabled, get a default item
                ChatModelClassItem item = getValidChatModelClassItem(modelClasses);
                // The consumer hears only about a replacement item, never about a null fallback.
                if (null != expireConsumer && null != item) {
                    expireConsumer.accept(item);
                }
                return item;
            }
        }

        // no cached selected model class, get a default item
        return getValidChatModelClassItem(modelClasses);
    }

    @Nullable
    private static ChatModelClassItem getValidChatModelClassItem(List<ChatModelClassResult> modelClasses) {
        ChatModelClassResult defaultItem = null;
        ChatModelClassResult firstEnabledItem = null;
        for (ChatModelClassResult modelClass : modelClasses) {
            // Boolean.TRUE.equals treats a null enabled or default flag as false.
            boolean enabled = Boolean.TRUE.equals(modelClass.getEnabled());
            if (enabled && null == firstEnabledItem) {
                firstEnabledItem = modelClass;
            }
            if (Boolean.TRUE.equals(modelClass.getIsDefault()) && enabled) {
                defaultItem = modelClass;
                // Stopping here loses nothing, because firstEnabledItem was already set on or
                // before this entry.
                break;
            }
        }
        // try to use default enabled class
        if (null != defaultItem) {
            return new ChatModelClassItem(ChatModelClassEnum.getById(defaultItem.getName()), defaultItem);
        } else {
            // no default model class, try to use first enabled item
            LOG.info("no default model class, try to use first enabled item");
            if (null != firstEnabledItem) {
                return new ChatModelClassItem(ChatModelClassEnum.getById(firstEnabledItem.getName()), firstEnabledItem);
            } else {
                LOG.warn("no enabled model class");
            }
        }
        return null;
    }

    private void updateUiTexts() {
        // Fits the current name to the same 150 width the label uses and reloads the tooltip from
        // the bundle, so both follow a language change; a null item shows empty text.
        modeSelectedLabel.setText(FontUtil.getStringAdaptiveWidth(modeSelectedLabel,
                null == modeSelectedLabel.modeItem ? StringUtils.EMPTY : modeSelectedLabel.modeItem.getDisplayName(), 150, false));
        modeSelectedLabel.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Disconnects every subscription opened in the constructor; after this the label no longer
     * reacts to auth, language or model-class events.
     */
    public void dispose() {
        messageBusConnection.disconnect();
    }

    private void onAuthStatusChange(AuthStatus status) {
        // Only a non-null status whose code equals the LOGIN value shows the label; a null status
        // or any other code hides it.
        if (status != null && status.getStatus() != null && status.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            onLogin(status);
        } else {
            // not login, hide label
            onLogout(status);
        }
    }

    private void onLogin(AuthStatus status) {
        modeSelectedLabel.setVisible(true);
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    private void onLogout(AuthStatus status) {
        modeSelectedLabel.setVisible(false);
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Popup picks arrive here and are tagged manual for telemetry.
     */
    public void onModeSelected(ChatModelClassItem modeItem) {
        this.onModeSelected(modeItem, SWITCH_MODEL_MANUAL);
    }

    public void onModeSelected(ChatModelClassItem modeItem, String type) {
        if (modeItem == null) {
            return;
        }
        // The item shown before the change, kept so telemetry can report both the from and the to
        // class ids.
        ChatModelClassItem fromMode = modeSelectedLabel.getModeItem();
        // Picking the class already shown returns early, so no setting is written and no telemetry
        // is sent.
        if (fromMode != null && fromMode.getModelClass() == modeItem.getModelClass()) {
            LOG.info("model class is same, no need to change");
            return;
        }

        modeSelectedLabel.selectMode(modeItem);
        // update the last model class
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        // The chosen id is persisted so that getInitModeItem can restore it for the next chooser.
        if (cosySetting != null) {
            cosySetting.setChatModeClassSelected(modeItem.getModelClassId());
        }
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
        // Each switch event gets two freshly generated ids; the from id is null when nothing was
        // shown before.
        TelemetryService.getInstance().telemetryChatModelClassSwitch(project, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                fromMode == null ? null : fromMode.getModelClassId(), modeItem.getModelClassId(), SessionTypeEnum.ASSISTANT.getTelemetryType(), type);
    }


    private void setupModeSelectEvent() {
        // show list
        modeSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // show list
                ChatModelClassChooser.this.showModeListPopup();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover highlight; mouseExited restores the auxiliary foreground and the editor
                // background the label starts with.
                ChatModelClassChooser.this.modeSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                ChatModelClassChooser.this.modeSelectedLabel.setBackgroundColor(ColorUtil.getButtonHoverBackgroundColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ChatModelClassChooser.this.modeSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                ChatModelClassChooser.this.modeSelectedLabel.setBackgroundColor(ColorUtil.getEditorBackgroundColor());
            }
        });
    }

    public void showModeListPopup() {
        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
        if (null == languageService) {
            LOG.info("language service is null, wait for init");
            // The worker task only hops back to the event thread, where checkAndWaitCosyState
            // decides whether to go on; the popup opens only when it returns true, using a freshly
            // looked-up service.
            ThreadUtil.execute(() -> {
                // wait for ready
                SwingUtilities.invokeLater(() -> {
                    if (Cosy.INSTANCE.checkAndWaitCosyState(null, askInputPanel.getProject())) {
                        doShowModelClassListPop(Cosy.INSTANCE.getLanguageService(project));
                    }
                });
            });
        } else {
            doShowModelClassListPop(languageService);
        }
    }

    private void doShowModelClassListPop(LanguageWebSocketService languageService) {
        // Model classes are queried again for the panel's session type each time the popup opens,
        // so the list follows the service and not the list given to the constructor.
        List<ChatModelClassItem> list = languageService.queryModelClasses(askInputPanel.getSessionType())
                .stream().map(e -> new ChatModelClassItem(ChatModelClassEnum.getById(e.getName()), e))
                .collect(Collectors.toList());
        // selected model class has expired, choose the first available model class
        if (modeSelectedLabel.modeItem == null || !modeSelectedLabel.modeItem.getMeta().getEnabled()) {
            int selectIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMeta().getEnabled()) {
                    selectIndex = i;
                    break;
                }
            }
            popup.showAbove(modeSelectedLabel, list, selectIndex);
            return;
        }
        // Otherwise the shown item's position in the fresh list is preselected, matched by equals.
        popup.showAbove(modeSelectedLabel, list, list.indexOf(modeSelectedLabel.modeItem));
    }

    public JComponent getBaseComponent() {
        return modeSelectedLabel;
    }

    /**
     * Rounded label showing the selected class name with a dropdown icon after it.
     */
    static class ModeSelectedLabel extends RoundRectLabel {
        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;
        private static final int MAX_WIDTH = 150;

        @Getter
        ChatModelClassItem modeItem;

        /**
         * Accepts a null item and shows empty text in that case, which is what getInitModeItem
         * yields when no class resolves.
         */
        public ModeSelectedLabel(ChatModelClassItem modeItem) {
            super(null == modeItem ? StringUtils.EMPTY : modeItem.getDisplayName(),
                    ColorUtil.getEditorBackgroundColor(),
                    DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS,
                    DEFAULT_HORIZONTAL_MARGIN);
            this.modeItem = modeItem;
            // The display name is fitted to at most MAX_WIDTH before it is set.
            String newText = FontUtil.getStringAdaptiveWidth(this, null == modeItem ? StringUtils.EMPTY : modeItem.getDisplayName(),
                    MAX_WIDTH, false);
            this.setText(newText);
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Placing the text on the left puts the icon after the name.
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12.0f));
            this.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
            setBackground(ColorUtil.getEditorBackgroundColor());
            setAlignmentY(0.5f);
        }

        /**
         * Unlike the constructor, expects a non-null item, since it reads the display name
         * directly.
         */
        public void selectMode(ChatModelClassItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }
    }
}

/*
 * Shows the chat model chosen for one session type as a clickable label and lets the user pick
 * another model from a popup list. The constructor subscribes to project message-bus topics for
 * login, logout, auth-state change, model-list refresh and model change. It then reads the auth
 * status on a background thread and applies it on the Swing thread. A login looks up the stored
 * selection through ModelService, while a logout clears that cache and shows a placeholder that
 * disables the label. A pick updates the label and persists the key, and in the answer panel it
 * also broadcasts the pick to other choosers; dispose disconnects the bus.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.service.ModelService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelChangeNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelListRefreshNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ModelUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class ChatModelChooser {
    private static final Logger LOG = Logger.getInstance(ChatModelChooser.class);
    /**
     * Placeholder with an empty key, shown while logged out or when no selection exists. onLogin
     * detects it by reference, so only this exact instance disables the label.
     */
    private static final ChatModelItem LOGOUT_MODEL_ITEM = ChatModelItem.builder().key("").displayName("models").build();
    /**
     * Width limit handed to the popup list, separate from the label's own 150 px limit.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 200;
    /**
     * Usage tags: only a chooser built with USAGE_ANSWER_PANEL rebroadcasts its picks.
     */
    public static final String USAGE_ANSWER_PANEL = "AnswerPanel";
    public static final String USAGE_OPERATION_PANEL = "OperationPanel";
    PrettyListPopup<ChatModelItem> popup;
    @Getter
    ModelSelectedLabel modelSelectedLabel;
    /**
     * Created in the constructor; dispose is the only place it is disconnected.
     */
    MessageBusConnection messageBusConnection;
    String sessionType;
    Project project;
    Color backgroundColor;
    Color foregroundColor;
    Color hoverColor;
    String usage;

    /**
     * Uses the default editor colours and the operation-panel usage.
     */
    public ChatModelChooser(Project project, String sessionType) {
        this(project, sessionType, ColorUtil.getEditorBackgroundColor(), ColorUtil.getAuxiliaryForegroundColor(), ColorUtil.getButtonHoverBackgroundColor());
    }

    public ChatModelChooser(Project project, String sessionType, Color backgroundColor, Color foregroundColor, Color hoverColor) {
        this(project, sessionType, backgroundColor, foregroundColor, hoverColor, USAGE_OPERATION_PANEL);
    }

    public ChatModelChooser(Project project, String sessionType, Color backgroundColor, Color foregroundColor, Color hoverColor, String usage) {
        this.sessionType = sessionType;
        this.project = project;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.hoverColor = hoverColor;
        this.usage = usage;
        // Starts on the placeholder with the label's flag still false, so clicks and hover do
        // nothing until an auth status arrives.
        modelSelectedLabel = new ModelSelectedLabel(LOGOUT_MODEL_ITEM, backgroundColor);
        popup = new PrettyListPopup<>(project, this::onModelSelected, MAX_DISPLAY_NAME_WIDTH);

        setupModelSelectEvent();
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        messageBusConnection.subscribe(ChatModelListRefreshNotifier.CHAT_MODEL_LIST_REFRESH_NOTIFICATION, this::onRefreshModel);
        messageBusConnection.subscribe(ChatModelChangeNotifier.CHAT_MODEL_CHANGE_NOTIFICATION, this::changeModel);
        // The cached-first auth lookup runs off the event thread, and the result is handed back
        // via invokeLater because the logout path changes Swing components directly.
        ThreadUtil.execute(() -> {
            AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
            SwingUtilities.invokeLater(() -> onAuthStatusChange(authStatus));
        });
    }

    /**
     * Handler for the model-change topic; its usage argument is not read. The key check makes the
     * publishing chooser, whose label already shows that key, skip the update. It neither persists
     * nor republishes, so a broadcast cannot loop back through onModelSelected.
     */
    private void changeModel(ChatModelItem chatModelItem, String usage) {
        if (!modelSelectedLabel.getModelItem().getKey().equals(chatModelItem.getKey())) {
            modelSelectedLabel.selectModel(chatModelItem);
            modelSelectedLabel.revalidate();
            modelSelectedLabel.repaint();
        }
    }

    public void dispose() {
        messageBusConnection.disconnect();
    }

    private void onAuthStatusChange(AuthStatus status) {
        LOG.info("start to change status: " + System.currentTimeMillis());
        // A null status, a null status value or any value other than LOGIN takes the logout path.
        if (status != null && status.getStatus() != null && status.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            onLogin(status);
        } else {
            onLogout(status);
        }
    }

    /**
     * Also subscribed directly to the login topic, so it re-checks the status itself and does
     * nothing unless it is LOGIN. The selection lookup runs on a worker thread and only the label
     * update is posted to the Swing thread.
     */
    private void onLogin(AuthStatus status) {
        ThreadUtil.execute(() -> {
            if (null != status && AuthStateEnum.LOGIN.getValue() == status.getStatus()) {
                LOG.info("start to init model: " + System.currentTimeMillis());
                ChatModelItem selectModel = ModelService.getInstance().getSelectionModelItem(project, sessionType);
                // With no stored or resolvable selection the placeholder is shown and the label
                // stays disabled.
                if (selectModel == null) {
                    selectModel = LOGOUT_MODEL_ITEM;
                }
                ChatModelItem finalSelectModel = selectModel;
                SwingUtilities.invokeLater(() -> {
                    modelSelectedLabel.selectModel(finalSelectModel);
                    if (finalSelectModel == LOGOUT_MODEL_ITEM) {
                        modelSelectedLabel.setVirtualEnabled(false);
                    } else {
                        modelSelectedLabel.setVirtualEnabled(true);
                    }
                    modelSelectedLabel.revalidate();
                    modelSelectedLabel.repaint();
                    LOG.info("init model succeed: " + System.currentTimeMillis());
                });
            }
        });

    }

    /**
     * Clears the ModelService cache so the next login reloads the model list. It then resets the
     * label to the placeholder and disables it; the status argument is not read.
     */
    private void onLogout(AuthStatus status) {
        ModelService.getInstance().clearCache();
        modelSelectedLabel.selectModel(LOGOUT_MODEL_ITEM);
        modelSelectedLabel.setVirtualEnabled(false);
        modelSelectedLabel.revalidate();
        modelSelectedLabel.repaint();
    }


    /**
     * Called by the popup on a pick and by onModelSelected's own refresh path. A null item is
     * ignored. The key is stored in chatModelSelected under buildModelKey(project, converted
     * session type), the same key showModelListPopup reads to preselect a row. If the settings
     * state is null, the label changes but nothing is persisted.
     */
    public void onModelSelected(ChatModelItem modelItem) {
        if (modelItem == null) {
            return;
        }
        modelSelectedLabel.selectModel(modelItem);
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            cosySetting.getChatModelSelected().put(ModelService.buildModelKey(project, ModelUtil.convertSessionType(project, sessionType)), modelItem.getKey());
        }
        modelSelectedLabel.revalidate();
        modelSelectedLabel.repaint();
        // syncPublisher delivers the change synchronously to every subscriber, including this
        // chooser. Its changeModel sees an equal key and leaves the label alone.
        if (USAGE_ANSWER_PANEL.equals(usage)) {
            //通知另一个chooser 也换成 这个模型
            project.getMessageBus().syncPublisher(ChatModelChangeNotifier.CHAT_MODEL_CHANGE_NOTIFICATION).changeModel(modelItem, USAGE_ANSWER_PANEL);
        }
    }

    /**
     * The service map is updated first so getSelectionModelItem resolves against the new lists.
     * The label is enabled before reusing onModelSelected, which persists the key and may
     * broadcast it; a null selection leaves the label untouched.
     */
    private void onRefreshModel(Map<String, List<ChatModelItem>> modelList) {
        ModelService modelService = ModelService.getInstance();
        modelService.updateModelMap(modelList);
        ChatModelItem selectModel = modelService.getSelectionModelItem(project, sessionType);
        if (selectModel != null) {
            LOG.info("onRefreshModel, select model is " + selectModel.getKey());
            modelSelectedLabel.setVirtualEnabled(true);
            onModelSelected(selectModel);
        } else {
            LOG.warn("onRefreshModel, cannot get config model for " + sessionType);
        }
    }

    /**
     * All three handlers return early while the label is disabled, so the placeholder neither
     * opens the popup nor highlights.
     */
    private void setupModelSelectEvent() {
        this.modelSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!ChatModelChooser.this.modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                showModelListPopup();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (!ChatModelChooser.this.modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                ChatModelChooser.this.modelSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                ChatModelChooser.this.modelSelectedLabel.setBackgroundColor(hoverColor);

            }

            // Puts back the auxiliary foreground and the chooser's base background.
            @Override
            public void mouseExited(MouseEvent e) {
                if (!ChatModelChooser.this.modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                ChatModelChooser.this.modelSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                ChatModelChooser.this.modelSelectedLabel.setBackgroundColor(backgroundColor);
            }

        });
    }

    /**
     * Fetches the list for the converted session type; a null list aborts with a warning. An empty
     * list is still passed to the popup with index 0.
     */
    public void showModelListPopup() {
        List<ChatModelItem> list = ModelService.getInstance().getModelList(project, ModelUtil.convertSessionType(project, sessionType));
        if (list == null) {
            LOG.warn("get model list failed for " + sessionType);
            return;
        }
        // Preselects the first item whose key equals the stored key; with keys [a, b, c] and
        // stored "c" the index is 2. A stored "x", a blank key or missing settings leave it at 0.
        int selectIndex = 0;
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null && cosySetting.getChatModelSelected() != null) {
            String configModelKey = cosySetting.getChatModelSelected().get(ModelService.buildModelKey(project, ModelUtil.convertSessionType(project, sessionType)));
            LOG.info("get config model key for " + sessionType + " is " + configModelKey);
            if (StringUtils.isNotBlank(configModelKey)) {
                for (int i = 0; i < list.size(); i++) {
                    ChatModelItem item = list.get(i);
                    if (item.getKey().equals(configModelKey)) {
                        selectIndex = i;
                        break;
                    }
                }
            }
        }
        popup.showAbove(modelSelectedLabel, list, selectIndex);
    }


    /**
     * Returns the label, which is the component callers embed in their layouts.
     */
    public JComponent getBaseComponent() {
        return this.modelSelectedLabel;
    }

    /**
     * Rounded label showing the model's display name cut to 150 px, with the dropdown icon to the
     * right of the text because the text position is LEFT.
     */
    public static class ModelSelectedLabel extends RoundRectLabel {
        public final static int DEFAULT_VERTICAL_PADDING = 0;
        public final static int DEFAULT_HORIZONTAL_PADDING = 2;
        public final static int DEFAULT_HORIZONTAL_MARGIN = 0;
        public final static int DEFAULT_CORNER_RADIUS = 8;
        private static final int MAX_WIDTH = 150;
        @Getter
        ChatModelItem modelItem;
        /**
         * A flag of its own that setVirtualEnabled changes without calling setEnabled. Swing
         * therefore keeps delivering mouse events, and the listeners check this flag themselves.
         */
        private boolean enabled = false;

        public ModelSelectedLabel(ChatModelItem modelItem) {
            this(modelItem, ColorUtil.getEditorBackgroundColor());
        }

        public ModelSelectedLabel(ChatModelItem modelItem, Color backgroundColor) {
            super(modelItem.getDisplayName(), backgroundColor, DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS, DEFAULT_HORIZONTAL_MARGIN);
            this.modelItem = modelItem;
            // The full name goes to super first, then the text is replaced by a version fitted to
            // MAX_WIDTH; selectModel repeats this.
            String newText = FontUtil.getStringAdaptiveWidth(this, modelItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12f));
            setBackground(backgroundColor);
            setAlignmentY(0.5f);
        }


        /**
         * Only swaps the item and text; callers do the revalidate and repaint.
         */
        public void selectModel(ChatModelItem modelItem) {
            this.modelItem = modelItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modelItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);
        }

        /**
         * Enabled shows the inactive foreground and disabled shows the auxiliary one. Hover and
         * exit later override whichever is set.
         */
        public void setVirtualEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled) {
                setForeground(ColorUtil.getInactiveForegroundColor());
            } else {
                setForeground(ColorUtil.getAuxiliaryForegroundColor());
            }

        }

        public boolean isVirtualEnabled() {
            return enabled;
        }
    }

}

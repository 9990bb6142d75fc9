/*
 * Shows the current chat model as a small clickable label and lets the user pick another model
 * from a popup list, saving the choice per project and session type. The constructor wires the
 * label to the popup and subscribes to the login, logout, auth-change and model-list-refresh
 * topics on the project message bus. It also replays any cached auth status once on the Swing
 * event thread. Auth events decide whether the label shows a real model and accepts clicks, or
 * shows a placeholder and ignores them. ModelService supplies model lists and the current
 * selection, CosyPersistentSetting stores the chosen key, and dispose drops the bus subscriptions.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.cosy.service.ModelService;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.ChatModelListRefreshNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.tordenix.intellij.cosy.util.ModelUtil;
import com.tordenix.intellij.cosy.util.ThreadUtil;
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

import org.apache.commons.lang3.StringUtils;

public class ChatModelChooser {
    private static final Logger LOG = Logger.getInstance(ChatModelChooser.class);

    /**
     * Placeholder shown while no model can be chosen; onLogin compares against it by identity to
     * decide whether to enable the label, so it must stay one shared instance.
     */
    private static final ChatModelItem LOGOUT_MODEL_ITEM = ChatModelItem.builder().key("").displayName("models").build();

    /**
     * Width value passed to PrettyListPopup; the label itself uses its own separate MAX_WIDTH of
     * 150.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 200;
    PrettyListPopup<ChatModelItem> popup;
    ModelSelectedLabel modelSelectedLabel;
    MessageBusConnection messageBusConnection;
    /**
     * Raw session type; it is converted with ModelUtil.convertSessionType before building the
     * persisted-setting key and querying the model list, but is passed unconverted to
     * getSelectionModelItem.
     */
    String sessionType;
    Project project;
    Color backgroundColor;
    Color foregroundColor;
    Color hoverColor;

    /**
     * Defaults to the editor background, auxiliary foreground and button-hover colors.
     */
    public ChatModelChooser(Project project, String sessionType) {
        this(project,
                sessionType,
                ColorUtil.getEditorBackgroundColor(),
                ColorUtil.getAuxiliaryForegroundColor(),
                ColorUtil.getButtonHoverBackgroundColor());
    }

    public ChatModelChooser(Project project, String sessionType, Color backgroundColor, Color foregroundColor, Color hoverColor) {
        this.sessionType = sessionType;
        this.project = project;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.hoverColor = hoverColor;


        // 展示模型选择
        modelSelectedLabel = new ModelSelectedLabel(LOGOUT_MODEL_ITEM, backgroundColor);
        // onModelSelected is the popup's callback, so a pick from the list both updates the label
        // and stores the key.
        popup = new PrettyListPopup<ChatModelItem>(project, this::onModelSelected, MAX_DISPLAY_NAME_WIDTH);
        // Must run after the label is created, since it attaches the click and hover listeners to
        // it.
        setupModelSelectEvent();


        // The connection is kept in a field so dispose can disconnect all four subscriptions at
        // once.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        messageBusConnection.subscribe(ChatModelListRefreshNotifier.CHAT_MODEL_LIST_REFRESH_NOTIFICATION, this::onRefreshModel);

        // Replays an auth state that is already known, so a chooser created after login does not
        // wait for the next notification; the call is deferred to the Swing event thread with
        // invokeLater.
        AuthStatus cachedStatus = LoginUtil.getCachedAuthStatus(project);
        if (cachedStatus != null && cachedStatus.getStatus() != null) {
            SwingUtilities.invokeLater(() -> {
                onAuthStatusChange(cachedStatus);
            });
        }
    }

    /**
     * Disconnects from the message bus; after this no auth or refresh events reach the chooser.
     */
    public void dispose() {
        messageBusConnection.disconnect();
    }

    /**
     * Routes an auth status to one of three outcomes: logged-in personal users (standard or
     * professional type) get the placeholder with clicks disabled; other logged-in users go
     * through onLogin to load their selection; any other or missing status goes through onLogout.
     */
    private void onAuthStatusChange(AuthStatus status) {
        // A null status or null state counts as not personal, and such statuses also fail the
        // login check below and fall to the logout branch.
        boolean isPersonalUser = status != null && status.getStatus() != null &&
                (AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(status.getUserType())
                        || AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(status.getUserType()));

        if (status != null && status.getStatus() != null && status.getStatus().intValue() == AuthStateEnum.LOGIN.getValue()) {
            if (isPersonalUser) {
                modelSelectedLabel.selectModel(LOGOUT_MODEL_ITEM);
                modelSelectedLabel.setVirtualEnabled(false);
                modelSelectedLabel.revalidate();
                modelSelectedLabel.repaint();
            } else {
                onLogin(status);
            }
        } else {
            onLogout(status);
        }
    }

    /**
     * Looks up the saved selection on a background thread via ThreadUtil, then updates the label
     * on the Swing event thread; it does nothing unless the status is LOGIN.
     */
    private void onLogin(AuthStatus status) {
        ThreadUtil.execute(() -> {
            if (null != status && AuthStateEnum.LOGIN.getValue() == status.getStatus()) {
                LOG.info("start to init model: " + System.currentTimeMillis());
                // A null result falls back to the placeholder, which then leaves the label
                // disabled.
                ChatModelItem selectModel = ModelService.getInstance().getSelectionModelItem(project, sessionType);
                if (selectModel == null) {
                    selectModel = LOGOUT_MODEL_ITEM;
                }
                // Effectively-final copy required for capture by the lambda below.
                ChatModelItem finalSelectModel = selectModel;
                SwingUtilities.invokeLater(() -> {
                    modelSelectedLabel.selectModel(finalSelectModel);
                    // Only the placeholder leaves clicks disabled; any real model enables the
                    // popup.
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
     * Clears ModelService's cache, then resets the label to the placeholder and disables clicks.
     */
    private void onLogout(AuthStatus status) {
        ModelService.getInstance().clearCache();
        modelSelectedLabel.selectModel(LOGOUT_MODEL_ITEM);
        modelSelectedLabel.setVirtualEnabled(false);
        modelSelectedLabel.revalidate();
        modelSelectedLabel.repaint();
    }

    /**
     * Shows the picked model and stores its key in the persisted chat-model map, under a key built
     * from the project and the converted session type, so showModelListPopup can preselect it.
     * Null picks are ignored. If the settings state is null, the label still changes but nothing
     * is stored.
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
    }

    /**
     * Handles a pushed model-list map: it stores the map in ModelService, then resolves the
     * current selection again. When a selection exists, it enables the label and applies it
     * through onModelSelected, which also writes its key back to the settings. With no selection,
     * the label stays as it was and only a warning is logged.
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
     * Clicks open the popup and hovering swaps the foreground and background colors. Each handler
     * returns early while the label is virtually disabled, so the placeholder neither opens
     * anything nor highlights.
     */
    private void setupModelSelectEvent() {
        modelSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                showModelListPopup();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (!modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                // Hover uses the text-pane foreground and the hover background; mouseExited below
                // restores the auxiliary foreground and the base background.
                modelSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                modelSelectedLabel.setBackgroundColor(hoverColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!modelSelectedLabel.isVirtualEnabled()) {
                    return;
                }
                modelSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                modelSelectedLabel.setBackgroundColor(backgroundColor);
            }
        });
    }

    /**
     * Fetches the model list for the converted session type and opens the popup above the label
     * with the saved model preselected. The index stays 0, the first entry, when no key is saved,
     * the key is blank or no item matches. For keys [a, b, c] and a saved key b, the loop stops at
     * index 1. A null list logs a warning and shows nothing.
     */
    public void showModelListPopup() {
        List<ChatModelItem> list = ModelService.getInstance().getModelList(project, ModelUtil.convertSessionType(project, sessionType));
        if (list == null) {
            LOG.warn("get model list failed for " + sessionType);
            return;
        }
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
     * Returns the label, which callers add to their layout; the popup is also positioned relative
     * to it.
     */
    public JComponent getBaseComponent() {
        return modelSelectedLabel;
    }


    /**
     * Rounded label that shows the chosen model's name fitted to MAX_WIDTH, with a trailing icon
     * and a hand cursor. It keeps its own clickable flag, separate from the component's enabled
     * state.
     */
    static class ModelSelectedLabel extends RoundRectLabel {

        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;

        private static final int MAX_WIDTH = 150;
        ChatModelItem modelItem;

        /**
         * Starts false, so a new label ignores clicks and hover until setVirtualEnabled(true) is
         * called.
         */
        private boolean enabled = false;

        public ModelSelectedLabel(ChatModelItem modelItem) {
            this(modelItem, ColorUtil.getEditorBackgroundColor());
        }

        public ModelSelectedLabel(ChatModelItem modelItem, Color backgroundColor) {
            // The super call receives the full display name; the text is then replaced with the
            // width-fitted version.
            super(modelItem.getDisplayName(), backgroundColor, DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS, DEFAULT_HORIZONTAL_MARGIN);
            this.modelItem = modelItem;
            // 当 title 宽度超过 150 时，截取 title 展示
            String newText = FontUtil.getStringAdaptiveWidth(this, modelItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Places the text to the left of the icon, so the icon appears after the model name.
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12f));
            setBackground(backgroundColor);
            setAlignmentY(0.5f);
        }

        /**
         * Stores the item and fits its display name to MAX_WIDTH; callers revalidate and repaint
         * afterwards. modelItem must be non-null because its display name is read directly.
         */
        public void selectModel(ChatModelItem modelItem) {
            this.modelItem = modelItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modelItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);
        }

        /**
         * Sets the flag that the mouse handlers check and picks the resting foreground: the
         * inactive foreground when clickable, the auxiliary foreground when not.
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
            return this.enabled;
        }

    }


}

/*
 * Drives the chat input's model-class picker: a small rounded label showing the current model
 * class and a popup list for choosing another, with the choice saved in the plugin settings as a
 * model class id. Message-bus events for login, logout, auth changes, language changes and
 * model-class pushes control the label's visibility, its text and the current selection. Each auth
 * state seen is reduced to an identity key plus a revision counter that rises whenever the key
 * changes. Background work captures both values and drops its result if either has moved, so a
 * list built for one account is not shown or applied after a switch. When a logged-in identity
 * changes, the saved choice is cleared and a pending revision is recorded, and the next model list
 * for that same revision has its first selectable entry applied. Personal users also see their
 * enabled BYOK models below a separator and a section header.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat.chooser;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassSectionHeader;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassSeparator;
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.ByokModel;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProvider;
import com.tordenix.intellij.cosy.core.lsp.result.ByokProviderType;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.tordenix.intellij.cosy.service.ByokConfigService;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.components.CreditsUsageAvailability;
import com.tordenix.intellij.cosy.ui.components.CustomModelItem;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.enums.ChatModelClassEnum;
import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthLogoutNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AuthStateChangeNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.ChatModelClassNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * 模型选择器
 */
public class ChatModelClassChooser {
    private static final Logger LOG = Logger.getInstance(ChatModelClassChooser.class);
    /**
     * Switch-type tag sent to telemetry when the selection changes because of a pushed model-class
     * update rather than a user pick.
     */
    private static final String SWITCH_MODEL_AUTO = "auto";
    /**
     * Switch-type tag sent to telemetry for a selection made from the popup.
     */
    private static final String SWITCH_MODEL_MANUAL = "manual";
    private static final int MAX_DISPLAY_NAME_WIDTH = 0;
    /**
     * Popup list of model rows, with separator and header rows for personal users; its selection
     * callback forwards only ChatModelClassItem rows, so clicks on separator or header rows do
     * nothing.
     */
    PrettyListPopup<PrettyListPopup.PrettyBaseListItem>
            popup;
    ModeSelectedLabel modeSelectedLabel;
    MessageBusConnection messageBusConnection;
    Project project;
    AskInputPanel askInputPanel;
    /**
     * Rises by one each time updateAuthSnapshot sees a new identity key. Async tasks compare it
     * with the value they captured, which catches an A→B→A account switch that leaves the key
     * itself unchanged.
     */
    private volatile long authRevision = 0L;
    /**
     * Identity key of the last auth state seen, compared against fresh states to decide whether
     * the account changed.
     */
    private volatile String authIdentityKey = buildAuthIdentityKey(AuthStatus.NOT_LOGIN);
    /**
     * Revision at which an auth-driven "select first model" is still owed, or -1 when nothing is
     * pending. It is cleared by a successful auto-selection or by any call to onModeSelected.
     */
    private volatile long pendingAuthModelSelectionRevision = -1L;

    /**
     * The order here matters: the label must exist before the popup, mouse listener and
     * subscriptions refer to it. It stays hidden until a login status arrives.
     */
    public ChatModelClassChooser(Project project, AskInputPanel askInputPanel, List<ChatModelClassResult> modelClasses) {
        this.project = project;
        this.askInputPanel = askInputPanel;
        AuthStatus cachedStatus = LoginUtil.getCachedAuthStatus(project);
        // Seeding the key from the cached status means the first onAuthStatusChange with that same
        // status is not treated as an account change, so it neither bumps the revision nor clears
        // the saved model.
        authIdentityKey = buildAuthIdentityKey(cachedStatus);

        // Custom saved models may be restored only for personal users. If no enabled model class
        // is found, the item is null and the label starts with empty text.
        modeSelectedLabel = new ModeSelectedLabel(getInitModeItem(modelClasses, null, shouldAllowCustomModels(project)));
        modeSelectedLabel.setVisible(false);

        // 初始化弹出列表
        popup = new PrettyListPopup<>(
                project,
                item -> {
                    if (item instanceof ChatModelClassItem) {
                        onModeSelected((ChatModelClassItem) item);
                    }
                }, 0
        );
        // The popup ends up with hover highlighting turned off.
        popup.setHoverEnabled(false);

        setupModeSelectEvent();

        // The connection is kept so dispose() can detach every subscription below in one call.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, (AuthLoginNotifier) this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, (AuthLogoutNotifier) this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, (AuthStateChangeNotifier) this::onAuthStatusChange);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, (LanguageChangedNotifier) this::updateUiTexts);
        messageBusConnection.subscribe(
                ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER, new ChatModelClassNotifier() {
                    @Override
                    public void refreshModelClass(ChatModelClassItem item) {
                        // A single pushed item either updates the label in place or switches to
                        // it; see refreshModelClass.
                        ChatModelClassChooser.this.refreshModelClass(item);
                    }

                    @Override
                    public void refreshModelClasses(Map<String, List<ChatModelClassResult>> modelClasses) {
                        ChatModelClassChooser.this.refreshModelClasses(modelClasses);
                    }
                }
        );

        // 优先复用本地登录缓存
        ThreadUtil.execute(() -> {
            AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);

            SwingUtilities.invokeLater(() -> onAuthStatusChange(status));
        });
    }
    /**
     * If the pushed item has the same id as the current one, only the label is refreshed with the
     * new metadata, with no persistence and no telemetry. Any other id goes through onModeSelected
     * tagged "auto", which saves it and reports the switch.
     */
    private void refreshModelClass(ChatModelClassItem item) {
        ChatModelClassItem fromMode = modeSelectedLabel.getModeItem();
        if (fromMode.getModelClassId().equals(item.getModelClassId())) {
            modeSelectedLabel.selectMode(item);
            modeSelectedLabel.revalidate();
            modeSelectedLabel.repaint();
        } else {
            onModeSelected(item, SWITCH_MODEL_AUTO);
        }
    }
    /**
     * Handles a pushed map of model lists keyed by session type and uses only the list for this
     * panel's session type. A missing or empty list is ignored. The auth snapshot is updated first
     * so an owed first-model selection can be applied from the pushed list, and the popup is
     * rebuilt only if it is currently open.
     */
    private void refreshModelClasses(Map<String, List<ChatModelClassResult>> modelClassesByScene) {
        if (modelClassesByScene == null) {
            return;
        }
        List<ChatModelClassResult> modelClasses = modelClassesByScene.get(askInputPanel.getSessionType());
        if (modelClasses == null || modelClasses.isEmpty()) {
            return;
        }

        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        boolean authChanged = updateAuthSnapshot(authStatus);
        markSelectedModelNeedsRefreshIfLoggedInAuthChanged(authStatus, authChanged);
        // Snapshot values captured before any async hop; every later step checks them again and
        // bails out if the account changed in between.
        long popupAuthRevision = authRevision;
        String popupAuthIdentityKey = authIdentityKey;
        boolean personalUser = LoginUtil.isPersonalUser(authStatus);
        // Credit-factor hints are hidden on built-in rows whenever credits usage is not active for
        // this user.
        boolean hideCreditFactorHint = shouldHideCreditFactorHintForBuiltInModelItems(
                CreditsUsageAvailability.isCreditsUsage(project, authStatus));
        List<ChatModelClassItem> modelItems = buildModelClassItems(modelClasses, hideCreditFactorHint);
        // This runs even when the popup is closed, so a pending auth-driven selection can complete
        // from a pushed list.
        applyFirstModelClassIfPending(popupAuthRevision, popupAuthIdentityKey, modelItems);
        if (!popup.isVisible()) {
            return;
        }

        if (personalUser) {
            // Custom models are read from settings on a pooled thread. Both the pooled step and
            // the EDT step check the snapshot again, and the EDT step also checks that the popup
            // is still open, before the list is replaced.
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                if (!isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                    return;
                }
                List<ChatModelClassItem> customModels = loadCustomModels();
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (popup.isVisible() && isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                        showPersonalUserPopup(modelItems, customModels);
                    }
                });
            });
        } else {
            ApplicationManager.getApplication().invokeLater(() -> {
                if (popup.isVisible() && isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                    showPopupWithList(new ArrayList<>(modelItems));
                }
            });
        }
    }
    /**
     * Convenience overload with no expiry callback that allows custom models.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses) {
        return getInitModeItem(modelClasses, null);
    }

    /**
     * Convenience overload that allows custom models.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses, Consumer<ChatModelClassItem> expireConsumer) {
        return getInitModeItem(modelClasses, expireConsumer, true);
    }

    /**
     * Resolves the initial selection from the saved id. A listed model is used if it is enabled;
     * otherwise, when custom models are allowed, a matching enabled BYOK model is used, and
     * failing that the default or first enabled model, which is passed to expireConsumer. Example:
     * saved "x" is listed but disabled, custom models are allowed, and no BYOK model has key "x",
     * so the default item is returned and also given to expireConsumer. When custom models are not
     * allowed, the same fallback happens but the consumer is not called.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses,
                                                     Consumer<ChatModelClassItem> expireConsumer,
                                                     boolean allowCustomModel) {
        // Keyed by name in list order. On duplicate names the first entry wins, so the later ones
        // can never be restored from the saved id.
        LinkedHashMap<String, ChatModelClassResult> map = modelClasses.stream()
                .collect(Collectors.toMap(ChatModelClassResult::getName, e -> e, (e1, e2) -> e1, LinkedHashMap::new));
        // With no model classes there is nothing to select, and callers must accept null.
        if (map.isEmpty()) {
            return null;
        }
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            String modeClassSelected = CosyPersistentSetting.getInstance().getState().getChatModeClassSelected();
            if (StringUtils.isNotEmpty(modeClassSelected)) {
                if (map.containsKey(modeClassSelected) && Boolean.TRUE.equals(map.get(modeClassSelected).getEnabled())) {
                    return new ChatModelClassItem(
                            ChatModelClassEnum.getById(modeClassSelected), map.get(modeClassSelected)
                    );
                } else if (allowCustomModel) {
                    ChatModelClassItem customModelItem = findCustomModelItemById(modeClassSelected);
                    if (customModelItem != null) {
                        return customModelItem;
                    }
                    ChatModelClassItem item = getValidChatModelClassItem(modelClasses);
                    if (null != expireConsumer && null != item) {
                        expireConsumer.accept(item);
                    }
                    return item;
                }
            }
        }
        return getValidChatModelClassItem(modelClasses);
    }

    private static boolean shouldAllowCustomModels(Project project) {
        return LoginUtil.isPersonalUser(LoginUtil.getAuthStatusCacheFirst(project));
    }

    /**
     * Matches only enabled saved BYOK configs, and only by model key, ignoring the provider. The
     * first match in saved order wins, and null is returned for an empty id or when nothing is
     * saved.
     */
    @Nullable
    private static ChatModelClassItem findCustomModelItemById(String modelId) {
        if (StringUtils.isEmpty(modelId)) {
            return null;
        }
        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        if (settings == null ||
            settings.getByokModelConfigs() == null ||
            settings.getByokModelConfigs().isEmpty()) {
            return null;
        }

        List<CustomModelItem> savedModels = CustomModelItem.Companion.fromByokModelConfigs(settings.getByokModelConfigs());
        for (CustomModelItem customModel : savedModels) {
            if (customModel.getEnabled() && modelId.equals(customModel.getModelKey())) {
                return buildChatModelClassItemFromCustomModelItem(customModel);
            }
        }
        return null;
    }

    /**
     * Rebuilds a selectable item from a saved BYOK config alone: the "VL" tag marks multimodal
     * support, the "Reasoning" tag marks reasoning support, and the price factor is 0. The item
     * has no ChatModelClassEnum and carries the provider display name, which is how
     * isCustomModelItem recognises it later.
     */
    private static ChatModelClassItem buildChatModelClassItemFromCustomModelItem(CustomModelItem customModel) {
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName(customModel.getModelKey());
        result.setDisplayName(customModel.getModelDisplayName().getLocalizedName());
        result.setEnabled(true);
        result.setMultiModalSupported(customModel.getTags().contains("VL"));
        result.setReasoningSupported(customModel.getTags().contains("Reasoning"));
        result.setPriceFactor(0.0);
        return new ChatModelClassItem(null, result, customModel.getProviderDisplayName().getLocalizedName(), true);
    }

    /**
     * Picks the first model that is both enabled and default, and stops there; otherwise it picks
     * the first enabled model; otherwise it returns null. Example: [a enabled, b default but
     * disabled, c default and enabled] gives c, while [a disabled, b enabled] gives b.
     */
    @Nullable
    private static ChatModelClassItem getValidChatModelClassItem(List<ChatModelClassResult> modelClasses) {
        ChatModelClassResult defaultItem = null, firstEnabledItem = null;
        for (ChatModelClassResult modelClass : modelClasses) {
            boolean enabled = Boolean.TRUE.equals(modelClass.getEnabled());
            if (enabled && null == firstEnabledItem) {
                firstEnabledItem = modelClass;
            }
            if ((Boolean.TRUE.equals(modelClass.isDefault())) && enabled) {
                defaultItem = modelClass;
                break;
            }
        }
        if (null != defaultItem) {
            return new ChatModelClassItem(
                    ChatModelClassEnum.getById(defaultItem.getName()),
                    defaultItem
            );
        } else {
            LOG.info("no default model class, try to use first enabled item");
            if (null != firstEnabledItem) {
                return new ChatModelClassItem(
                        ChatModelClassEnum.getById(firstEnabledItem.getName()),
                        firstEnabledItem
                );
            } else {
                LOG.warn("no enabled model class");
                return null;
            }
        }
    }

    /**
     * Called on a language change. The display name is truncated again to the label's width limit
     * and the tooltip is reloaded from the bundle in the new locale.
     */
    private void updateUiTexts() {
        modeSelectedLabel.setText(
                FontUtil.getStringAdaptiveWidth(
                        modeSelectedLabel,
                        modeSelectedLabel.modeItem.getDisplayName(),
                        ModeSelectedLabel.MAX_WIDTH,
                        false
                ));
        modeSelectedLabel.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Closes any open popup and detaches all message-bus subscriptions made in the constructor.
     */
    public void dispose() {
        popup.cancel();
        messageBusConnection.disconnect();
    }

    /**
     * Only a LOGIN status counts as logged in; any other status, null included, is handled as a
     * logout.
     */
    private void onAuthStatusChange(AuthStatus status) {
        if (isLoggedInStatus(status)) {
            onLogin(status);
        } else {
            onLogout(status);
        }
    }

    /**
     * True only for a non-null status whose code equals the LOGIN state value.
     */
    private static boolean isLoggedInStatus(AuthStatus status) {
        return status != null
                && status.getStatus() != null
                && status.getStatus() == AuthStateEnum.LOGIN.getValue();
    }

    /**
     * On a new identity key, the revision is bumped and any open popup is closed, because its rows
     * belong to the previous account. Returns whether the identity changed.
     */
    private boolean updateAuthSnapshot(AuthStatus status) {
        String nextAuthIdentityKey = buildAuthIdentityKey(status);
        if (!Objects.equals(authIdentityKey, nextAuthIdentityKey)) {
            authIdentityKey = nextAuthIdentityKey;
            authRevision++;
            popup.cancel();
            return true;
        }
        return false;
    }

    /**
     * Joins status code, user id, org id and user type with "|", turning null parts into empty
     * segments. Example: status 2, id "u1", no org and type "p" give "2|u1||p". A null status or
     * null status code yields an empty key, so all such states compare equal.
     */
    static String buildAuthIdentityKey(AuthStatus status) {
        if (status == null || status.getStatus() == null) {
            return "";
        }
        return String.join(
                "|",
                String.valueOf(status.getStatus()),
                StringUtils.defaultString(status.getId()),
                StringUtils.defaultString(status.getOrgId()),
                StringUtils.defaultString(status.getUserType())
        );
    }

    /**
     * Both the revision and the key must match. The key alone would accept a task started before
     * an A→B→A switch, while the revision alone would not catch a key that changed without the
     * counter moving.
     */
    static boolean isSameAuthSnapshot(
            long expectedRevision,
            String expectedAuthIdentityKey,
            long currentRevision,
            String currentAuthIdentityKey
    ) {
        return expectedRevision == currentRevision
                && Objects.equals(expectedAuthIdentityKey, currentAuthIdentityKey);
    }

    private boolean isCurrentAuthSnapshot(long expectedRevision, String expectedAuthIdentityKey) {
        return isSameAuthSnapshot(expectedRevision, expectedAuthIdentityKey, authRevision, authIdentityKey);
    }

    /**
     * An item counts as custom when it has no ChatModelClassEnum and does have hint text, which
     * matches how BYOK rows are built in this class.
     */
    static boolean isCustomModelItem(ChatModelClassItem modeItem) {
        return modeItem != null && modeItem.getModelClass() == null && modeItem.getItemHintText() != null;
    }

    static boolean shouldRefreshSelectedModelForAuth(boolean authChanged) {
        return authChanged;
    }

    /**
     * Acts only when the new state is logged in and the identity changed. It records the current
     * revision as owed a first-model selection and clears the saved id, so a later getInitModeItem
     * falls back to the default instead of restoring the previous account's pick.
     */
    private void markSelectedModelNeedsRefreshIfLoggedInAuthChanged(AuthStatus status, boolean authChanged) {
        if (!isLoggedInStatus(status) || !shouldRefreshSelectedModelForAuth(authChanged)) {
            return;
        }
        pendingAuthModelSelectionRevision = authRevision;
        clearSelectedModelClass();
    }

    /**
     * A fetch starts both when a selection was just marked and when one is still owed for the
     * current revision from an earlier event.
     */
    private void refreshSelectedModelIfLoggedInAuthChanged(AuthStatus status, boolean authChanged) {
        markSelectedModelNeedsRefreshIfLoggedInAuthChanged(status, authChanged);
        if (pendingAuthModelSelectionRevision == authRevision) {
            selectFirstModelClassForCurrentAuthAsync(authRevision, authIdentityKey, status);
        }
    }

    /**
     * Saving an empty id makes getInitModeItem skip straight to the default or first enabled
     * model.
     */
    private void clearSelectedModelClass() {
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            cosySetting.setChatModeClassSelected("");
        }
    }

    /**
     * Without a language service this returns early and leaves the selection pending, so the next
     * popup open or pushed list can still apply it. Otherwise the credit state is refreshed and
     * the model list queried on a pooled thread, and the result is applied on the EDT, which
     * checks the pending revision again.
     */
    private void selectFirstModelClassForCurrentAuthAsync(
            long expectedRevision,
            String expectedAuthIdentityKey,
            AuthStatus status
    ) {
        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
        if (languageService == null) {
            return;
        }
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            if (!isPendingAuthModelSelection(expectedRevision, expectedAuthIdentityKey)) {
                return;
            }
            boolean hideCreditFactorHint = shouldHideCreditFactorHintForBuiltInModelItems(
                    CreditsUsageAvailability.refreshAndIsCreditsUsage(project, status, languageService));
            List<ChatModelClassItem> modelItems = queryModelClassItemsWithFallback(languageService, hideCreditFactorHint);
            ApplicationManager.getApplication().invokeLater(() -> applyFirstModelClassIfPending(
                    expectedRevision,
                    expectedAuthIdentityKey,
                    modelItems
            ));
        });
    }

    /**
     * The selection is still owed only if it was recorded for this revision and the auth snapshot
     * has not moved since.
     */
    private boolean isPendingAuthModelSelection(long expectedRevision, String expectedAuthIdentityKey) {
        return pendingAuthModelSelectionRevision == expectedRevision
                && isCurrentAuthSnapshot(expectedRevision, expectedAuthIdentityKey);
    }

    /**
     * The pending marker is cleared only after an item is actually selected. An empty list leaves
     * it set so a later list can still complete the selection.
     */
    private void applyFirstModelClassIfPending(
            long expectedRevision,
            String expectedAuthIdentityKey,
            List<ChatModelClassItem> modelItems
    ) {
        if (!isPendingAuthModelSelection(expectedRevision, expectedAuthIdentityKey)) {
            return;
        }
        ChatModelClassItem firstItem = getFirstSelectableModelClassItem(modelItems);
        if (firstItem == null) {
            return;
        }
        selectModelClass(firstItem);
        pendingAuthModelSelectionRevision = -1L;
    }

    /**
     * Returns the first non-null enabled item. If none is enabled, it returns the first element
     * even if that item is disabled or null. Example: [A disabled, B enabled] gives B, and [A
     * disabled] gives A.
     */
    @Nullable
    static ChatModelClassItem getFirstSelectableModelClassItem(List<ChatModelClassItem> modelItems) {
        if (modelItems == null || modelItems.isEmpty()) {
            return null;
        }
        for (ChatModelClassItem item : modelItems) {
            if (item != null && item.isEnabled()) {
                return item;
            }
        }
        return modelItems.get(0);
    }

    /**
     * Updates the label and saves the id without emitting telemetry; the caller is responsible for
     * clearing the pending marker.
     */
    private void selectModelClass(ChatModelClassItem item) {
        modeSelectedLabel.selectMode(item);
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            cosySetting.setChatModeClassSelected(item.getModelClassId());
        }
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * The snapshot must be updated before the refresh check, since that check depends on whether
     * the identity just changed.
     */
    private void onLogin(AuthStatus status) {
        boolean authChanged = updateAuthSnapshot(status);
        refreshSelectedModelIfLoggedInAuthChanged(status, authChanged);
        modeSelectedLabel.setVisible(true);
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Updating the snapshot on logout bumps the revision when the key changes, which makes every
     * in-flight popup or selection task discard its result.
     */
    private void onLogout(AuthStatus status) {
        updateAuthSnapshot(status);
        popup.cancel();
        modeSelectedLabel.setVisible(false);
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Entry point for a pick from the popup; the switch is reported to telemetry as manual.
     */
    public void onModeSelected(ChatModelClassItem modeItem) {
        onModeSelected(modeItem, SWITCH_MODEL_MANUAL);
    }

    /**
     * Custom items are refused for non-personal users. Any call that gets past the null and custom
     * checks cancels an owed auth-driven selection before the same-id check, so even picking the
     * current model again stops a later automatic switch.
     */
    public void onModeSelected(ChatModelClassItem modeItem, String type) {
        if (modeItem == null) {
            return;
        }
        if (!LoginUtil.isPersonalUser(LoginUtil.getAuthStatusCacheFirst(project)) && isCustomModelItem(modeItem)) {
            return;
        }
        pendingAuthModelSelectionRevision = -1L;
        ChatModelClassItem fromMode = modeSelectedLabel.getModeItem();
        // Choosing the model that is already selected changes nothing and emits no telemetry.
        if (fromMode.getModelClassId().equals(modeItem.getModelClassId())) {
            LOG.info("model class is same, no need to change");
            return;
        }

        modeSelectedLabel.selectMode(modeItem);
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            cosySetting.setChatModeClassSelected(modeItem.getModelClassId());
        }
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();

        // Two fresh random UUIDs are passed for each switch, together with the old id, the new id,
        // the assistant session type and the auto or manual tag.
        TelemetryService.getInstance().telemetryChatModelClassSwitch(
                project,
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString(),
                fromMode.getModelClassId(),
                modeItem.getModelClassId(),
                SessionTypeEnum.ASSISTANT.getTelemetryType(),
                type
        );
    }

    /**
     * A click opens the list, and hovering swaps the label between highlight colours and its
     * resting colours.
     */
    private void setupModeSelectEvent() {
        modeSelectedLabel.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        showModeListPopup();
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                        modeSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                        modeSelectedLabel.setBackgroundColor(ColorUtil.getButtonHoverBackgroundColor());
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        modeSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                        modeSelectedLabel.setBackgroundColor(ColorUtil.getEditorBackgroundColor());
                    }
                }
        );
    }

    /**
     * Any open popup is closed first. If the language service is not ready, a background task
     * posts an EDT callback that calls checkAndWaitCosyState and opens the list only when that
     * returns true.
     */
    public void showModeListPopup() {
        popup.cancel();
        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
        if (null == languageService) {
            LOG.info("language service is null, wait for init");
            ThreadUtil.execute(() -> SwingUtilities.invokeLater(() -> {
                if (Cosy.INSTANCE.checkAndWaitCosyState(null, askInputPanel.getProject())) {
                    doShowModelClassListPop(Cosy.INSTANCE.getLanguageService(project));
                }
            }));
        } else {
            doShowModelClassListPop(languageService);
        }
    }

    /**
     * Runs on the caller's thread and queries the model list synchronously through the language
     * service. The auth snapshot is taken before the query, so an owed first-model selection can
     * be applied from the fresh list and a popup for a stale account is never shown.
     */
    private void doShowModelClassListPop(LanguageWebSocketService languageService) {
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        boolean authChanged = updateAuthSnapshot(authStatus);
        markSelectedModelNeedsRefreshIfLoggedInAuthChanged(authStatus, authChanged);
        long popupAuthRevision = authRevision;
        String popupAuthIdentityKey = authIdentityKey;
        boolean hideCreditFactorHint = shouldHideCreditFactorHintForBuiltInModelItems(
                CreditsUsageAvailability.refreshAndIsCreditsUsage(project, authStatus, languageService));
        boolean personalUser = LoginUtil.isPersonalUser(authStatus);
        if (personalUser) {
            List<ChatModelClassItem> modelItems = queryModelClassItemsWithFallback(languageService, hideCreditFactorHint);
            // The query can take a while, so the snapshot is checked again before its result is
            // used.
            if (!isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                return;
            }
            applyFirstModelClassIfPending(popupAuthRevision, popupAuthIdentityKey, modelItems);
            // Custom models are loaded on a pooled thread and the popup is shown on the EDT, with
            // a snapshot check before each step.
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                if (!isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                    return;
                }
                List<ChatModelClassItem> customModels = loadCustomModels();
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                        showPersonalUserPopup(modelItems, customModels);
                    }
                });
            });
        } else {
            List<ChatModelClassItem> modelItems = queryModelClassItemsWithFallback(languageService, hideCreditFactorHint);
            applyFirstModelClassIfPending(popupAuthRevision, popupAuthIdentityKey, modelItems);
            if (isCurrentAuthSnapshot(popupAuthRevision, popupAuthIdentityKey)) {
                showPopupWithList(new ArrayList<>(modelItems));
            }
        }
    }

    /**
     * Example: credits usage inactive (false) gives true, so built-in rows hide their credit
     * factor.
     */
    static boolean shouldHideCreditFactorHintForBuiltInModelItems(boolean creditsUsage) {
        return !creditsUsage;
    }

    /**
     * Never returns an empty list. A missing language service, or a query that yields no items,
     * produces a single local Auto item so the popup and first-model selection always have an
     * entry.
     */
    private List<ChatModelClassItem> queryModelClassItemsWithFallback(LanguageWebSocketService languageService, boolean hideCreditFactorHint) {
        if (languageService == null) {
            LOG.warn("language service is null when query model classes, fallback to local auto");
            return List.of(new ChatModelClassItem(ChatModelClassEnum.AUTO, buildAutoModelClassResult(), null, hideCreditFactorHint));
        }

        List<ChatModelClassResult> modelClasses = languageService.queryModelClasses(
                askInputPanel.getSessionType()
        );

        List<ChatModelClassItem> modelItems = buildModelClassItems(modelClasses, hideCreditFactorHint);
        if (!modelItems.isEmpty()) {
            return modelItems;
        }

        return List.of(new ChatModelClassItem(ChatModelClassEnum.AUTO, buildAutoModelClassResult(), null, hideCreditFactorHint));
    }

    /**
     * Maps each result to an item whose enum is looked up by name, with no hint text. A null list
     * gives an empty list.
     */
    private List<ChatModelClassItem> buildModelClassItems(List<ChatModelClassResult> modelClasses, boolean hideCreditFactorHint) {
        if (modelClasses == null) {
            return List.of();
        }
        return modelClasses.stream()
                .map(e -> new ChatModelClassItem(ChatModelClassEnum.getById(e.getName()), e, null, hideCreditFactorHint))
                .collect(Collectors.toList());
    }

    /**
     * Built-in rows come first. Only when custom models exist are a separator, a section header
     * built from a bundle key and tags, and the custom rows appended. The header tags come from
     * the BYOK config, defaulting to "limited_time_free" when the config or its tags are absent.
     */
    private void showPersonalUserPopup(List<ChatModelClassItem> modelItems, List<ChatModelClassItem> customModels) {
        List<PrettyListPopup.PrettyBaseListItem> list = new ArrayList<>(modelItems);
        if (!customModels.isEmpty()) {
            list.add(ChatModelClassSeparator.INSTANCE);
            ByokConfigResult byokConfig = ByokConfigService.INSTANCE.getByokConfig();
            List<String> sectionTags = (byokConfig != null && byokConfig.getTags() != null)
                    ? byokConfig.getTags()
                    : List.of("limited_time_free");
            list.add(new ChatModelClassSectionHeader(
                    "chat.model.class.section.custom.models",
                    4,
                    sectionTags));
            list.addAll(customModels);
        }
        showPopupWithList(list);
    }

    /**
     * If the current model is not enabled, the first enabled model row is preselected, or row 0 if
     * there is none. Example: [A disabled, B enabled] preselects index 1. Otherwise the current
     * item's index is used; indexOf relies on item equality and gives -1 when the current item is
     * not in the list.
     */
    private void showPopupWithList(List<PrettyListPopup.PrettyBaseListItem> list) {
        popup.cancel();
        // 选中项初始化不运行, 则跳到第一个可以运行的项
        if (!Boolean.TRUE.equals(modeSelectedLabel.modeItem.getMeta().getEnabled())) {
            int selectIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                PrettyListPopup.PrettyBaseListItem item = list.get(i);
                if (item instanceof ChatModelClassItem
                        && Boolean.TRUE.equals(((ChatModelClassItem) item).getMeta().getEnabled())
                ) {
                    selectIndex = i;
                    break;
                }
            }
            popup.showAbove(
                    modeSelectedLabel,
                    list,
                    selectIndex
            );
            return;
        }
        popup.showAbove(
                modeSelectedLabel,
                list,
                list.indexOf(modeSelectedLabel.modeItem)
        );
    }

    /**
     * Result used for the Auto item when no model list is available. It is enabled and marked
     * default so both getValidChatModelClassItem and getFirstSelectableModelClassItem accept it.
     */
    public static ChatModelClassResult buildAutoModelClassResult() {
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName("auto");
        result.setDisplayName("Auto");
        result.setEnabled(true);
        result.setDefault(true);
        result.setMultiModalSupported(true);
        result.setReasoningSupported(false);
        result.setPriceFactor(-1.0);
        result.setOriginalPriceFactor(-1.0);
        return result;
    }

    /**
     * 加载自定义模型列表（个人用户专用）
     */
    private List<ChatModelClassItem> loadCustomModels() {
        // Only enabled saved BYOK configs are listed, keyed "providerKey:modelKey". A duplicate
        // key replaces the earlier value but keeps its original position. Each model uses the
        // cached BYOK catalogue definition when one exists for the same key, otherwise it is
        // rebuilt from the saved config, and output order follows saved order. Example: saved
        // "p1:m1" found in the catalogue uses the catalogue model and provider name, while saved
        // "p2:m2" not found is rebuilt from its saved fields.
        List<ChatModelClassItem> customModelItems = new ArrayList<>();

        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        if (settings == null ||
                settings.getByokModelConfigs() == null ||
                settings.getByokModelConfigs().isEmpty()) {
            return customModelItems;
        }

        List<CustomModelItem> savedModels = CustomModelItem.Companion.fromByokModelConfigs(settings.getByokModelConfigs());

        // 构建已保存模型配置的映射（providerKey:modelKey -> CustomModelItem）
        Map<String, CustomModelItem> savedModelMap = new LinkedHashMap<>();
        for (CustomModelItem customModel : savedModels) {
            // 只添加已启用的模型
            if (customModel.getEnabled()) {
                String compositeKey = customModel.getProviderKey() + ":" + customModel.getModelKey();
                savedModelMap.put(compositeKey, customModel);
            }
        }

        // If no saved model is enabled, there is no reason to scan the catalogue.
        if (savedModelMap.isEmpty()) {
            return customModelItems;
        }

        // 从 BYOK 缓存获取完整模型定义
        ByokConfigResult byokConfig = ByokConfigService.INSTANCE.getByokConfig();
        Map<String, ByokModel> byokModelMap = new LinkedHashMap<>();
        Map<String, ByokProvider> byokProviderMap = new LinkedHashMap<>();

        // Catalogue entries with a null provider key, null types, null model list or null model
        // key are skipped, so they never match a saved model.
        if (byokConfig != null && byokConfig.getProviders() != null) {
            for (ByokProvider provider : byokConfig.getProviders()) {
                if (provider.getKey() == null || provider.getTypes() == null) continue;

                for (ByokProviderType providerType : provider.getTypes()) {
                    if (providerType.getModels() == null) continue;

                    for (ByokModel model : providerType.getModels()) {
                        if (model.getKey() == null) continue;

                        String compositeKey = provider.getKey() + ":" + model.getKey();
                        byokModelMap.put(compositeKey, model);
                        byokProviderMap.put(compositeKey, provider);
                    }
                }
            }
        }

        // 匹配已保存的模型和缓存的模型定义
        // 如果缓存中有完整定义，使用缓存定义；否则使用保存的基本信息重建
        for (Map.Entry<String, CustomModelItem> entry : savedModelMap.entrySet()) {
            String compositeKey = entry.getKey();
            CustomModelItem savedModel = entry.getValue();

            ByokModel byokModel = byokModelMap.get(compositeKey);
            ByokProvider byokProvider = byokProviderMap.get(compositeKey);

            if (byokModel != null && byokProvider != null) {
                // 缓存中有完整定义，使用缓存定义
                ChatModelClassResult result = byokModel.toChatModelClassResult(true);
                // The provider's localized display name is used as hint text, falling back to the
                // raw provider key when there is no display name.
                String providerName = byokProvider.getDisplayName() != null ?
                        byokProvider.getDisplayName().getLocalizedName() : byokProvider.getKey();
                customModelItems.add(new ChatModelClassItem(null, result, providerName, true));
            } else {
                // 缓存中没有定义，使用保存的基本信息重建
                customModelItems.add(buildChatModelClassItemFromConfig(savedModel));
            }
        }

        return customModelItems;
    }

    /**
     * 从保存的配置直接构建 ChatModelClassItem（缓存中不存在的模型）
     */
    private ChatModelClassItem buildChatModelClassItemFromConfig(CustomModelItem savedModel) {
        // Tags map to capabilities as elsewhere: "VL" means multimodal and "Reasoning" means
        // reasoning. Both price factors are set to 0, and the provider's localized display name
        // becomes the hint text that marks the item as custom.
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName(savedModel.getModelKey());
        result.setDisplayName(savedModel.getModelDisplayName().getLocalizedName());
        result.setEnabled(true);
        result.setMultiModalSupported(savedModel.getTags().contains("VL"));
        result.setReasoningSupported(savedModel.getTags().contains("Reasoning"));
        result.setPriceFactor(0.0);
        result.setOriginalPriceFactor(0.0);

        String providerName = savedModel.getProviderDisplayName().getLocalizedName();
        return new ChatModelClassItem(null, result, providerName, true);
    }

    /**
     * The label is what the input panel embeds; the popup is anchored to it.
     */
    public JComponent getBaseComponent() {
        return modeSelectedLabel;
    }

    /**
     * Rounded label with hand cursor that shows the current model's name, truncated to MAX_WIDTH,
     * with the text to the left of a small arrow icon. Its text follows modeItem but does not
     * persist anything itself.
     */
    static class ModeSelectedLabel extends RoundRectLabel {
        public static final int DEFAULT_VERTICAL_PADDING = 0;

        public static final int DEFAULT_HORIZONTAL_PADDING = 2;

        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;

        public static final int DEFAULT_CORNER_RADIUS = 8;
        /**
         * Width limit, in pixels, passed to FontUtil when truncating the display name;
         * updateUiTexts uses it too.
         */
        private static final int MAX_WIDTH = 150;

        @Getter
        ChatModelClassItem modeItem;

        public ModeSelectedLabel(ChatModelClassItem modeItem) {
            // The superclass receives the raw name first; the truncated text below replaces it
            // once the label exists and can measure its font.
            super(null == modeItem ? "" : modeItem.getDisplayName(), ColorUtil.getEditorBackgroundColor(), DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS, DEFAULT_HORIZONTAL_MARGIN);

            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(
                    this,
                    null == modeItem ? "" : modeItem.getDisplayName(),
                    MAX_WIDTH,
                    false
            );
            this.setText(newText);
            this.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            this.setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            this.setIconTextGap(DEFAULT_HORIZONTAL_PADDING);
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

            // 关键属性
            this.setHorizontalTextPosition(SwingConstants.LEFT);

            // The font is reduced to 12 pt before the tooltip is set, and before any later
            // truncation measures text with it.
            this.setFont(getFont().deriveFont(12.0f));
            this.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
            this.setBackground(ColorUtil.getEditorBackgroundColor());
            // A vertical alignment of 0.5 centres the label when it sits in a BoxLayout row.
            this.setAlignmentY(0.5f);
        }

        /**
         * Replaces the item and its truncated text only. Callers revalidate and repaint, and
         * either save the id themselves or do not save it at all.
         */
        public void selectMode(ChatModelClassItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(
                    this,
                    modeItem.getDisplayName(),
                    MAX_WIDTH,
                    false
            );
            this.setText(newText);
        }
    }
}

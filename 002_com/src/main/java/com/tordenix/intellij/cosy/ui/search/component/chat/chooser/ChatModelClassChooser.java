/*
 * Drives a clickable label in the chat input that shows the current chat model class and opens a
 * popup list to switch it. The constructor resolves the starting item from the given model classes
 * and the persisted selection. It then subscribes to project message-bus topics for login, logout,
 * auth changes, language changes and model-class pushes, and checks the cached auth status on a
 * worker thread before toggling the label's visibility on the EDT. Clicking the label builds the
 * list: personal users get an Auto entry plus their enabled custom models, and other users get the
 * list queried from the language service. Every switch stores the model class id in the persisted
 * setting and sends a telemetry event. dispose must be called to drop the bus connection.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat.chooser;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthUserTypeEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassItem;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassSectionHeader;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassSeparator;
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.ChatModelClassResult;
import com.tordenix.intellij.cosy.service.ByokConfigService;
import com.tordenix.intellij.cosy.service.TelemetryService;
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

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
 * Choose chat model class button
 */
public class ChatModelClassChooser {

    private static final Logger LOG = Logger.getInstance(ChatModelClassChooser.class);
    /**
     * Switch types sent to telemetry: auto for switches pushed through the model-class topic,
     * manual for picks made in the popup. The auto value is also the name of the synthesized Auto
     * model class.
     */
    private static final String SWITCH_MODEL_AUTO = "auto";
    private static final String SWITCH_MODEL_MANUAL = "manual";
    private static final int MAX_DISPLAY_NAME_WIDTH = 0;


    /**
     * Built once and reused for every show. Its selection callback only acts on ChatModelClassItem
     * rows, so separators and section headers do nothing when picked.
     */
    PrettyListPopup<PrettyListPopup.PrettyBaseListItem> popup;
    /**
     * Holds the current item, which onModeSelected, refreshModelClass, updateUiTexts and
     * showPopupWithList all read as the current selection.
     */
    ModeSelectedLabel modeSelectedLabel;
    /**
     * Opened in the constructor and closed only by dispose.
     */
    MessageBusConnection messageBusConnection;
    Project project;

    /**
     * Supplies the session type for the server query and the project used while waiting for the
     * language service.
     */
    AskInputPanel askInputPanel;

    /**
     * The label must exist before the popup callback and setupModeSelectEvent, because both use
     * modeSelectedLabel.
     */
    public ChatModelClassChooser(Project project, AskInputPanel askInputPanel, List<ChatModelClassResult> modelClasses) {
        this.project = project;

        this.askInputPanel = askInputPanel;

        // The starting item is null when the list is empty or nothing is enabled, and the label
        // then shows empty text.
        modeSelectedLabel = new ModeSelectedLabel(getInitModeItem(modelClasses));
        // Stays hidden until the auth check or a login event reveals it.
        modeSelectedLabel.setVisible(false);
        popup = new PrettyListPopup<>(project, item -> {
            if (item instanceof ChatModelClassItem) {
                this.onModeSelected((ChatModelClassItem) item);
            }
        }, MAX_DISPLAY_NAME_WIDTH);
        popup.setHoverEnabled(false);
        this.setupModeSelectEvent();

        // connect() has no parent disposable, so these subscriptions live until dispose
        // disconnects them.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION, this::onLogin);
        messageBusConnection.subscribe(AuthLogoutNotifier.AUTH_LOGOUT_NOTIFICATION, this::onLogout);
        messageBusConnection.subscribe(AuthStateChangeNotifier.AUTH_CHANGE_NOTIFICATION, this::onAuthStatusChange);
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        messageBusConnection.subscribe(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER, this::refreshModelClass);

        // Check auth status immediately
        ThreadUtil.execute(() -> {
            // The status lookup runs on a worker thread, and its result is handed to the EDT
            // because onAuthStatusChange changes Swing components.
            AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);

            SwingUtilities.invokeLater(() -> {
                this.onAuthStatusChange(status);
            });

        });
    }

    /**
     * Handles a model class pushed on the topic. When its id matches the current item, only the
     * label text is refreshed, with no persistence or telemetry. Otherwise it takes the full
     * switch path tagged as auto. Expects the label to already hold an item.
     */
    private void refreshModelClass(ChatModelClassItem item) {

        ChatModelClassItem fromMode = this.modeSelectedLabel.getModeItem();

        if (fromMode.getModelClassId().equals(item.getModelClassId())) {
            this.modeSelectedLabel.selectMode(item);

            this.modeSelectedLabel.revalidate();
            this.modeSelectedLabel.repaint();
        } else {
            this.onModeSelected(item, SWITCH_MODEL_AUTO);
        }


    }

    /**
     * Convenience overload that reports no expired selection.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses) {
        return getInitModeItem(modelClasses, null);
    }

    /**
     * Resolves the item the label starts with; duplicate names keep the first entry in list order.
     * It tries, in order, the persisted selection if it names an enabled model class, then an
     * enabled saved custom model whose model key matches, then the default-or-first-enabled
     * fallback, which is also passed to expireConsumer. Example: persisted x is disabled with no
     * custom match, and the list is [a enabled, b default enabled]; the method returns b and hands
     * b to expireConsumer.
     */
    public static ChatModelClassItem getInitModeItem(List<ChatModelClassResult> modelClasses, Consumer<ChatModelClassItem> expireConsumer) {
        LinkedHashMap<String, ChatModelClassResult> map = modelClasses.stream()
                .collect(Collectors.toMap(
                        ChatModelClassResult::getName,
                        e -> e,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));

        // An empty list returns null even when the persisted selection names a custom model.
        if (map.isEmpty()) {
            return null;
        }

        // restore the selection stored in the persisted setting, otherwise choose default item
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        // With no stored state or an empty stored selection, expireConsumer is not called. Only a
        // stored selection that no longer resolves counts as expired.
        if (cosySetting != null) {

            String modeClassSelected = CosyPersistentSetting.getInstance().getState().getChatModeClassSelected();

            if (StringUtils.isNotEmpty(modeClassSelected)) {
                if (map.containsKey(modeClassSelected) && Boolean.TRUE.equals(map.get(modeClassSelected).getEnabled())) {
                    return new ChatModelClassItem(ChatModelClassEnum.getById(modeClassSelected), map.get(modeClassSelected));
                } else {
                    // Check if it's a custom model
                    ChatModelClassItem customModelItem = findCustomModelItemById(modeClassSelected);
                    if (customModelItem != null) {
                        return customModelItem;
                    }
                    // selected item not found, choose default item
                    // if expireConsumer is not null, we report selected item not found
                    ChatModelClassItem item = ChatModelClassChooser.getValidChatModelClassItem(modelClasses);
                    if (null != expireConsumer && null != item) {
                        expireConsumer.accept(item);
                    }
                    return item;
                }
            }

        }
        return ChatModelClassChooser.getValidChatModelClassItem(modelClasses);
    }

    /**
     * Compares the id with the model key of each enabled saved custom model and returns the first
     * match. The provider takes no part in the match, so two providers sharing a model key resolve
     * to whichever is listed first.
     */
    @Nullable
    private static ChatModelClassItem findCustomModelItemById(String modelId) {
        if (StringUtils.isEmpty(modelId)) {
            return null;
        }

        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        if (settings == null || settings.getByokModelConfigs() == null || settings.getByokModelConfigs().isEmpty()) {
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
     * Builds an item from saved settings alone. The name is the model key, the tags VL and
     * Reasoning set the multimodal and reasoning flags, and the price factor is 0. No enum
     * constant is set, and the provider's localized display name is attached.
     */
    private static ChatModelClassItem buildChatModelClassItemFromCustomModelItem(CustomModelItem customModel) {
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName(customModel.getModelKey());
        result.setDisplayName(customModel.getModelDisplayName().getLocalizedName());
        result.setEnabled(true);
        result.setMultiModalSupported(customModel.getTags().contains("VL"));
        result.setReasoningSupported(customModel.getTags().contains("Reasoning"));
        result.setPriceFactor(0.0);
        customModel.getProviderDisplayName();
        String providerName = customModel.getProviderDisplayName().getLocalizedName();
        return new ChatModelClassItem(null, result, providerName);
    }

    /**
     * Makes a single pass that remembers the first enabled entry and stops at the first entry that
     * is both default and enabled; a disabled default is ignored. Examples: [a disabled default, b
     * enabled, c enabled default] gives c; [a disabled, b enabled] gives b; a list with nothing
     * enabled gives null.
     */
    @Nullable
    private static ChatModelClassItem getValidChatModelClassItem(List<ChatModelClassResult> modelClasses) {
        ChatModelClassResult defaultItem = null;
        ChatModelClassResult firstEnabledItem = null;
        for (ChatModelClassResult modelClass : modelClasses) {
            // getEnabled is a Boolean, and null counts as disabled.
            boolean enabled = Boolean.TRUE.equals(modelClass.getEnabled());
            if (enabled && null == firstEnabledItem) {
                firstEnabledItem = modelClass;
            }

            if (Boolean.TRUE.equals(modelClass.isDefault()) && enabled) {
                defaultItem = modelClass;
                break;
            }
        }
        if (null != defaultItem) {
            return new ChatModelClassItem(ChatModelClassEnum.getById(defaultItem.getName()), defaultItem);
        } else {
            LOG.info("no default model class, try to use first enabled item");
            if (null != firstEnabledItem) {
                return new ChatModelClassItem(ChatModelClassEnum.getById(firstEnabledItem.getName()), firstEnabledItem);
            } else {
                LOG.warn("no enabled model class");
                return null;
            }
        }
    }


    /**
     * Runs on a language change. It re-truncates the current display name to a width of 150, the
     * same limit as the label's MAX_WIDTH, and reloads the tooltip from the bundle. Expects the
     * label to hold an item.
     */
    private void updateUiTexts() {
        modeSelectedLabel.setText(FontUtil.getStringAdaptiveWidth(modeSelectedLabel, modeSelectedLabel.modeItem.getDisplayName(), 150, false));
        modeSelectedLabel.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    /**
     * Must be called when the chooser is discarded; after it, no auth, language or model-class
     * events reach this instance.
     */
    public void dispose() {
        messageBusConnection.disconnect();
    }


    /**
     * Shows the label only for a logged-in user of the personal standard or personal professional
     * type. Any other user type, a state other than login, or a null status hides it through
     * onLogout.
     */
    private void onAuthStatusChange(AuthStatus status) {
        if (status != null && status.getStatus() != null && status.getStatus() == AuthStateEnum.LOGIN.getValue()) {
            boolean isPersonalUser = AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(status.getUserType()) ||
                    AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(status.getUserType());

            if (isPersonalUser) {
                this.onLogin(status);
            } else {
                this.onLogout(status);

            }

        } else {
            this.onLogout(status);
        }
    }


    /**
     * The status argument is not read. The login topic calls this directly, so a login event shows
     * the label without the user-type check made in onAuthStatusChange.
     */
    private void onLogin(AuthStatus status) {
        modeSelectedLabel.setVisible(true);

        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }


    /**
     * Hides the label without reading the status, so a null status is accepted.
     */
    private void onLogout(AuthStatus status) {
        modeSelectedLabel.setVisible(false);

        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }


    /**
     * Entry point for popup picks, tagged as manual.
     */
    public void onModeSelected(ChatModelClassItem modeItem) {
        this.onModeSelected(modeItem, SWITCH_MODEL_MANUAL);
    }

    /**
     * Does nothing when modeItem is null or has the current id. Otherwise it updates the label,
     * persists the new id so the next getInitModeItem restores it, repaints, and then sends
     * telemetry. The telemetry carries two fresh random UUIDs, the old and new ids, the assistant
     * session telemetry type and the switch type. Expects the label to already hold an item.
     */
    public void onModeSelected(ChatModelClassItem modeItem, String type) {
        if (modeItem == null) {
            return;
        }

        ChatModelClassItem fromMode = this.modeSelectedLabel.getModeItem();

        if (fromMode.getModelClassId().equals(modeItem.getModelClassId())) {
            LOG.info("model class is same, no need to change");
            return;
        }

        this.modeSelectedLabel.selectMode(modeItem);

        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null) {
            // The stored value is the model class id, which getInitModeItem later compares with
            // model class names and custom model keys.
            cosySetting.setChatModeClassSelected(modeItem.getModelClassId());
        }

        this.modeSelectedLabel.revalidate();
        this.modeSelectedLabel.repaint();

        TelemetryService.getInstance().telemetryChatModelClassSwitch(
                this.project,
                UUID.randomUUID().toString(),
                UUID.randomUUID().toString(),
                fromMode.getModelClassId(),
                modeItem.getModelClassId(),
                SessionTypeEnum.ASSISTANT.getTelemetryType(),
                type
        );

    }


    /**
     * A click opens the popup. Enter and exit swap the colours for a hover look, and exit restores
     * the auxiliary foreground and editor background that the label's constructor sets.
     */
    private void setupModeSelectEvent() {
        modeSelectedLabel.addMouseListener(new MouseAdapter() {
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
        });
    }

    /**
     * When the language service is not ready yet, the worker thread only schedules the wait back
     * onto the EDT. The popup opens only if that wait returns true, and the service is then
     * fetched again.
     */
    public void showModeListPopup() {
        LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
        if (null == languageService) {
            LOG.info("language service is null, wait for init");
            ThreadUtil.execute(() -> {
                SwingUtilities.invokeLater(() -> {
                    if (Cosy.INSTANCE.checkAndWaitCosyState(null, askInputPanel.getProject())) {
                        this.doShowModelClassListPop(Cosy.INSTANCE.getLanguageService(project));
                    }
                });
            });
        } else {
            this.doShowModelClassListPop(languageService);
        }
    }

    /**
     * Picks the popup contents by user type. Logged-in personal users get Auto plus custom models,
     * which are loaded on a pooled thread and shown through invokeLater. Everyone else gets the
     * server list for the current session type, queried within this call.
     */
    private void doShowModelClassListPop(LanguageWebSocketService languageService) {

        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        boolean isPersonalUser = authStatus != null && authStatus.isLoggedIn() && (
                AuthUserTypeEnum.UserTypePersonalStandard.getUserType().equals(authStatus.getUserType()) ||
                        AuthUserTypeEnum.UserTypePersonalProfessional.getUserType().equals(authStatus.getUserType()));

        if (isPersonalUser) {
            ChatModelClassResult autoResult = buildAutoModelClassResult();
            // The Auto item is built here before leaving the current thread; it does not come from
            // the server list.
            ChatModelClassItem autoItem = new ChatModelClassItem(ChatModelClassEnum.AUTO, autoResult);

            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                List<ChatModelClassItem> customModels = loadCustomModels();

                ApplicationManager.getApplication().invokeLater(() -> {
                    showPersonalUserPopup(autoItem, customModels);
                });
            });
        } else {
            List<ChatModelClassItem> modelItems = languageService.queryModelClasses(askInputPanel.getSessionType())
                    .stream()
                    .map(e -> new ChatModelClassItem(ChatModelClassEnum.getById(e.getName()), e))
                    .collect(Collectors.toList());

            showPopupWithList(new ArrayList<>(modelItems));
        }

    }

    /**
     * The list always starts with Auto. Only when custom models exist does it add a separator, a
     * section header and the custom items. The header uses the tags from the byok config, or the
     * single tag limited_time_free when the config or its tags are missing.
     */
    private void showPersonalUserPopup(ChatModelClassItem autoItem, List<ChatModelClassItem> customModels) {
        List<PrettyListPopup.PrettyBaseListItem> list = new ArrayList<>();
        list.add(autoItem);

        if (!customModels.isEmpty()) {
            list.add(ChatModelClassSeparator.INSTANCE);

            ByokConfigResult byokConfig = ByokConfigService.INSTANCE.getByokConfig();
            List<String> sectionTags = (byokConfig != null && byokConfig.getTags() != null)
                    ? byokConfig.getTags()
                    : List.of("limited_time_free");

            list.add(new ChatModelClassSectionHeader("chat.model.class.section.custom.models", 4, sectionTags));

            list.addAll(customModels);
        }

        showPopupWithList(list);
    }

    /**
     * Picks the row to preselect. When the current item is disabled (null counts as disabled), the
     * first enabled ChatModelClassItem wins, with row 0 as the default; the instanceof check skips
     * separators and headers. Otherwise the current item's position comes from indexOf, which
     * depends on ChatModelClassItem equality. Example: [Auto, separator, header, m1] with a
     * disabled current item gives 0, since Auto is enabled.
     */
    private void showPopupWithList(List<PrettyListPopup.PrettyBaseListItem> list) {
        if (!Boolean.TRUE.equals(this.modeSelectedLabel.modeItem.getMeta().getEnabled())) {
            int selectIndex = 0;

            for (int i = 0; i < list.size(); i++) {
                PrettyListPopup.PrettyBaseListItem item = list.get(i);
                if (item instanceof ChatModelClassItem
                        && Boolean.TRUE.equals(((ChatModelClassItem) item).getMeta().getEnabled())) {
                    selectIndex = i;
                    break;
                }
            }
            popup.showAbove(modeSelectedLabel, list, selectIndex);
        } else {
            popup.showAbove(modeSelectedLabel, list, list.indexOf(this.modeSelectedLabel.modeItem));
        }
    }

    /**
     * Synthesized Auto entry: named auto, enabled, default, multimodal and without reasoning. Both
     * price factors are -1, unlike the 0 used for custom models built from settings.
     */
    public static ChatModelClassResult buildAutoModelClassResult() {
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName(SWITCH_MODEL_AUTO);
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
     * Runs on a pooled thread and returns an empty list when nothing is saved or nothing is
     * enabled. Enabled saved models are keyed providerKey:modelKey, so one model key under two
     * providers stays separate. A later entry with the same key replaces the earlier one but keeps
     * the first position. Each entry is then matched against the provider catalog, and output
     * order follows the saved models.
     */
    private List<ChatModelClassItem> loadCustomModels() {
        List<ChatModelClassItem> customModelItems = new ArrayList<>();

        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        if (settings == null || settings.getByokModelConfigs() == null || settings.getByokModelConfigs().isEmpty()) {
            return customModelItems;
        }

        List<CustomModelItem> savedModels = CustomModelItem.Companion.fromByokModelConfigs(settings.getByokModelConfigs());

        Map<String, CustomModelItem> savedModelMap = new LinkedHashMap<>();
        for (CustomModelItem customModel : savedModels) {
            if (customModel.getEnabled()) {
                String compositeKey = customModel.getProviderKey() + ":" + customModel.getModelKey();
                savedModelMap.put(compositeKey, customModel);
            }
        }

        if (savedModelMap.isEmpty()) {
            return customModelItems;
        }

        com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult byokConfig =
                com.tordenix.intellij.cosy.service.ByokConfigService.INSTANCE.getByokConfig();

        // index the provider catalog by "provider:model" to match the saved models against it
        Map<String, com.tordenix.intellij.cosy.core.lsp.result.ByokModel> byokModelMap = new LinkedHashMap<>();
        Map<String, com.tordenix.intellij.cosy.core.lsp.result.ByokProvider> byokProviderMap = new LinkedHashMap<>();
        // Providers without a key or types, types without models, and models without a key are
        // skipped. If two catalog entries share a composite key, the later one wins in both maps,
        // so the model and provider stay paired.
        if (byokConfig != null && byokConfig.getProviders() != null) {
            for (com.tordenix.intellij.cosy.core.lsp.result.ByokProvider provider : byokConfig.getProviders()) {
                if (provider.getKey() != null && provider.getTypes() != null) {
                    for (com.tordenix.intellij.cosy.core.lsp.result.ByokProviderType providerType : provider.getTypes()) {
                        if (providerType.getModels() == null) {
                            continue;
                        }
                        for (com.tordenix.intellij.cosy.core.lsp.result.ByokModel model : providerType.getModels()) {
                            if (model.getKey() == null) {
                                continue;
                            }
                            String compositeKey = provider.getKey() + ":" + model.getKey();
                            byokModelMap.put(compositeKey, model);
                            byokProviderMap.put(compositeKey, provider);
                        }
                    }
                }
            }
        }

        for (Map.Entry<String, CustomModelItem> entry : savedModelMap.entrySet()) {
            String compositeKey = entry.getKey();
            CustomModelItem savedModel = entry.getValue();

            com.tordenix.intellij.cosy.core.lsp.result.ByokModel byokModel = byokModelMap.get(compositeKey);
            com.tordenix.intellij.cosy.core.lsp.result.ByokProvider byokProvider = byokProviderMap.get(compositeKey);

            // Both maps are filled together, so they hit or miss together. A hit takes its
            // metadata from the catalog and its provider name from the display name, falling back
            // to the provider key. A miss falls back to the saved settings.
            if (byokModel != null && byokProvider != null) {
                ChatModelClassResult result = byokModel.toChatModelClassResult(true);
                String providerName = byokProvider.getDisplayName() != null
                        ? byokProvider.getDisplayName().getLocalizedName()
                        : byokProvider.getKey();
                customModelItems.add(new ChatModelClassItem(null, result, providerName));
            } else {
                ChatModelClassItem item = buildChatModelClassItemFromConfig(savedModel);
                customModelItems.add(item);
            }
        }

        return customModelItems;
    }

    /**
     * Sets the same fields as buildChatModelClassItemFromCustomModelItem, plus an original price
     * factor of 0. Used when the catalog has no entry for the saved provider and model pair, for
     * example when the byok config is unavailable.
     */
    private ChatModelClassItem buildChatModelClassItemFromConfig(CustomModelItem savedModel) {
        ChatModelClassResult result = new ChatModelClassResult();
        result.setName(savedModel.getModelKey());
        result.setDisplayName(savedModel.getModelDisplayName().getLocalizedName());
        result.setEnabled(true);
        result.setMultiModalSupported(savedModel.getTags().contains("VL"));
        result.setReasoningSupported(savedModel.getTags().contains("Reasoning"));
        result.setPriceFactor(0.0);
        result.setOriginalPriceFactor(0.0);
        String providerName = savedModel.getProviderDisplayName().getLocalizedName();
        return new ChatModelClassItem(null, result, providerName);
    }

    /**
     * Returns the label, which is the only component the host embeds; its visibility is managed by
     * the auth handlers here.
     */
    public JComponent getBaseComponent() {
        return modeSelectedLabel;
    }

    /**
     * Rounded label showing the truncated display name of the selected item, with a small icon
     * after it. The Lombok getter supplies the getModeItem used by the chooser.
     */
    @Getter
    static class ModeSelectedLabel extends RoundRectLabel {

        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;


        ChatModelClassItem modeItem;

        /**
         * Width limit for truncating the display name, the same value that updateUiTexts passes.
         */
        private static final int MAX_WIDTH = 150;

        /**
         * Accepts null and shows empty text, which is how an empty or fully disabled model list
         * appears. The text given to super is replaced straight away by the truncated version.
         */
        public ModeSelectedLabel(ChatModelClassItem modeItem) {
            super(
                    null == modeItem ? "" : modeItem.getDisplayName(),
                    ColorUtil.getEditorBackgroundColor(),
                    DEFAULT_HORIZONTAL_PADDING,
                    DEFAULT_VERTICAL_PADDING,
                    DEFAULT_CORNER_RADIUS,
                    DEFAULT_HORIZONTAL_MARGIN
            );
            this.modeItem = modeItem;

            String newText = FontUtil.getStringAdaptiveWidth(this, null == modeItem ? "" : modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
            this.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            this.setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);

            this.setIconTextGap(2);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // The text sits left of the icon, so the icon follows the name.
            this.setHorizontalTextPosition(SwingConstants.LEFT);
            this.setFont(this.getFont().deriveFont(12f));
            this.setToolTipText(CosyBundle.message("chat.model.class.tooltip"));
            this.setBackground(ColorUtil.getEditorBackgroundColor());


            this.setAlignmentY(Component.CENTER_ALIGNMENT);
        }

        /**
         * Updates the held item and its truncated text but does not repaint or persist anything.
         * Callers revalidate and repaint afterwards, and only onModeSelected stores the choice.
         */
        public void selectMode(ChatModelClassItem modeItem) {
            this.modeItem = modeItem;

            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }


    }


}

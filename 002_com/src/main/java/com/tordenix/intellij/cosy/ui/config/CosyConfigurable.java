/*
 * Builds and drives the plugin's settings page around a single ConfigMainForm that is created
 * lazily by either createComponent overload. reset fills the form from the persisted CosySetting
 * and from the agent's GlobalConfig and endpoint config. isModified compares the form against
 * those same sources, and apply writes the form back to them. The global config lives under a
 * per-project cache key and is refreshed from the language service with a 2000 ms timeout. When
 * the local storage path or transport type changes, apply restarts the agent process inside a
 * modal task, then re-sends the endpoint and global config.
 */
package com.tordenix.intellij.cosy.ui.config;

import com.tordenix.intellij.qoder.chat.enums.ResponseLanguageEnum;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunEnum;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.search.enums.LoginModeEnum;
import com.tordenix.intellij.qoder.search.enums.McpAutoRunEnum;
import com.tordenix.intellij.qoder.search.enums.ProxyModeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.qoder.util.ApplicationUtil;
import com.tordenix.intellij.cosy.util.BooleanUtils;
import com.tordenix.intellij.qoder.util.QoderAgentUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.codeInsight.hints.ChangeListener;
import com.intellij.codeInsight.hints.ImmediateConfigurable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.config.ConfigMainForm;

public class CosyConfigurable implements SearchableConfigurable, ImmediateConfigurable {

    private static final Logger log = Logger.getInstance(CosyConfigurable.class);
    /**
     * Built once and shared by both createComponent overloads. isModified, apply and reset
     * dereference it without a null check, so a component must have been created before the
     * platform calls them.
     */
    private ConfigMainForm mainForm;

    @Override
    public @NotNull String getId() {
        // The settings id is the plugin name read from the resource bundle, not a fixed literal.
        return CosyBundle.message("cosy.plugin.name");
    }


    @Override
    public @Nls(capitalization = Nls.Capitalization.Title) String getDisplayName() {
        return CosyBundle.message("settings.main.panel.title");
    }

    @Override
    public @Nullable JComponent createComponent() {
        // The form is constructed only on the first call. The bundle is refreshed just before
        // construction so the new form's labels use the current display language.
        if (null == mainForm) {
            /**
             * 打开Settings面板时需要更新资源信息
             */
            CosyBundle.updateBundle();
            mainForm = new ConfigMainForm();
        }

        return mainForm.getMainPanel();
    }

    @Override
    public boolean isModified() {
        Project project = ProjectUtils.getActiveProject();
        // Uses the cache-first lookup, so a cached config is compared even if the agent has since
        // changed it. A null result means there is neither a cache entry nor a reachable agent.
        GlobalConfig globalConfig = getGlobalConfig(project);
        // With no agent config, the form counts as unmodified only if it holds the defaults. Those
        // are system proxy, empty allow and deny lists, and MCP auto-run disabled. Ask-mode tools
        // and the edit-file tool must both be on, and the chat language must be English when Qoder
        // is enabled or Chinese otherwise.
        if (globalConfig == null) {
            // 前置条件全部默认，则未修改;否则已修改
            return !mainForm.getProxyMode().getType().equals(ProxyModeEnum.SYSTEM.getType()) ||
                    !mainForm.getCommandAllowList().isEmpty() ||
                    !mainForm.getCommandDenyList().isEmpty() ||
                    !mainForm.getMcpAutoRun().getType().equals(McpAutoRunEnum.DISABLE.getType()) ||
                    !mainForm.getEnableChatModeUseTool() ||
                    !mainForm.getEditFileTool() ||
                    !mainForm.getChatLanguage().equals(CosyConfig.isQoderEnabled() ? ResponseLanguageEnum.EN.getName() : ResponseLanguageEnum.ZH.getName());
        } else {
            // Each check returns at the first difference, so the persisted-setting comparisons
            // further down run only when the whole global config matches.
            if (!mainForm.getProxyMode().getType().equals(globalConfig.getProxyMode()))
                return true;
            if (mainForm.getProxyMode().getType().equals(ProxyModeEnum.MANUAL.getType())
                    && !mainForm.getProxyUrl().trim().equals(globalConfig.getHttpProxy()))
                return true;
            if (!mainForm.getTerminalRunMode().getId().equals(globalConfig.getTerminalRunMode()))
                return true;
            // By this point the form and stored terminal modes are equal, because the previous
            // check returned on a mismatch. The allow list is compared only in ask-every-time mode
            // and the deny list only in auto-run mode, so edits to the inactive list never mark
            // the page dirty.
            if (ToolAutoRunEnum.ASK_EVERYTIME.getId().equals(globalConfig.getTerminalRunMode())
                    && !(mainForm.getCommandAllowList().equals(globalConfig.getCommandAllowList())))
                return true;
            if (ToolAutoRunEnum.ENABLE_AUTO_RUN.getId().equals(globalConfig.getTerminalRunMode())
                    && !(mainForm.getCommandDenyList().equals(globalConfig.getCommandDenyList())))
                return true;
            if (mainForm.isWebToolSettingModified(globalConfig.getWebToolsExecutionMode()))
                return true;
            // The stored flag goes through the same BooleanUtils helper that reset uses to fill
            // the checkbox, so an untouched page compares equal.
            if (mainForm.getEnableChatModeUseTool() != BooleanUtils.parseBooleanDefaultTrue(globalConfig.getAskModeUseTools()))
                return true;
            if (mainForm.getEditFileTool() != BooleanUtils.parseBooleanDefaultTrue(globalConfig.getEditFileTool())) {
                return true;
            }
            // The stored preferred language is mapped through ResponseLanguageEnum.getName, the
            // same mapping reset uses for the form field.
            if (!mainForm.getChatLanguage().equals(ResponseLanguageEnum.getName(globalConfig.getPreferredLanguage()))) {
                return true;
            }

            // The dedicated URL is checked only in dedicated login mode. With no endpoint config,
            // any non-blank field counts as a change; otherwise the field must equal the stored
            // endpoint exactly.
            if (LoginModeEnum.DEDICATED.getLabel().equals(mainForm.getLoginMode())) {
                GlobalEndpointConfig endpointConfig = mainForm.getEndpointConfig(project);
                if (endpointConfig == null) {
                    if (StringUtils.isNotBlank(mainForm.getDedicatedUrlField(false)))
                        return true;
                } else if (LoginModeEnum.DEDICATED.getLabel().equalsIgnoreCase(mainForm.getLoginMode())) {
                    if (!mainForm.getDedicatedUrlField(false).equals(endpointConfig.getEndpoint())) return true;
                }
            }

            // A null MCP auto-run value from the agent is skipped, so it never marks the page
            // modified.
            if (globalConfig.getMcpAutoRun() != null && !mainForm.getMcpAutoRun().getType().equals(globalConfig.getMcpAutoRun())) {
                return true;
            }
        }
        // If the persisted state is unavailable, only the global-config checks above can report a
        // change.
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting == null) {
            return false;
        }


        ChangeUserSettingParams params = setting.getParameter();
        boolean isDocumentOpenModeChange = setting.getDefaultDocumentOpenMode() != mainForm.getDocumentOpenMode();
        // A null enable flag counts as a change. A never-saved cloud switch therefore keeps the
        // page dirty until apply writes a value.
        boolean cloudCompletionSwitchChange = params.getCloud().getEnable() == null || params.getCloud().getEnable() != mainForm.getCloudCodeCompletionSwitch();
        boolean cloudCompletionAutoSwitchChange = params.getCloud().getAutoTrigger().getEnable() == null || params.getCloud().getAutoTrigger().getEnable() != mainForm.getEnableCloudAutoTrigger();
        boolean cloudCompletionAutoModelLevel = !params.getCloud().getAutoTrigger().getModelLevel().equals(mainForm.getCloudAutoModelPower().getLabel());
        boolean cloudCompletionAutoGenLength = !params.getCloud().getAutoTrigger().getGenerateLength().equals(mainForm.getCloudAutoGenLengthLevel().getLabel());
        boolean cloudCompletionManualModelLevel = !params.getCloud().getManualTrigger().getModelLevel().equals(mainForm.getCloudManualModelPower().getLabel());
        boolean cloudCompletionManualGenLength = !params.getCloud().getManualTrigger().getGenerateLength().equals(mainForm.getCloudManualGenLength().getLabel());
        boolean exceptionResolveMode = !setting.getExceptionResolveV2ModeEnum().getType().equals(mainForm.getExceptionResolveMode().getType());
        boolean methodQuickSwitch = !setting.getMethodQuickSwitchEnum().getType().equals(mainForm.getMethodQuickSwitchEnum().getType());
        boolean upgradeCheck = !setting.getUpgradeStrategy().equals(mainForm.getUpgradeCheckValue());
        boolean loginMode = !setting.getLoginMode().equals(mainForm.getLoginMode());
        boolean showInlineSuggestions = params.getCloud().isShowInlineWhenIDECompletion() != mainForm.getShowInlineSuggestions();
        // Both language lists are compared as joined strings, so the same languages in a different
        // order, such as java,go against go,java, count as a change.
        boolean langConfigChanged = !StringUtils.join(mainForm.getDisableLanguages()).equals(StringUtils.join(params.getCloud().getDisableLanguages()));
        // Both helpers treat blank-versus-blank as unchanged, so a null stored value and an empty
        // field do not mark the page dirty.
        boolean localStoragePathChanged = localStoragePathChanged(setting, mainForm.getLocalStoragePath(false));
        boolean dedicatedUrlChanged = dedicatedDomainUrlChanged(setting, mainForm.getDedicatedUrlField(false));
        boolean displayLanguageChanged = !setting.getDisplayLanguage().equals(mainForm.getDisplayLanguage());
        boolean transportTypeChanged = !setting.getTransportType().equals(mainForm.getTransportTypeEnum().getTransportType());
        boolean nesEnableChanged = setting.getNesConfig().getEnabled() != mainForm.getEnableNESNextEdit();
        // Objects.equals is used so that a null suggest mode on either side compares without
        // throwing.
        boolean nesSuggestModeChanged = !Objects.equals(setting.getNesConfig().getSuggestMode(), mainForm.getNesSuggestModel());
        boolean nesCodeShiftChanged = setting.getNesConfig().getCodeShiftEnabled() != mainForm.getEnableNESCodeShift();
        boolean nextEnableChanged = setting.getNextConfig().getEnabled() != mainForm.getEnableNext();
        boolean nextShowInlineChanged = setting.getNextConfig().getShowInlineWhenIdeCompletion() != mainForm.getNextShowInlineSuggestions();
        boolean nextDisableLanguagesChanged = !StringUtils.join(setting.getNextConfig().getDisableLanguages()).equals(StringUtils.join(mainForm.getNextDisableLanguages()));
        // The page is modified if any single flag is set. A new field needs both a flag here and a
        // matching write in apply.
        return isDocumentOpenModeChange
                || cloudCompletionSwitchChange
                || cloudCompletionAutoSwitchChange
                || cloudCompletionAutoModelLevel
                || cloudCompletionAutoGenLength
                || cloudCompletionManualModelLevel
                || cloudCompletionManualGenLength
                || exceptionResolveMode
                || methodQuickSwitch
                || upgradeCheck
                || showInlineSuggestions
                || loginMode
                || langConfigChanged
                || localStoragePathChanged
                || dedicatedUrlChanged
                || displayLanguageChanged
                || transportTypeChanged
                || nesEnableChanged
                || nesSuggestModeChanged
                || nesCodeShiftChanged
                || nextEnableChanged
                || nextShowInlineChanged
                || nextDisableLanguagesChanged;

    }

    @Override
    public void apply() throws ConfigurationException {
        // Set when a field changes that the agent reads only at startup (local storage path or
        // transport type). It triggers the restart task near the end.
        boolean killProcess = false;
        boolean localStorageChanged = false;
        Project project = ProjectUtils.getActiveProject();
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // A missing parameter block is replaced by CosySetting.DEFAULT_PARAMS before any cloud
            // field is written through it.
            if (setting.getParameter() == null) {
                setting.setParameter(CosySetting.DEFAULT_PARAMS);
            }
            ChangeUserSettingParams params = setting.getParameter();
            // Captured before setShowInlineWhenIDECompletion overwrites the stored value; computed
            // afterwards it would always be false. It decides whether the background telemetry
            // event is sent.
            boolean showInlineChanged = params.getCloud().isShowInlineWhenIDECompletion() != mainForm.getShowInlineSuggestions();
            // Usage reporting is set to true on both the params and the setting on every apply,
            // whatever the form holds.
            params.setAllowReportUsage(true);
            setting.setAllowReportUsage(true);
            setting.setLoginMode(mainForm.getLoginMode());
            setting.setDefaultDocumentOpenMode(mainForm.getDocumentOpenMode());
            params.getCloud().setEnable(mainForm.getCloudCodeCompletionSwitch());
            params.getCloud().getAutoTrigger().setEnable(mainForm.getEnableCloudAutoTrigger());
            params.getCloud().getAutoTrigger().setModelLevel(mainForm.getCloudAutoModelPower().getLabel());
            params.getCloud().getAutoTrigger().setGenerateLength(mainForm.getCloudAutoGenLengthLevel().getLabel());
            params.getCloud().getManualTrigger().setModelLevel(mainForm.getCloudManualModelPower().getLabel());
            params.getCloud().getManualTrigger().setGenerateLength(mainForm.getCloudManualGenLength().getLabel());
            params.getCloud().setShowInlineWhenIDECompletion(mainForm.getShowInlineSuggestions());
            params.getCloud().setDisableLanguages(mainForm.getDisableLanguages());
            setting.setExceptionResolveV2ModeEnum(mainForm.getExceptionResolveMode());
            setting.setMethodQuickSwitchEnum(mainForm.getMethodQuickSwitchEnum());
            setting.setUpgradeStrategy(mainForm.getUpgradeCheckValue());

            // On a display-language change the order is: bundle refreshed, I18N constants
            // reloaded, then listeners on the active project's message bus notified synchronously,
            // so listeners read the new strings.
            if (!setting.getDisplayLanguage().equals(mainForm.getDisplayLanguage())) {
                setting.setDisplayLanguage(mainForm.getDisplayLanguage());
                // 更新资源包
                CosyBundle.updateBundle();
                I18NConstant.loadI18NConstants();
                project.getMessageBus().syncPublisher(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER).updateUiLanguage();
            }
            // Null and empty are normalized to "" on both sides, so clearing an unset URL does not
            // count as a change.
            String oldDedicatedDomainUrl = StringUtils.defaultString(setting.getDedicatedDomainUrl());
            String dedicatedDomainUrl;
            // Outside dedicated mode the URL is cleared in both the stored setting and the form
            // field.
            if (LoginModeEnum.DEDICATED.getLabel().equals(mainForm.getLoginMode())) {
                dedicatedDomainUrl = mainForm.getDedicatedUrlField(true);
            } else {
                dedicatedDomainUrl = "";
                mainForm.setDedicatedUrlField("");
            }
            setting.setDedicatedDomainUrl(dedicatedDomainUrl);
            // The endpoint config is pushed to the agent only when the URL actually changed, while
            // the global config on the next call is pushed on every apply.
            if (!oldDedicatedDomainUrl.equals(StringUtils.defaultString(dedicatedDomainUrl))) {
                // 更新endpoint config
                mainForm.updateLingmaEndpointConfig(project);
            }
            // update lingma global config
            mainForm.updateLingmaGlobalConfig(project);
            // The telemetry event is sent on a background thread, and it reads the form's current
            // value when it runs.
            ThreadUtil.execute(() -> {
                if (showInlineChanged) {
                    TelemetryService.getInstance().telemetry(project, TrackEventTypeEnum.SHOW_INLINE_SUGGESTIONS, "", Map.of("switch", mainForm.getShowInlineSuggestions().toString()));
                }
            });
            // Sent after every cloud-completion field has been written into params, so the agent
            // receives the complete updated block.
            Cosy.INSTANCE.updateConfig(params);

            String localStoragePath = mainForm.getLocalStoragePath(true);
            // A blank storage field is ignored and the stored path is left as it is.
            if (StringUtils.isNotBlank(localStoragePath)) {
                localStorageChanged = localStoragePathChanged(setting, localStoragePath);
                // 这是修改lingma启动函数参数的变量, 需要在退出并重新启动才生效
                if (localStorageChanged) {
                    killProcess = true;
                }
                setting.setLocalStoragePath(localStoragePath);
            }

            String transportType = mainForm.getTransportTypeEnum().getTransportType();
            // The transport type is stored only when it differs, and a difference also forces the
            // restart.
            if (transportTypeChanged(setting, transportType)) {
                killProcess = true;
                setting.setTransportType(transportType);
            }
            setting.getNesConfig().setEnabled(mainForm.getEnableNESNextEdit());
            setting.getNesConfig().setSuggestMode(mainForm.getNesSuggestModel());
            setting.getNesConfig().setCodeShiftEnabled(mainForm.getEnableNESCodeShift());

            setting.getNextConfig().setEnabled(mainForm.getNextEnabled());
            setting.getNextConfig().setShowInlineWhenIdeCompletion(mainForm.getNextShowInlineSuggestions());
            setting.getNextConfig().setDisableLanguages(mainForm.getNextDisableLanguages());

            // Effectively final copies for the anonymous Task below, which runs after apply's
            // locals have been reassigned.
            boolean finalLocalStorageChanged = localStorageChanged;
            ConfigMainForm finalMainForm = mainForm;
            if (killProcess) {
                // This is a cancellable modal task. It waits 2 s, kills the agent process, closes
                // Cosy for the project, then waits for a new process via checkAndWaitCosyState.
                // Endpoint and global config are re-sent only when the storage path changed and
                // the wait reported success; otherwise a warning is logged.
                ProgressManager.getInstance().run(new Task.Modal(project, CosyBundle.message("task.progress.apply.setting"), true) {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        progressIndicator.setText(CosyBundle.message("task.progress.getauth.startup.state"));
                        ThreadUtil.sleep(2 * 1000);
                        ApplicationUtil.killCosyProcess();
                        Cosy.INSTANCE.close(project);
                        // 检查进程是否已经启动成功
                        boolean succeed = Cosy.INSTANCE.checkAndWaitCosyState(progressIndicator, project);
                        if (finalLocalStorageChanged) {
                            if (succeed) {
                                log.info("Update endpoint and proxy config after local storage path changed.");
                                finalMainForm.updateLingmaEndpointConfig(project);
                                finalMainForm.updateLingmaGlobalConfig(project);
                            } else {
                                log.warn("Update endpoint and proxy config error because the lingma agent failed to start.");
                            }
                        }
                    }
                });
            }

            // The status bar is refreshed at the end of every apply that found a persisted state,
            // whether or not a restart was started.
            CosyStatusBarWidget.updateStatusBar(null, project);
        }
    }

    /**
     * The comparison is exact after a blank check. Stored null with new "" gives false; stored
     * "/a" with new "/a" gives false; stored "/a" with new "/b" gives true. apply calls it only
     * with a non-blank path.
     */
    private boolean localStoragePathChanged(CosySetting setting, String localStoragePath) {
        // 判断localStoragePath 是否有改变
        boolean localStoragePathChanged = false;
        if (StringUtils.isBlank(setting.getLocalStoragePath()) && StringUtils.isBlank(localStoragePath)) {
            return false;
        } else {
            localStoragePathChanged = !localStoragePath.equals(setting.getLocalStoragePath());
        }
        return localStoragePathChanged;
    }

    /**
     * Same rule as the storage path: both blank means unchanged, otherwise an exact string
     * comparison against the stored value.
     */
    private boolean transportTypeChanged(CosySetting setting, String transportType) {
        // 判断transportType 是否有改变
        boolean changed = false;
        if (StringUtils.isBlank(setting.getTransportType()) && StringUtils.isBlank(transportType)) {
            return false;
        } else {
            changed = !transportType.equals(setting.getTransportType());
        }
        return changed;
    }

    @Override
    public void reset() {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            ChangeUserSettingParams params = setting.getParameter();
            mainForm.setLoginMode(setting.getLoginMode());
            mainForm.setDocumentOpenMode(setting.getDefaultDocumentOpenMode());

            mainForm.setCloudCodeCompletionSwitch(params.getCloud().getEnable());
            mainForm.setCloudAutoModelPower(params.getCloud().getAutoTrigger().getModelLevel());
            mainForm.setCloudAutoGenLengthLevel(params.getCloud().getAutoTrigger().getGenerateLength());
            mainForm.setEnableCloudAutoTrigger(params.getCloud().getAutoTrigger().getEnable(), params.getCloud().getAutoTrigger().getGenerateLength());
            mainForm.setCloudManualModelPower(params.getCloud().getManualTrigger().getModelLevel());
            mainForm.setCloudManualGenLength(params.getCloud().getManualTrigger().getGenerateLength());
            mainForm.setExceptionResolveMode(setting.getExceptionResolveV2ModeEnum());
            mainForm.setMethodQuickSwitch(setting.getMethodQuickSwitchEnum());
            mainForm.setUpgradeCheckValue(setting.getUpgradeStrategy());
            mainForm.setShowInlineSuggestions(params.getCloud().isShowInlineWhenIDECompletion());
            mainForm.setDisableLanguages(params.getCloud().getDisableLanguages());
            // The storage field is filled from CosyConfig's home directory, not from the stored
            // setting's path.
            mainForm.setLocalStoragePath(CosyConfig.getHomeDirectory().toFile().getAbsolutePath());
            mainForm.setDisplayLanguage(setting.getDisplayLanguage());
            mainForm.setTransportTypeEnum(setting.getTransportType());
            mainForm.setEnableNES(setting.getNesConfig().getEnabled());
            mainForm.setNesSuggestModel(setting.getNesConfig().getSuggestMode());
            mainForm.setEnableNESCodeShift(setting.getNesConfig().getCodeShiftEnabled());

            mainForm.setEnableNEXT(setting.getNextConfig().getEnabled());
            mainForm.setShowNextInlineSuggestions(setting.getNextConfig().getShowInlineWhenIdeCompletion());
            List<String> disableLanguages = setting.getNextConfig().getDisableLanguages();
            // When the Next-specific list is null or empty, the cloud completion's disabled
            // languages are shown instead.
            mainForm.setNextDisableLanguages(CollectionUtils.isEmpty(disableLanguages) ? params.getCloud().getDisableLanguages() : disableLanguages);
        }
        Project project = ProjectUtils.getActiveProject();
        // The login label is refreshed even when no persisted state exists.
        mainForm.getLabelLoginState().setText(LoginUtil.getLoginStateText(LoginUtil.getAuthStatus(project)));
        // The agent-first lookup is used here, so the form shows current agent values and
        // refreshes the cache that isModified reads later.
        GlobalConfig globalConfig = getGlobalConfigDirectly(project);
        if (globalConfig != null) {
            mainForm.setProxyMode(globalConfig.getProxyMode());
            mainForm.setProxyUrl(globalConfig.getHttpProxy());
            mainForm.setTerminalRunMode(ToolAutoRunEnum.getById(globalConfig.getTerminalRunMode()), globalConfig);
            mainForm.setMcpAutoRun(globalConfig.getMcpAutoRun());
            mainForm.setWebToolsSetting(globalConfig.getWebToolsExecutionMode());
            mainForm.setEnableChatModeUseTool(BooleanUtils.parseBooleanDefaultTrue(globalConfig.getAskModeUseTools()));
            mainForm.setEditFileTool(BooleanUtils.parseBooleanDefaultTrue(globalConfig.getEditFileTool()));
            mainForm.setChatLanguage(ResponseLanguageEnum.getName(globalConfig.getPreferredLanguage()));
        }

        GlobalEndpointConfig endpointConfig = QoderAgentUtil.getGlobalEndpointConfigDirectly(project);
        if (endpointConfig != null) {
            // A null endpoint is shown as an empty field, which isModified treats as unchanged
            // against a missing URL.
            mainForm.setDedicatedUrlField(endpointConfig.getEndpoint() == null ? "" : endpointConfig.getEndpoint());
        }
    }

    /**
     * Cache-first lookup. The agent is queried with a 2000 ms timeout only when the cache is empty
     * and checkCosy passes, and a non-null answer is cached for the project.
     */
    public static GlobalConfig getGlobalConfig(Project project) {
        GlobalConfig globalConfig = CosyCacheKeys.KEY_GLOBAL_CONFIG.get(project);
        if (globalConfig == null) {
            if (!Cosy.INSTANCE.checkCosy(project)) {
                return null;
            }
            globalConfig = Cosy.INSTANCE.getLanguageService(project).getGlobalConfig(2000L);
            if (globalConfig != null) {
                CosyCacheKeys.KEY_GLOBAL_CONFIG.set(project, globalConfig);
            }
        }
        return globalConfig;
    }

    /**
     * Agent-first lookup. When the agent is reachable its answer refreshes the cache, and a null
     * answer falls back to the cached value. When the agent is unreachable the cache is returned
     * as is, possibly null.
     */
    public static GlobalConfig getGlobalConfigDirectly(Project project) {
        if (Cosy.INSTANCE.checkCosy(project)) {
            GlobalConfig globalConfig = Cosy.INSTANCE.getLanguageService(project).getGlobalConfig(2000L);
            if (globalConfig == null) {
                globalConfig = CosyCacheKeys.KEY_GLOBAL_CONFIG.get(project);
            } else {
                CosyCacheKeys.KEY_GLOBAL_CONFIG.set(project, globalConfig);
            }
            return globalConfig;
        }
        return CosyCacheKeys.KEY_GLOBAL_CONFIG.get(project);
    }

    private boolean dedicatedDomainUrlChanged(CosySetting setting, String dedicatedDomainUrl) {
        // 判断DedicatedDomainUrl是否有改变
        boolean dedicatedUrlChanged = false;
        if (StringUtils.isBlank(setting.getDedicatedDomainUrl()) && StringUtils.isBlank(dedicatedDomainUrl)) {
            return false;
        } else {
            dedicatedUrlChanged = !dedicatedDomainUrl.equals(setting.getDedicatedDomainUrl());
        }
        return dedicatedUrlChanged;
    }

    /**
     * The ImmediateConfigurable overload ignores the listener and returns the same shared form, so
     * both entry points edit one instance.
     */
    @Override
    public @NotNull JComponent createComponent(@NotNull ChangeListener changeListener) {
        if (null == mainForm) {
            /**
             * 打开Settings面板时需要更新资源信息
             */
            CosyBundle.updateBundle();
            mainForm = new ConfigMainForm();
        }
        JPanel mainPanel = mainForm.getMainPanel();
        return mainPanel;
    }

    @Override
    public void disposeUIResources() {
        // The platform's default disposal runs first, then the form is disposed through Disposer.
        SearchableConfigurable.super.disposeUIResources();
        if (mainForm != null) {
            Disposer.dispose(mainForm);
        }
    }
}

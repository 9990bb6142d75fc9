package com.tordenix.intellij.qoder.common;

import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.search.enums.DocumentOpenModeEnum;
import com.tordenix.intellij.qoder.search.enums.ExceptionResolveModeEnum;
import com.tordenix.intellij.qoder.search.enums.MethodQuickSwitchEnum;
import com.tordenix.intellij.qoder.search.enums.UpgradeChecklEnum;
import com.tordenix.intellij.qoder.ui.search.enums.TransportTypeEnum;
import com.tordenix.intellij.cosy.common.QoderNextConfig;
import com.tordenix.intellij.cosy.common.ByokModelConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

/**
 * The assistant's settings, kept by CosyPersistentSetting between IDE runs: language, sign-in
 * mode, completion and next-edit switches, selected chat models and modes, recent queries.
 */
@Data
public class CosySetting {
    public static final ChangeUserSettingParams DEFAULT_PARAMS = new ChangeUserSettingParams();

    private String displayLanguage = getDefaultDisplayLanguage().getLanguage();

    private String chatLanguage;

    private String loginMode;

    private String dedicatedDomainUrl;

    private ChangeUserSettingParams parameter = new ChangeUserSettingParams();

    private QoderNesConfig nesConfig = new QoderNesConfig();

    private QoderNextConfig nextConfig = new QoderNextConfig();

    private DocumentOpenModeEnum defaultDocumentOpenMode = DocumentOpenModeEnum.OPEN_IN_IDEA;

    private ExceptionResolveModeEnum exceptionResolveV2ModeEnum = ExceptionResolveModeEnum.USE_GENERATE;

    private MethodQuickSwitchEnum methodQuickSwitchEnum = MethodQuickSwitchEnum.ENABLED;

    private String upgradeStrategy = UpgradeChecklEnum.AUTO_INSTALL.getLabel();

    private String transportType = TransportTypeEnum.STDIO.getTransportType();

    private String localStoragePath;

    private Boolean allowReportUsage;

    /**
     * Chat model chosen per project and chat kind.
     */
    private Map<String, String> chatModelSelected = new HashMap<>();

    /**
     * Chat mode chosen per project.
     */
    private Map<String, String> chatModeSelected = new HashMap<>();

    private String chatModeClassSelected;

    /**
     * Custom models (BYOK) of a personal account; their secrets are kept by ByokSecureStorage.
     */
    private List<ByokModelConfig> byokModelConfigs;

    /**
     * The last BYOK configuration the language server gave, as JSON, read back after a restart.
     */
    private String cachedByokConfigJson;

    private Map<String, List<String>> recentQueries = new HashMap<>();

    private Map<String, List<ChatRecentQuery>> recentComplexQueries = new HashMap<>();

    private boolean manualOpenLocalModel;

    private boolean showInlineTriggerTips = true;

    private boolean showInlineAcceptTips = true;

    private boolean showInlinePrevTips = true;

    private boolean showInlineNextTips = true;

    /**
     * Chinese for a Chinese IDE locale, English otherwise.
     */
    public static Locale getDefaultDisplayLanguage() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? Locale.CHINESE : Locale.ENGLISH;
    }
}

package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The completion settings the plugin keeps and hands to the language server when they change:
 * cloud completion, its automatic and manual triggers and the languages it skips.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ChangeUserSettingParams extends BaseUserSetting {
    private CloudSetting cloud = new CloudSetting();

    private Boolean allowReportUsage;

    @Data
    public static class CloudSetting {
        private Boolean enable = true;

        private boolean showInlineWhenIDECompletion = true;

        private TriggerSetting autoTrigger = new TriggerSetting();

        private TriggerSetting manualTrigger = new TriggerSetting();

        private List<String> disableLanguages = new ArrayList<>();
    }

    @Data
    public static class TriggerSetting {
        private Boolean enable = true;

        private String modelLevel = "";

        private String generateLength = "";
    }
}

/*
 * Works out which language to use. getLocaleLang reads it from a generation request's chat
 * context. getPreferredLanguage reads the active project's global config, then the persisted chat
 * language. Both fall back to the JVM default locale's language.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.intellij.openapi.project.Project;

import java.util.Locale;

public class SettingUtil {
    public static String getLocaleLang(GenerateInput generateInput) {
        String language = generateInput.getChatContext().getLocaleLanguage();
        return null == language ? Locale.getDefault().getLanguage() : language;
    }

    /**
     * Once a project and its config exist, the config value is returned as is, even when null;
     * only a missing project or config falls through to the settings.
     */
    public static String getPreferredLanguage() {
        Project project = ProjectUtils.getActiveProject();
        if (null != project) {
            GlobalConfig config = CosyConfigurable.getGlobalConfig(project);
            if (null != config) {
                return config.getPreferredLanguage();
            }
        }
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        return setting == null ? Locale.getDefault().getLanguage() : new Locale(setting.getChatLanguage()).getLanguage();
    }
}

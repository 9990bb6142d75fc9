/*
 * Resolves the language for chat responses and generation input by trying the project config, then
 * the persistent settings, then the JVM default locale.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.chat.enums.ResponseLanguageEnum;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.intellij.openapi.project.Project;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SettingUtil {


    public static String getLocaleLang(GenerateInput generateInput) {
        // Falls back to the JVM default only when the chat context has no language; an empty
        // string is returned as it is.
        String language = generateInput.getChatContext().getLocaleLanguage();
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }


    public static String getPreferredLanguage() {
        return getPreferredLanguage(ProjectUtils.getActiveProject());
    }

    public static String getPreferredLanguage(Project project) {
        if (project != null) {
            GlobalConfig globalConfig = CosyConfigurable.getGlobalConfig(project);
            if (null != globalConfig) {
                // A project config with an empty preferred language yields the ZH id instead of
                // falling through to the persistent settings.
                return StringUtils.isEmpty(globalConfig.getPreferredLanguage()) ? ResponseLanguageEnum.ZH.getId() : globalConfig.getPreferredLanguage();
            }
        }
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting == null) {
            return Locale.getDefault().getLanguage();
        }
        // Reached when there is no project or no project config; passing the value through Locale
        // normalizes it, so a stored "EN" comes back as "en".
        return new Locale(setting.getChatLanguage()).getLanguage();
    }
}

// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.config;

import java.util.Locale;

/** The guidelines' settings: the language of their messages and whether files are checked as they open. */
public class P3cConfig {

    public static final String localeZh = Locale.CHINESE.getLanguage();
    public static final String localeEn = Locale.ENGLISH.getLanguage();

    private boolean enableRealTimeMode = true;
    private String locale = Locale.getDefault().getLanguage().equals(localeZh) ? localeZh : localeEn;

    public boolean getEnableRealTimeMode() {
        return enableRealTimeMode;
    }

    public void setEnableRealTimeMode(boolean enableRealTimeMode) {
        this.enableRealTimeMode = enableRealTimeMode;
    }

    public String getLocale() {
        return locale;
    }

    /** Switches between the two languages. */
    public void toggleLanguage() {
        locale = localeZh.equals(locale) ? localeEn : localeZh;
    }
}

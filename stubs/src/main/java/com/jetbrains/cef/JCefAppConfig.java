// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package com.jetbrains.cef;

import org.cef.CefSettings;

/** The IDE's browser runtime settings. */
public class JCefAppConfig {
    private static final JCefAppConfig INSTANCE = new JCefAppConfig();

    private final CefSettings settings = new CefSettings();

    public static JCefAppConfig getInstance() {
        return INSTANCE;
    }

    public CefSettings getCefSettings() {
        return settings;
    }
}

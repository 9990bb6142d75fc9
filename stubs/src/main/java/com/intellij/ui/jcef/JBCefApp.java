// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.jcef;

/** The embedded browser's runtime; this host has no Chromium, so it is never supported. */
public final class JBCefApp {
    private JBCefApp() {
    }

    public static boolean isSupported() {
        return false;
    }
}

// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.browser;

/** A browser's page: what it was asked to show. */
public interface CefBrowser {
    String getURL();

    void loadURL(String url);

    void reload();

    void executeJavaScript(String code, String url, int line);
}

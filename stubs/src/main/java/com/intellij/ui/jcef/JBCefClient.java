// Stand-in for the IDE platform's embedded browser (com.intellij.ui.jcef): the host has no browser engine, so JBCefApp reports it unsupported and a browser is a plain HTML pane.
package com.intellij.ui.jcef;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;

import java.util.ArrayList;
import java.util.List;

/** The handlers of one browser. */
public class JBCefClient {
    private final CefClient cefClient = new CefClient();

    private final List<CefLoadHandler> loadHandlers = new ArrayList<>();

    private final List<CefLifeSpanHandler> lifeSpanHandlers = new ArrayList<>();

    public CefClient getCefClient() {
        return cefClient;
    }

    public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
        loadHandlers.add(handler);
        return this;
    }

    public void removeLoadHandler(CefLoadHandler handler, CefBrowser browser) {
        loadHandlers.remove(handler);
    }

    public JBCefClient addLifeSpanHandler(CefLifeSpanHandler handler, CefBrowser browser) {
        lifeSpanHandlers.add(handler);
        return this;
    }

    public void removeLifeSpanHandler(CefLifeSpanHandler handler, CefBrowser browser) {
        lifeSpanHandlers.remove(handler);
    }

    List<CefLoadHandler> getLoadHandlers() {
        return loadHandlers;
    }
}

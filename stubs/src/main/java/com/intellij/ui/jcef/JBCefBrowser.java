// Stand-in for the IDE platform's embedded browser (com.intellij.ui.jcef): the host has no browser engine, so JBCefApp reports it unsupported and a browser is a plain HTML pane.
package com.intellij.ui.jcef;

import com.intellij.openapi.diagnostic.Logger;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/** A browser as a Swing HTML pane: it shows the HTML or the page it is given and runs no script. */
public class JBCefBrowser {
    private static final Logger LOG = Logger.getInstance(JBCefBrowser.class);

    private final JEditorPane pane = new JEditorPane("text/html", "");

    private final JScrollPane component = new JScrollPane(pane);

    private final JBCefClient client = new JBCefClient();

    private String url = "";

    private boolean disposed;

    private final CefBrowser cefBrowser = new CefBrowser() {
        @Override
        public String getURL() {
            return url;
        }

        @Override
        public void loadURL(String url) {
            JBCefBrowser.this.loadURL(url);
        }

        @Override
        public void reload() {
            loadURL(url);
        }

        @Override
        public void executeJavaScript(String code, String url, int line) {
            LOG.debug("no script engine: script for " + url + " not run");
        }
    };

    public JBCefBrowser() {
        pane.setEditable(false);
    }

    public JComponent getComponent() {
        return component;
    }

    public CefBrowser getCefBrowser() {
        return cefBrowser;
    }

    public JBCefClient getJBCefClient() {
        return client;
    }

    public void loadHTML(String html) {
        url = "about:blank";
        pane.setText(html);
        loaded();
    }

    public void loadURL(String url) {
        this.url = url;
        try {
            if (url == null || url.isEmpty()) {
                pane.setText("");
            } else {
                pane.setPage(url);
            }
        } catch (IOException e) {
            LOG.warn("cannot load " + url + ": " + e.getMessage());
        }
        loaded();
    }

    private void loaded() {
        for (CefLoadHandler handler : client.getLoadHandlers()) {
            handler.onLoadEnd(cefBrowser, null, 200);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}

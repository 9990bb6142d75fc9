// Stand-in for the IDE platform's embedded browser (com.intellij.ui.jcef): the host has no browser engine, so JBCefApp reports it unsupported and a browser is a plain HTML pane.
package com.intellij.ui.jcef;

import java.util.function.Function;

/** A query a page's script can call; with no script engine it is never called. */
public class JBCefJSQuery {
    public static JBCefJSQuery create(JBCefBrowser browser) {
        return new JBCefJSQuery();
    }

    public void addHandler(Function<String, Response> handler) {
    }

    public String inject(String queryResult) {
        return "";
    }

    public static class Response {
        public Response(String response) {
        }
    }
}

// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef;

import org.cef.callback.CefSchemeHandlerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/** The browser runtime: keeps the scheme handlers registered with it. */
public class CefApp {
    private static final CefApp INSTANCE = new CefApp();

    private final Map<String, CefSchemeHandlerFactory> schemeHandlers = new LinkedHashMap<>();

    public static CefApp getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerSchemeHandlerFactory(String schemeName, String domainName,
                                                             CefSchemeHandlerFactory factory) {
        schemeHandlers.put(schemeName + "://" + domainName, factory);
        return true;
    }

    public synchronized CefSchemeHandlerFactory getSchemeHandlerFactory(String schemeName, String domainName) {
        return schemeHandlers.get(schemeName + "://" + domainName);
    }
}

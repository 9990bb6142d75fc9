// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.browser;

import org.cef.handler.CefMessageRouterHandler;

import java.util.ArrayList;
import java.util.List;

/** Carries the page's cefQuery calls to its handlers. */
public class CefMessageRouter {
    private final List<CefMessageRouterHandler> handlers = new ArrayList<>();

    public static CefMessageRouter create(CefMessageRouterHandler handler) {
        CefMessageRouter router = new CefMessageRouter();
        router.addHandler(handler, true);
        return router;
    }

    public boolean addHandler(CefMessageRouterHandler handler, boolean first) {
        if (first) {
            handlers.add(0, handler);
        } else {
            handlers.add(handler);
        }
        return true;
    }

    public List<CefMessageRouterHandler> getHandlers() {
        return handlers;
    }
}

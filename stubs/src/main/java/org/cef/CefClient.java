// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef;

import org.cef.browser.CefMessageRouter;

import java.util.ArrayList;
import java.util.List;

/** A browser client: the message routers its pages talk to. */
public class CefClient {
    private final List<CefMessageRouter> routers = new ArrayList<>();

    public void addMessageRouter(CefMessageRouter router) {
        routers.add(router);
    }

    public List<CefMessageRouter> getMessageRouters() {
        return routers;
    }
}

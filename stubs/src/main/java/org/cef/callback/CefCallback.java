// Stand-in for JCEF (org.cef), the embedded browser the IDE ships: only the members this project calls; no page runs.
package org.cef.callback;

public interface CefCallback {
    void Continue();

    void cancel();
}

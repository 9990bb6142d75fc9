// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
    private final JBPopup popup;
    private final boolean ok;

    public LightweightWindowEvent(JBPopup popup, boolean ok) {
        this.popup = popup;
        this.ok = ok;
    }

    public JBPopup asPopup() {
        return popup;
    }

    public boolean isOk() {
        return ok;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
    default void beforeShown(LightweightWindowEvent event) {
    }

    default void onClosed(LightweightWindowEvent event) {
    }
}

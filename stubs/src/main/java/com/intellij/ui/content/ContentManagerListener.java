// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content;

public interface ContentManagerListener extends java.util.EventListener {
    default void contentAdded(ContentManagerEvent event) {
    }

    default void contentRemoved(ContentManagerEvent event) {
    }

    default void contentRemoveQuery(ContentManagerEvent event) {
    }

    default void selectionChanged(ContentManagerEvent event) {
    }
}

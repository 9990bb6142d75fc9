/*
 * Defines three selection states for UI rows; setSelectable defaults to setUnSelected.
 */
package com.tordenix.intellij.ui.component.selectable;

public interface Selectable {

    void setSelected();

    void setUnSelected();

    void setUnSelectable();

    default void setSelectable() {
        setUnSelected();
    }
}

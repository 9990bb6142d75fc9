/*
 * Contract for UI pieces that report a preferred width and height and expose their Swing
 * component.
 */
package com.tordenix.intellij.qoder.ui;

import java.awt.Component;

public interface BaseComponent {
    int getPreferredWidth();

    int getPreferredHeight();

    Component getComponent();
}

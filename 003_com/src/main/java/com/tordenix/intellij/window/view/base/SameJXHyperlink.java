/*
 * Reports the unclicked color as clicked, so visited links look unchanged.
 */
package com.tordenix.intellij.window.view.base;

import java.awt.Color;

import org.jdesktop.swingx.JXHyperlink;

public class SameJXHyperlink extends JXHyperlink {

    public Color getClickedColor() {
        return super.getUnclickedColor();
    }
}

/*
 * Lets a caller ask a cell for its preferred size and the Swing component to show.
 */
package com.tordenix.intellij.qoder.ui.search;

import java.awt.Component;

public interface CosyJBTableCell {

    int getPreferredWidth();

    int getPreferredHeight();

    Component getComponent();

}

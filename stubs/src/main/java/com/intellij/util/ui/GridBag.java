// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints that walk a grid: next() moves to the next cell, nextLine() to the start of the next row. */
public class GridBag extends GridBagConstraints {
    private Insets defaultInsets = new Insets(0, 0, 0, 0);
    private int defaultAnchor = CENTER;
    private int defaultFill = NONE;

    public GridBag() {
        gridx = gridy = -1;
    }

    public GridBag setDefaultInsets(Insets insets) {
        defaultInsets = insets;
        return this;
    }

    public GridBag setDefaultAnchor(int anchor) {
        defaultAnchor = anchor;
        return this;
    }

    public GridBag setDefaultFill(int fill) {
        defaultFill = fill;
        return this;
    }

    public GridBag nextLine() {
        gridy++;
        gridx = -1;
        return reset();
    }

    public GridBag next() {
        gridx++;
        return reset();
    }

    /** The cell spans the rest of the row. */
    public GridBag coverLine() {
        gridwidth = REMAINDER;
        return this;
    }

    private GridBag reset() {
        gridwidth = gridheight = 1;
        insets = (Insets) defaultInsets.clone();
        anchor = defaultAnchor;
        fill = defaultFill;
        weightx = weighty = 0;
        return this;
    }
}

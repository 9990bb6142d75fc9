// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/** Where a component sits in a GridLayoutManager grid: its cell and span, anchor, fill, size policies and sizes. */
public final class GridConstraints implements Cloneable {
    public static final int FILL_NONE = 0;
    public static final int FILL_HORIZONTAL = 1;
    public static final int FILL_VERTICAL = 2;
    public static final int FILL_BOTH = 3;

    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_NORTH = 1;
    public static final int ANCHOR_SOUTH = 2;
    public static final int ANCHOR_EAST = 4;
    public static final int ANCHOR_WEST = 8;
    public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
    public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

    public static final int SIZEPOLICY_FIXED = 0;
    public static final int SIZEPOLICY_CAN_SHRINK = 1;
    public static final int SIZEPOLICY_CAN_GROW = 2;
    public static final int SIZEPOLICY_WANT_GROW = 4;

    /**
     * All fields are final and this stub has no setters, unlike the library's GridConstraints,
     * whose cell, span, anchor, fill and size policies can be changed after construction.
     */
    private final int row;
    private final int column;
    private final int rowSpan;
    private final int colSpan;
    private final int anchor;
    private final int fill;
    private final int hSizePolicy;
    private final int vSizePolicy;
    final Dimension myMinimumSize;
    final Dimension myPreferredSize;
    final Dimension myMaximumSize;
    private final int indent;

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                           Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
        this(row, column, rowSpan, colSpan, anchor, fill, HSizePolicy, VSizePolicy, minimumSize, preferredSize, maximumSize, 0);
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                           Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
        this(row, column, rowSpan, colSpan, anchor, fill, HSizePolicy, VSizePolicy, minimumSize, preferredSize, maximumSize, indent, false);
    }

    /**
     * The useParentLayout argument is ignored in this stub, unlike the library's GridConstraints,
     * which keeps it.
     */
    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int HSizePolicy, int VSizePolicy,
                           Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent, boolean useParentLayout) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = HSizePolicy;
        this.vSizePolicy = VSizePolicy;
        this.myMinimumSize = minimumSize != null ? new Dimension(minimumSize) : new Dimension(-1, -1);
        this.myPreferredSize = preferredSize != null ? new Dimension(preferredSize) : new Dimension(-1, -1);
        this.myMaximumSize = maximumSize != null ? new Dimension(maximumSize) : new Dimension(-1, -1);
        this.indent = indent;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public int getAnchor() {
        return anchor;
    }

    public int getFill() {
        return fill;
    }

    public int getHSizePolicy() {
        return hSizePolicy;
    }

    public int getVSizePolicy() {
        return vSizePolicy;
    }

    public int getIndent() {
        return indent;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * The grid that forms lay their components out in. Each row and column is as wide as its components want; spare
 * room goes to the columns (rows) whose components want to grow, else to those that can; when room is short they
 * shrink toward their minimum. Invisible components take no room.
 */
public class GridLayoutManager implements LayoutManager2 {
    private static final int DEFAULT_HGAP = 10;
    private static final int DEFAULT_VGAP = 5;

    private final int rowCount;
    private final int columnCount;
    private final Insets margin;
    private final int hGap;
    private final int vGap;
    private final boolean sameSizeHorizontally;
    private final boolean sameSizeVertically;
    private final Map<Component, GridConstraints> constraints = new HashMap<>();

    public GridLayoutManager(int rowCount, int columnCount) {
        this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1);
    }

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
        this(rowCount, columnCount, margin, hGap, vGap, false, false);
    }

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.margin = margin;
        this.hGap = hGap < 0 ? DEFAULT_HGAP : hGap;
        this.vGap = vGap < 0 ? DEFAULT_VGAP : vGap;
        this.sameSizeHorizontally = sameSizeHorizontally;
        this.sameSizeVertically = sameSizeVertically;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // This stub checks only the constraints' type, unlike the library, which also rejects a
        // row or column outside the grid. Here such a component is kept, and layoutContainer
        // leaves it unplaced.
        if (!(constraints instanceof GridConstraints)) throw new IllegalArgumentException("GridConstraints expected: " + constraints);
        synchronized (this.constraints) {
            this.constraints.put(comp, (GridConstraints) constraints);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        throw new IllegalArgumentException("GridConstraints expected for " + comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        synchronized (constraints) {
            constraints.remove(comp);
        }
    }

    public GridConstraints getConstraints(Component comp) {
        synchronized (constraints) {
            return constraints.get(comp);
        }
    }

    /** The sizes of one axis: per cell the minimum, the preferred size, and how much it wants to grow. */
    private final class Axis {
        final boolean horizontal;
        final int[] min;
        final int[] pref;
        final int[] grow;
        final boolean[] used;
        final int gap;

        Axis(Container parent, boolean horizontal) {
            this.horizontal = horizontal;
            int n = horizontal ? columnCount : rowCount;
            min = new int[n];
            pref = new int[n];
            grow = new int[n];
            used = new boolean[n];
            gap = horizontal ? hGap : vGap;
            for (int pass = 1; pass <= 2; pass++) {
                for (Component c : parent.getComponents()) {
                    GridConstraints gc = getConstraints(c);
                    if (gc == null || !c.isVisible()) continue;
                    int cell = cell(gc);
                    int span = Math.min(span(gc), n - cell);
                    if (cell < 0 || span <= 0) continue;
                    for (int i = cell; i < cell + span; i++) used[i] = true;
                    int m = size(c, gc, false);
                    // a fixed preferred size never takes a cell below the component's minimum
                    int p = Math.max(size(c, gc, true), m);
                    int g = growth(horizontal ? gc.getHSizePolicy() : gc.getVSizePolicy());
                    if (pass == 1 && span == 1) {
                        pref[cell] = Math.max(pref[cell], p);
                        min[cell] = Math.max(min[cell], m);
                        grow[cell] = Math.max(grow[cell], g);
                    } else if (pass == 2 && span > 1) {
                        spread(pref, cell, span, p);
                        spread(min, cell, span, m);
                        boolean anyGrows = false;
                        for (int i = cell; i < cell + span; i++) anyGrows |= grow[i] > 0;
                        if (!anyGrows && g > 0) for (int i = cell; i < cell + span; i++) grow[i] = 1;
                    }
                }
            }
            if (horizontal ? sameSizeHorizontally : sameSizeVertically) {
                int maxPref = 0, maxMin = 0;
                for (int i = 0; i < n; i++) {
                    maxPref = Math.max(maxPref, pref[i]);
                    maxMin = Math.max(maxMin, min[i]);
                }
                for (int i = 0; i < n; i++) {
                    if (!used[i]) continue;
                    pref[i] = maxPref;
                    min[i] = maxMin;
                }
            }
        }

        private void spread(int[] sizes, int cell, int span, int wanted) {
            int have = 0;
            for (int i = cell; i < cell + span; i++) have += sizes[i];
            have += gap * (span - 1);
            int need = wanted - have;
            if (need <= 0) return;
            for (int i = cell; i < cell + span; i++) sizes[i] += need / span + (i == cell + span - 1 ? need % span : 0);
        }

        int cell(GridConstraints gc) {
            return horizontal ? gc.getColumn() : gc.getRow();
        }

        int span(GridConstraints gc) {
            return horizontal ? gc.getColSpan() : gc.getRowSpan();
        }

        int size(Component c, GridConstraints gc, boolean preferred) {
            Dimension fixed = preferred ? gc.myPreferredSize : gc.myMinimumSize;
            int v = horizontal ? fixed.width : fixed.height;
            if (v >= 0) return v;
            int policy = horizontal ? gc.getHSizePolicy() : gc.getVSizePolicy();
            Dimension d = !preferred && (policy & GridConstraints.SIZEPOLICY_CAN_SHRINK) != 0 ? c.getMinimumSize() : c.getPreferredSize();
            int size = horizontal ? d.width : d.height;
            if (preferred) size = Math.max(size, horizontal ? gc.myMinimumSize.width : gc.myMinimumSize.height);
            return horizontal ? size + gc.getIndent() * 10 : size;
        }

        int gaps() {
            int count = 0;
            for (boolean u : used) if (u) count++;
            return Math.max(0, count - 1) * gap;
        }

        int total(int[] sizes) {
            int sum = gaps();
            for (int s : sizes) sum += s;
            return sum;
        }

        /** The cells' sizes when the axis has this much room. */
        int[] sizes(int room) {
            int n = pref.length;
            int[] sizes = pref.clone();
            int extra = room - total(pref);
            if (extra > 0) {
                int level = 0;
                for (int g : grow) level = Math.max(level, g);
                if (level > 0) {
                    int count = 0;
                    for (int i = 0; i < n; i++) if (grow[i] == level) count++;
                    int given = 0, k = 0;
                    for (int i = 0; i < n; i++) {
                        if (grow[i] != level) continue;
                        int share = ++k == count ? extra - given : extra / count;
                        sizes[i] += share;
                        given += share;
                    }
                }
            } else if (extra < 0) {
                int slack = 0;
                for (int i = 0; i < n; i++) slack += pref[i] - min[i];
                for (int i = 0; i < n; i++) {
                    sizes[i] = slack <= -extra ? min[i] : pref[i] - (int) ((long) (pref[i] - min[i]) * -extra / slack);
                }
            }
            return sizes;
        }

        /** The start of each cell. */
        int[] offsets(int[] sizes, int start) {
            int[] offsets = new int[sizes.length];
            int x = start;
            for (int i = 0; i < sizes.length; i++) {
                offsets[i] = x;
                x += sizes[i];
                if (used[i] && hasUsedAfter(i)) x += gap;
            }
            return offsets;
        }

        private boolean hasUsedAfter(int i) {
            for (int j = i + 1; j < used.length; j++) if (used[j]) return true;
            return false;
        }
    }

    private static int growth(int policy) {
        if ((policy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) return 2;
        return (policy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0 ? 1 : 0;
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Axis h = new Axis(parent, true);
            Axis v = new Axis(parent, false);
            Insets insets = parent.getInsets();
            return new Dimension(h.total(preferred ? h.pref : h.min) + margin.left + margin.right + insets.left + insets.right,
                    v.total(preferred ? v.pref : v.min) + margin.top + margin.bottom + insets.top + insets.bottom);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int left = insets.left + margin.left;
            int top = insets.top + margin.top;
            Axis h = new Axis(parent, true);
            Axis v = new Axis(parent, false);
            int[] widths = h.sizes(parent.getWidth() - left - insets.right - margin.right);
            int[] heights = v.sizes(parent.getHeight() - top - insets.bottom - margin.bottom);
            int[] xs = h.offsets(widths, left);
            int[] ys = v.offsets(heights, top);
            for (Component c : parent.getComponents()) {
                GridConstraints gc = getConstraints(c);
                if (gc == null || !c.isVisible()) continue;
                int col = gc.getColumn(), row = gc.getRow();
                if (col < 0 || row < 0 || col >= columnCount || row >= rowCount) continue;
                int lastCol = Math.min(col + gc.getColSpan(), columnCount) - 1;
                int lastRow = Math.min(row + gc.getRowSpan(), rowCount) - 1;
                int cellX = xs[col] + gc.getIndent() * 10;
                int cellW = xs[lastCol] + widths[lastCol] - cellX;
                int cellY = ys[row];
                int cellH = ys[lastRow] + heights[lastRow] - cellY;
                Dimension pref = c.getPreferredSize();
                int w = (gc.getFill() & GridConstraints.FILL_HORIZONTAL) != 0 ? cellW : Math.min(h.size(c, gc, true) - gc.getIndent() * 10, cellW);
                int ht = (gc.getFill() & GridConstraints.FILL_VERTICAL) != 0 ? cellH : Math.min(gc.myPreferredSize.height >= 0 ? gc.myPreferredSize.height : pref.height, cellH);
                if (gc.myMaximumSize.width >= 0) w = Math.min(w, gc.myMaximumSize.width);
                if (gc.myMaximumSize.height >= 0) ht = Math.min(ht, gc.myMaximumSize.height);
                int anchor = gc.getAnchor();
                int x = (anchor & GridConstraints.ANCHOR_WEST) != 0 ? cellX
                        : (anchor & GridConstraints.ANCHOR_EAST) != 0 ? cellX + cellW - w : cellX + (cellW - w) / 2;
                int y = (anchor & GridConstraints.ANCHOR_NORTH) != 0 ? cellY
                        : (anchor & GridConstraints.ANCHOR_SOUTH) != 0 ? cellY + cellH - ht : cellY + (cellH - ht) / 2;
                c.setBounds(x, y, Math.max(w, 0), Math.max(ht, 0));
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}

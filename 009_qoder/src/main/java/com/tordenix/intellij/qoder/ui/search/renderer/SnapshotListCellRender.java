/*
 * Renders Snapshot entries as a panel with a status icon and name on the left. For the snapshot
 * whose id matches the one held in the shared AtomicReference, a "current" hint is added on the
 * right. The reference is read on each render, so a change made elsewhere shows on the next
 * repaint. Each call builds a new panel and a new StatusAndNameRenderer. Values that are not
 * Snapshot fall back to the default label rendering.
 */
package com.tordenix.intellij.qoder.ui.search.renderer;

import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.Snapshot;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.panels.OpaquePanel;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.text.Matcher;
import com.intellij.util.text.MatcherHolder;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class SnapshotListCellRender extends DefaultListCellRenderer {

    private static Logger log = Logger.getInstance(SnapshotListCellRender.class);

    Project project;
    /**
     * Shared holder of the current snapshot. Null means no row shows the hint.
     */
    AtomicReference<Snapshot> currentSnapshot;
    JComponent hostComponent;

    public SnapshotListCellRender(Project project, AtomicReference<Snapshot> currentSnapshot, JComponent hostComponent) {
        this.project = project;
        this.hostComponent = hostComponent;
        this.currentSnapshot = currentSnapshot;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (!(value instanceof Snapshot)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        OpaquePanel opaquePanel = new OpaquePanel(new BorderLayout());
        opaquePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        Snapshot current = currentSnapshot.get();
        Snapshot snapshot = (Snapshot) value;
        // Rows are matched by id, not by identity; the current snapshot's id must be non-null for
        // equals to be called.
        if (current != null && current.getId().equals(snapshot.getId())) {
            JPanel hintPanel = new JPanel(new BorderLayout());
            hintPanel.setOpaque(false);
            JLabel hintLabel = new JLabel(CosyBundle.message("working.space.snapshot.current"));
            // The hint uses the label's default font resized to 12 points, in the link color.
            hintLabel.setFont(hintLabel.getFont().deriveFont(12.0f));
            hintLabel.setForeground(ColorUtil.getLinkForegroundColor());
            hintPanel.add(hintLabel, BorderLayout.CENTER);
            opaquePanel.add(hintPanel, BorderLayout.EAST);
        }

        Component component = new StatusAndNameRenderer(hostComponent).getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setBackground(component.getBackground());
        opaquePanel.add(component, BorderLayout.WEST);
        // Selected rows use the selection color on the outer panel so the area around the name
        // matches the hint side.
        opaquePanel.setBackground(isSelected ? ColorUtil.getItemSelectionBackground() : component.getBackground());
        return opaquePanel;
    }

    class StatusAndNameRenderer extends ColoredListCellRenderer {

        private static final String NLP_ITEM_ELLIPSIS = "...";
        private static final int NLP_ITEM_SUB_PADDING = 60;
        JComponent hostComponent;

        private StatusAndNameRenderer(JComponent hostComponent) {
            this.hostComponent = hostComponent;
        }

        @Override
        protected void customizeCellRenderer(@NotNull JList list, Object value, int index, boolean selected, boolean hasFocus) {
            Matcher matcher = MatcherHolder.getAssociatedMatcher(list);
            Color listBackground = UIUtil.getListBackground();
            Color foreground = list.getForeground();
            setPaintFocusBorder(hasFocus && UIUtil.isToUseDottedCellBorder());
            if (value instanceof Snapshot) {
                Snapshot entity = (Snapshot) value;
                String name = entity.getName();
                String status = entity.getStatus();
                SimpleTextAttributes simpleTextAttributes = new SimpleTextAttributes(0, foreground);
                // Entities that are not invalid are drawn in the auxiliary foreground color, while
                // invalid ones keep the list's foreground.
                if (!entity.isInvalid()) {
                    simpleTextAttributes = new SimpleTextAttributes(0, ColorUtil.getAuxiliaryForegroundColor());
                }

                // A 4 px gap between icon and text, scaled for the screen's HiDPI factor.
                setIconTextGap(JBUIScale.scale(4));
                // The name is drawn with speed-search highlighting from the list's associated
                // matcher.
                SpeedSearchUtil.appendColoredFragmentForMatcher(name, this, simpleTextAttributes, (Matcher) matcher,
                        listBackground, selected);
                // The status icon is set only while the list is showing and the status string maps
                // to a known SnapshotStatusEnum. Because the renderer is new on each call, rows
                // that fail either check have no icon rather than a leftover one.
                if (list.isShowing()) {
                    SnapshotStatusEnum statusEnum = SnapshotStatusEnum.getById(status);
                    if (statusEnum != null) {
                        Icon icon = entity.buildStatusIcon();
                        setIcon(icon);
                    }
                }
            }
            // The selection color or the plain list background is applied last, after the text
            // fragments are added.
            setBackground(selected ? ColorUtil.getItemSelectionBackground() : listBackground);
        }
    }
}

/*
 * Shows a list of items in an IntelliJ popup and hands the item the user picks to the consumer
 * given at construction. Each show method calls createPopup, which closes any popup still visible,
 * builds a JBList over the data inside a padded scroll panel, wraps it in CustomAbstractPopup and
 * stores it in jbPopup, then places it relative to a component or point. Mouse motion writes
 * hoverIndex, which the cell renderer reads to highlight a row and to fire that item's
 * hoverCallback once per newly hovered row, tracked by hoverCallbackIndex. A single click or Enter
 * on an enabled item passes it to the consumer and closes the popup, while Escape only closes it.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.IconButton;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.MaskProvider;
import com.intellij.openapi.ui.popup.MouseChecker;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.BooleanFunction;
import com.intellij.util.IconUtil;
import com.intellij.util.Processor;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lombok.Setter;

import org.jetbrains.annotations.NotNull;

/**
 * The bound on T lets the click and key handlers call isEnabled on items without casts, and the
 * renderer relies on every value being a PrettyBaseListItem.
 */
public class PrettyListPopup<T extends PrettyListPopup.PrettyBaseListItem> {
    /**
     * Popup most recently built by createPopup; each show call replaces it, and the click and key
     * handlers read it when they run, so they close whichever popup is current.
     */
    AbstractPopup jbPopup;
    Consumer<T> itemSelectedConsumer;

    /**
     * Passed to each new renderer; a value above zero makes display names fit that width, while
     * zero or less leaves names untouched.
     */
    int maxItemWidth = 0;
    /**
     * Row under the mouse pointer, or -1 after the pointer leaves the list; the renderer compares
     * each row index with it to decide the hover highlight.
     */
    private int hoverIndex = -1;
    /**
     * Read only when a popup is created, so changing it affects later popups, not one already
     * shown.
     */
    @Setter
    int visibleRowCount = 10;
    private final Project project;

    /**
     * Last row for which hoverCallback fired; it keeps repeated repaints of the same hovered row
     * from firing again, and is reset to -1 on mouse exit so re-entering the same row fires it
     * anew.
     */
    private int hoverCallbackIndex = -1;


    /**
     * Stores settings only; no popup exists until one of the show methods runs.
     */
    public PrettyListPopup(Project project, Consumer<T> itemSelectedConsumer, int maxItemWidth) {
        this.project = project;
        this.itemSelectedConsumer = itemSelectedConsumer;
        this.maxItemWidth = maxItemWidth;
    }

    /**
     * Builds a new popup over data with the row at selectIndex selected, stores it in jbPopup and
     * returns it.
     */
    private AbstractPopup createPopup(List<? extends T> data, int selectIndex) {
        // Closing a popup still on screen keeps this instance to one visible list at a time.
        if (this.jbPopup != null && this.jbPopup.isVisible()) {
            this.jbPopup.cancel();
            this.jbPopup = null;
        }

        // Item references are copied into a new model, so adding to or removing from data
        // afterwards does not change the shown list.
        DefaultListModel<T> listModel = new DefaultListModel<>();
        for (T item : data) {
            listModel.addElement(item);
        }


        JBList<T> list = new JBList<>(listModel);
        // The renderer keeps a reference back to this instance so it can read and update the hover
        // fields.
        list.setCellRenderer(new InternalListCellRenderer(this, this.maxItemWidth));
        list.setSelectedIndex(selectIndex);
        list.setVisibleRowCount(visibleRowCount);
        list.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent e) {
                // locationToIndex gives the nearest row, or -1 for an empty list; only a real row
                // replaces hoverIndex, and the repaint lets the renderer move the highlight.
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0) {
                    hoverIndex = index;
                    list.repaint();
                }
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Clearing both indexes removes the highlight and lets the hover callback fire
                // again when the pointer comes back to the same row.
                hoverIndex = -1;
                hoverCallbackIndex = -1;
                list.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent evt) {
                // Only a click count of 1 acts, so the second event of a double click, which
                // carries count 2, does not select again.
                if (evt.getClickCount() == 1) {
                    int index = list.locationToIndex(evt.getPoint());
                    if (index >= 0) {
                        T selectedValue = list.getModel().getElementAt(index);
                        // Disabled items are shown but cannot be chosen; the popup stays open.
                        if (!selectedValue.isEnabled()) {
                            return;
                        }
                        // The consumer runs before the popup is closed.
                        itemSelectedConsumer.accept(selectedValue);
                        if (jbPopup != null) {
                            jbPopup.cancel();
                        }
                    }
                }

            }
        });
        list.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter acts on the list selection, which hovering also moves, and does
                    // nothing when no row is selected or the item is disabled.
                    T selectedValue = list.getSelectedValue();
                    if (selectedValue != null && selectedValue.isEnabled()) {
                        itemSelectedConsumer.accept(selectedValue);
                        if (jbPopup != null) {
                            jbPopup.cancel();
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    if (jbPopup != null) {
                        jbPopup.cancel();
                    }
                }
            }
        });
        // The list sits in a borderless scroll pane inside a panel with 8 pixels of empty padding
        // on every side.
        JBScrollPane scrollPane = new JBScrollPane(list);
        scrollPane.setBorder(JBUI.Borders.empty());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.setBorder(JBUI.Borders.empty(8));
        // Gives the components reached by foreachChildComponent the list background, so the
        // padding area matches the rows.
        SwingUtil.foreachChildComponent(panel, cp -> {
            cp.setBackground(ColorUtil.getListBackground());
        });
        // Arguments follow CustomAbstractPopup's parameter order: no title, requestFocus false but
        // focusable, movable but not resizable, closed on window deactivation and on clicks
        // outside, undecorated without shadow, locateByContent on, and no listeners, keyboard
        // actions or key event handler.
        jbPopup = new CustomAbstractPopup(this.project,
                panel,
                null,
                false,
                true,
                true,
                null,
                false,
                null,
                null,
                true,
                Collections.emptySet(),
                false,
                null,
                null,
                null,
                true,
                null,
                true,
                true,
                true,
                null,
                0f,
                null,
                true,
                false,
                new Component[]{},
                null,
                SwingConstants.LEFT,
                true,
                Collections.emptyList(),
                null,
                null,
                false,
                true,
                true,
                null,
                true,
                null
        );
        return jbPopup;
    }


    /**
     * Lets the platform place the popup below component.
     */
    public void showUnderneathOf(Component component, List<? extends T> data, int selectIndex) {

        jbPopup = createPopup(data, selectIndex);
        jbPopup.showUnderneathOf(component);
    }


    /**
     * Lifts the popup above component's top-left screen corner by the content's preferred height
     * plus 4 pixels; a component at y 500 with content 200 high gives a popup top at 296.
     * getLocationOnScreen needs the component to be showing.
     */
    public void showAbove(Component component, List<? extends T> data, int selectIndex) {
        jbPopup = createPopup(data, selectIndex);
        Point targetPoint = component.getLocationOnScreen();
        Dimension size = jbPopup.getContent().getPreferredSize();
        targetPoint.setLocation(targetPoint.x, targetPoint.y - size.getHeight() - 4);
        jbPopup.showInScreenCoordinates(component, targetPoint);
    }


    /**
     * Closes the current popup only if visible; jbPopup keeps its reference afterwards.
     */
    public void cancel() {
        if (this.jbPopup != null && this.jbPopup.isVisible()) {
            this.jbPopup.cancel();
        }
    }

    /**
     * Puts the popup a content width plus 12 pixels to the left of component's left edge, or the
     * same distance to the right when the left position would fall below screen x 0; a component
     * at x 100 with content 250 wide gives 100 - 262 < 0, so x becomes 362.
     */
    public void showLeftOrRight(Component component, List<? extends T> data, int selectIndex) {
        this.jbPopup = createPopup(data, selectIndex);
        Point targetPoint = component.getLocationOnScreen();
        Dimension size = jbPopup.getContent().getPreferredSize();
        if (targetPoint.x - size.getWidth() - 12 < 0) {
            targetPoint.setLocation(targetPoint.x + size.getWidth() + 12, targetPoint.y);
        } else {
            targetPoint.setLocation(targetPoint.x - size.getWidth() - 12, targetPoint.y);
        }
        jbPopup.showInScreenCoordinates(component, targetPoint);
    }

    /**
     * With aboveOfPoint, y is lowered by content height minus 8, so the popup's bottom ends 8
     * pixels below the point; y 400 and height 150 give 258. The caller's Point object is changed
     * in place.
     */
    public void showAtPoint(Component component, Point screenPoint,
                            List<? extends T> data, int selectIndex, boolean aboveOfPoint) {
        this.jbPopup = createPopup(data, selectIndex);
        if (aboveOfPoint) {
            Dimension size = this.jbPopup.getContent().getPreferredSize();
            screenPoint.y -= size.height - 8;
        }
        this.jbPopup.showInScreenCoordinates(component, screenPoint);
    }


    /**
     * Same upward shift as showAtPoint, applied to the Point returned by relativePoint.getPoint
     * before showing at the relative point.
     */
    public void showAtRelativePoint(RelativePoint relativePoint,
                            List<? extends T> data, int selectIndex, boolean aboveOfPoint) {
        this.jbPopup = createPopup(data, selectIndex);
        if (aboveOfPoint) {
            Dimension size = this.jbPopup.getContent().getPreferredSize();
            relativePoint.getPoint().y -= size.height - 8;
        }
        this.jbPopup.show(relativePoint);
    }

    /**
     * Returns null when no application instance exists instead of looking up WindowManagerEx.
     */
    private static WindowManagerEx getWndManager() {
        return ApplicationManager.getApplication() != null ? WindowManagerEx.getInstanceEx() : null;
    }
    /**
     * Popup whose constructor passes every argument unchanged to AbstractPopup.init, in the same
     * order as createPopup supplies them.
     */
    static class CustomAbstractPopup extends AbstractPopup {
        public CustomAbstractPopup(Project project, JComponent component, JComponent title, boolean requestFocus, boolean focusable, boolean movable, String dimensionServiceKey, boolean resizable, String text, Computable<Boolean> callback, boolean cancelOnWindowDeactivation, Set<? extends JBPopupListener> listeners, boolean headerAlwaysVisible, ActiveComponent activeComponent, IconButton iconButton, MouseChecker cancelOnMouseOutCallback, boolean cancelOnWindow, ActiveIcon activeIcon, boolean cancelOnClickOutside, boolean inStack, boolean modalContext, Dimension size, float alpha, MaskProvider maskProvider, boolean undecorated, boolean showShadow, Component[] focusOwners, String adText, int adTextAlignment, boolean footerAlwaysVisible, List<? extends Pair<ActionListener, KeyStroke>> keyboardActions, Component componentToFocus, Processor<? super JBPopup> focusedCallback, boolean reflectDimension, boolean locateByContent, boolean shareDimension, Color headerColor, boolean useDimServiceForXYLocation, BooleanFunction<KeyEvent> keyEventHandler) {
            init(
                    project,
                    component,
                    title,
                    requestFocus,
                    focusable,
                    movable,
                    dimensionServiceKey,
                    resizable,
                    text,
                    callback,
                    cancelOnWindowDeactivation,
                    listeners,
                    headerAlwaysVisible,
                    activeComponent,
                    iconButton,
                    cancelOnMouseOutCallback,
                    cancelOnWindow,
                    activeIcon,
                    cancelOnClickOutside,
                    inStack,
                    modalContext,
                    size,
                    alpha,
                    maskProvider,
                    undecorated,
                    showShadow,
                    focusOwners,
                    adText,
                    adTextAlignment,
                    footerAlwaysVisible,
                    keyboardActions,
                    componentToFocus,
                    focusedCallback,
                    reflectDimension,
                    locateByContent, shareDimension, headerColor, useDimServiceForXYLocation, keyEventHandler);
        }

        /**
         * Empty override, so speed-search pattern changes run none of the base class's handling
         * for this popup.
         */
        @Override
        protected void onSpeedSearchPatternChanged() {
        }
    }

    /**
     * Draws each row as a rounded panel holding one label, coloured by selection, hover and
     * enabled state, and fires item hover callbacks while rendering.
     */
    static class InternalListCellRenderer extends DefaultListCellRenderer {

        int maxItemWidth = 0;
        private final PrettyListPopup<?> parentPopup;

        public InternalListCellRenderer(PrettyListPopup<?> parentPopup, int maxItemWidth) {
            this.parentPopup = parentPopup;
            this.maxItemWidth = maxItemWidth;
        }

        /**
         * A new panel and label are built on every call; nothing is reused between rows.
         */
        @Override
        public Component getListCellRendererComponent(final JList<?> list,
                                                      Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            setBackground(ColorUtil.getListBackground());
            RoundRectPanel opaquePanel = new RoundRectPanel(new FlowLayout(FlowLayout.LEFT), 8) {
                @Override
                public AccessibleContext getAccessibleContext() {
                    return super.getAccessibleContext();
                }
            };
            opaquePanel.setBorder(JBUI.Borders.empty());
            opaquePanel.setOpaque(true);
            opaquePanel.setCornorBackgroundColor(ColorUtil.getListBackground());
            Component component = getItemLabel(value);
            opaquePanel.add(component);
            // A row counts as hovered only when it equals the popup's hoverIndex; a renderer
            // without a parent popup never shows hover.
            final boolean isHovered = this.parentPopup != null && index == this.parentPopup.hoverIndex;
            boolean isEnabled = ((PrettyBaseListItem) value).isEnabled();
            // Selected enabled rows and hovered rows get the selection colour; a selected disabled
            // row that is not hovered keeps the plain background.
            SwingUtil.foreachChildComponent(opaquePanel, (Component cp) -> {
                if (isSelected && isEnabled) {
                    cp.setBackground(ColorUtil.getItemSelectionBackground());
                } else if (isHovered) {
                    cp.setBackground(ColorUtil.getItemSelectionBackground());
                    // Rendering a hovered row also makes it the list selection, which is how Enter
                    // picks the row under the mouse.
                    list.setSelectedIndex(index);
                } else {
                    cp.setBackground(ColorUtil.getListBackground());
                }
                ((JComponent) cp).setToolTipText(((PrettyBaseListItem) value).getTooltip());
                cp.setEnabled(isEnabled);
            });
            // Fires hoverCallback once per newly hovered row with the list's right edge in screen
            // coordinates; recording the index stops later repaints of that row from calling it
            // again.
            if (isHovered && this.parentPopup.hoverIndex != this.parentPopup.hoverCallbackIndex) {
                ((PrettyBaseListItem) value).hoverCallback(getRightSidePoint(list), this.parentPopup.hoverIndex);
                this.parentPopup.hoverCallbackIndex = this.parentPopup.hoverIndex;
            }
            opaquePanel.setCursor(new Cursor(isEnabled ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR));
            return opaquePanel;
        }

        /**
         * Point at the list's top edge and inner right edge on screen: a list at (100, 200), 300
         * wide with right inset 5, gives (395, 200).
         */
        private Point getRightSidePoint(JList<?> list) {
            Dimension size = list.getSize();
            Point location = list.getLocationOnScreen();
            Insets insets = list.getInsets();
            return new Point(location.x + size.width - insets.right, location.y);
        }

        @NotNull
        private Icon getTypeIcon(@NotNull SearchValue searchValue) {

            Icon icon = IconUtil.getEmptyIcon(false);

            return icon;
        }

        /**
         * When maxItemWidth is above zero the name is fitted to that width with this renderer as
         * the measuring component; the label is not opaque, so the panel colour behind it shows
         * through.
         */
        private JLabel getItemLabel(Object value) {
            JLabel label = new JLabel();
            PrettyBaseListItem item = (PrettyBaseListItem) value;
            String displayName = item.getDisplayName();
            if (this.maxItemWidth > 0) {
                displayName = FontUtil.getStringAdaptiveWidth(this, displayName, this.maxItemWidth, false);
            }
            label.setText(displayName);
            label.setBackground(ColorUtil.getListBackground());
            label.setOpaque(false);
            if (item.getIcon() != null) {
                label.setIcon(item.getIcon());
            }
            label.setCursor(new Cursor(item.isEnabled() ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR));
            return label;
        }
    }

    /**
     * Contract for list items: by default an item has an empty tooltip, is enabled and ignores
     * hover.
     */
    public interface PrettyBaseListItem {
        String getDisplayName();

        Icon getIcon();

        default String getTooltip() {
            return "";
        }

        default boolean isEnabled() {
            return true;
        }

        /**
         * Receives the list's right-edge screen point and the hovered row index, at most once each
         * time the pointer enters a row.
         */
        default void hoverCallback(Point point, int hoverIndex) {
        }
    }
}

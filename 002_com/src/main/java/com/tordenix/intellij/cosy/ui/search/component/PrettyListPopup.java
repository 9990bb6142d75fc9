/*
 * Shows a list of items in an IntelliJ popup and passes the item the user picks to a consumer.
 * Each show method calls createPopup, which closes any popup this instance is still showing, fills
 * a new JBList, wires mouse and key listeners, wraps the list in a CustomAbstractPopup stored in
 * jbPopup, and then places that popup on screen. The list listeners and the cell renderer share
 * hoverIndex and hoverCallbackIndex: the listeners write them and the renderer reads them to
 * highlight the hovered row and fire each item's hoverCallback once per row entered. Rows whose
 * item reports isSeparator or isSectionHeader are drawn as dividers or headers, with sizes taken
 * from SeparatorConfig or SectionHeaderConfig when the item implements them.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelClassSectionHeader;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.tordenix.intellij.cosy.ui.enums.ByokSectionTagEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lombok.Setter;

import org.jetbrains.annotations.NotNull;

/**
 * T is bounded by PrettyBaseListItem because the renderer and listeners call its display,
 * enablement, hint, tooltip and hover methods on every row.
 */
public class PrettyListPopup<T extends PrettyListPopup.PrettyBaseListItem> {
    /**
     * Popup currently owned by this instance, null until the first show call; each show call
     * replaces it with a freshly built one.
     */
    AbstractPopup jbPopup;

    Consumer<T> itemSelectedConsumer;

    /**
     * When above 0, the renderer shortens display names to fit this width; 0 or less leaves names
     * whole.
     */
    int maxItemWidth = 0;
    /**
     * Row under the mouse, or -1 when the mouse is outside the list; written by the list listeners
     * and read by the renderer on every paint.
     */
    private int hoverIndex = -1;
    @Setter
    int visibleRowCount = 10;
    private final Project project;
    /**
     * Last row for which hoverCallback fired, so that repeated repaints while the mouse stays on
     * one row do not call it again; -1 lets the next hovered row fire.
     */
    private int hoverCallbackIndex = -1;
    @Setter
    private boolean hoverEnabled = true;

    public PrettyListPopup(Project project, Consumer<T> itemSelectedConsumer, int maxItemWidth) {
        this.project = project;
        this.itemSelectedConsumer = itemSelectedConsumer;
        this.maxItemWidth = maxItemWidth;
    }

    /**
     * Builds the list and popup for data and stores the result in jbPopup; selectIndex is handed
     * straight to JList.setSelectedIndex.
     */
    private AbstractPopup createPopup(List<? extends T> data, int selectIndex) {
        // Closes a popup that is still visible, so one instance never shows two lists at once.
        if (this.jbPopup != null && this.jbPopup.isVisible()) {
            this.jbPopup.cancel();
            this.jbPopup = null;
        }
        DefaultListModel<T> listModel = new DefaultListModel<>();
        for (T item : data) {
            listModel.addElement(item);
        }

        JBList<T> list = new JBList<>(listModel);
        list.setCellRenderer(new InternalListCellRenderer(this, this.maxItemWidth));
        list.setSelectedIndex(selectIndex);
        list.setVisibleRowCount(this.visibleRowCount);
        // Records the hovered row and repaints so the renderer redraws the highlight;
        // locationToIndex returns -1 only for an empty list and otherwise the nearest row.
        list.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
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
                // Both indexes are reset so that re-entering the same row fires its hoverCallback
                // again.
                hoverIndex = -1;
                hoverCallbackIndex = -1;
                list.repaint();
            }

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // Only the first click of a sequence counts, so a double click delivers the item
                // once, not twice.
                if (evt.getClickCount() == 1) {
                    int index = list.locationToIndex(evt.getPoint());
                    if (index >= 0) {
                        T selectedValue = list.getModel().getElementAt(index);
                        // A disabled item is ignored and the popup stays open; separator and
                        // header rows pass this check unless their isEnabled returns false.
                        if (selectedValue.isEnabled()) {
                            // The consumer runs before the popup is cancelled, so it still sees
                            // the popup open.
                            PrettyListPopup.this.itemSelectedConsumer.accept(selectedValue);
                            if (PrettyListPopup.this.jbPopup != null) {
                                PrettyListPopup.this.jbPopup.cancel();
                            }
                        }

                    }
                }
            }
        });

        list.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                // Enter delivers the selected row, and because the renderer moves the selection to
                // the hovered row, this is often the row under the mouse.
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    T selectedValue = list.getSelectedValue();
                    if (selectedValue != null && selectedValue.isEnabled()) {
                        itemSelectedConsumer.accept(selectedValue);
                        if (PrettyListPopup.this.jbPopup != null) {
                            PrettyListPopup.this.jbPopup.cancel();
                        }
                    }
                } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                    if (PrettyListPopup.this.jbPopup != null) {
                        PrettyListPopup.this.jbPopup.cancel();
                    }
                }
            }
        });

        JBScrollPane scrollPane = new JBScrollPane(list);
        scrollPane.setBorder(JBUI.Borders.empty());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.setBorder(JBUI.Borders.empty(8));
        // Gives the panel's components the list background through SwingUtil, so the scroll pane
        // blends with the list.
        SwingUtil.foreachChildComponent(panel, cp -> cp.setBackground(ColorUtil.getListBackground()));
        // Arguments map by position onto the CustomAbstractPopup constructor: no title,
        // requestFocus false, focusable true, movable true, resizable false, cancel on window
        // deactivation, on window and on click outside all true, dimAlpha 0, no shadow, window
        // level 2. Any change to the constructor's parameter list must be matched here argument
        // for argument.
        this.jbPopup = new CustomAbstractPopup(project,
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
                0.0F,
                null,
                true,
                false,
                new Component[0],
                null,
                2,
                true,
                Collections.emptyList(),
                null,
                null,
                false,
                true,
                true,
                null,
                true,
                null);
        return this.jbPopup;
    }

    public void showUnderneathOf(Component component, List<? extends T> data, int selectIndex) {
        this.jbPopup = createPopup(data, selectIndex);
        this.jbPopup.showUnderneathOf(component);
    }

    /**
     * Places the popup so that its bottom edge sits 4 pixels above the component's top edge. For
     * example, a component at screen y 500 and a content height of 200 give a popup top at 296.
     * The component must be showing on screen, because getLocationOnScreen throws if it is not.
     */
    public void showAbove(Component component, List<? extends T> data, int selectIndex) {
        this.jbPopup = createPopup(data, selectIndex);
        Point targetPoint = component.getLocationOnScreen();
        Dimension size = this.jbPopup.getContent().getPreferredSize();
        targetPoint.setLocation(targetPoint.x, targetPoint.y - size.getHeight() - 4);
        this.jbPopup.showInScreenCoordinates(component, targetPoint);
    }

    /**
     * Closes the popup only if it is visible; jbPopup keeps its reference afterwards.
     */
    public void cancel() {
        if (this.jbPopup != null && this.jbPopup.isVisible()) {
            this.jbPopup.cancel();
        }
    }

    /**
     * Puts the popup 12 pixels left of the component's x when that still fits at x 0 or more,
     * otherwise shifts x right by the popup width plus 12; y stays at the component's top.
     */
    public void showLeftOrRight(Component component, List<? extends T> data, int selectIndex) {
        this.jbPopup = createPopup(data, selectIndex);
        Point targetPoint = component.getLocationOnScreen();
        Dimension size = this.jbPopup.getContent().getPreferredSize();
        // For example, with a popup width of 250, a component at x 100 gives 100 - 262 < 0, so x
        // becomes 362; a component at x 500 gives x 238.
        if ((targetPoint.x - size.getWidth() - 12) < 0) {
            targetPoint.setLocation(targetPoint.x + size.getWidth() + 12, targetPoint.y);
        } else {
            targetPoint.setLocation(targetPoint.x - size.getWidth() - 12, targetPoint.y);
        }
        this.jbPopup.showInScreenCoordinates(component, targetPoint);
    }

    public void showAtPoint(Component component, Point screenPoint, List<? extends T> data, int selectIndex, boolean aboveOfPoint) {
        this.jbPopup = createPopup(data, selectIndex);
        if (aboveOfPoint) {
            Dimension size = this.jbPopup.getContent().getPreferredSize();
            // This changes the caller's Point. The popup moves up by its height minus 8, so its
            // bottom lands 8 pixels below the point; for example, y 600 with height 200 becomes
            // 408.
            screenPoint.y -= size.height - 8;
        }
        this.jbPopup.showInScreenCoordinates(component, screenPoint);
    }

    public void showAtRelativePoint(RelativePoint relativePoint, List<? extends T> data, int selectIndex,
                                    boolean aboveOfPoint) {
        this.jbPopup = createPopup(data, selectIndex);
        if (aboveOfPoint) {
            Dimension size = this.jbPopup.getContent().getPreferredSize();
            // Applies the same upward shift as showAtPoint to the point returned by getPoint
            // before showing.
            relativePoint.getPoint().y -= size.height - 8;
        }
        this.jbPopup.show(relativePoint);
    }

    private static WindowManagerEx getWndManager() {
        // Returns null when no IntelliJ application is running, such as outside the IDE.
        return ApplicationManager.getApplication() != null ? WindowManagerEx.getInstanceEx() : null;
    }

    /**
     * Builds a new component for every cell on every paint instead of reusing this label, so each
     * row can hold a label, a hint and a rounded background.
     */
    static class InternalListCellRenderer extends DefaultListCellRenderer {
        int maxItemWidth = 0;

        private final PrettyListPopup<?> parentPopup;

        public InternalListCellRenderer(PrettyListPopup<?> parentPopup, int maxItemWidth) {
            this.parentPopup = parentPopup;
            this.maxItemWidth = maxItemWidth;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            setBackground(ColorUtil.getListBackground());

            // Every list value must implement PrettyBaseListItem or this cast throws. The
            // separator check comes first, so an item that reports both separator and header is
            // drawn as a separator.
            PrettyBaseListItem baseListItem = (PrettyBaseListItem) value;
            if (baseListItem.isSeparator()) {
                return getSeparatorComponent(baseListItem);
            }
            if (baseListItem.isSectionHeader()) {
                return getSectionHeaderComponent(baseListItem);
            }

            // The BorderLayout gap of 12 keeps 12 pixels between the name label on the west and
            // the hint label on the east.
            RoundRectPanel opaquePanel = new RoundRectPanel(new BorderLayout(12, 0), 8) {
                @Override
                public AccessibleContext getAccessibleContext() {
                    return super.getAccessibleContext();
                }
            };
            opaquePanel.setBorder(JBUI.Borders.empty(0, 4));
            opaquePanel.setOpaque(true);
            opaquePanel.setCornorBackgroundColor(ColorUtil.getListBackground());
            Component component = getItemLabel(value);
            opaquePanel.add(component, BorderLayout.WEST);

            JLabel hintLabel = getHintLabel(value);
            if (null != hintLabel) {
                opaquePanel.add(hintLabel, BorderLayout.EAST);
            }

            // hoverIndex is read from the owning popup, so this renderer is only correct for the
            // list that popup created.
            boolean isHovered = this.parentPopup != null && index == this.parentPopup.hoverIndex;

            boolean isEnabled = ((PrettyBaseListItem) value).isEnabled();
            // A selected enabled row and a hovered row get the selection background, and anything
            // else gets the plain background. A hovered row also becomes the list selection, so
            // painting moves the selection to follow the mouse, and a disabled row under the mouse
            // is still selected that way.
            SwingUtil.foreachChildComponent(opaquePanel, cp -> {
                if (isSelected && isEnabled) {
                    cp.setBackground(ColorUtil.getItemSelectionBackground());
                } else if (isHovered) {
                    cp.setBackground(ColorUtil.getItemSelectionBackground());
                    list.setSelectedIndex(index);
                } else {
                    cp.setBackground(ColorUtil.getListBackground());
                }
                // Tooltip and enabled state are pushed to every child component so the label and
                // the hint behave alike.
                cp.setToolTipText(((PrettyBaseListItem) value).getTooltip());
                cp.setEnabled(isEnabled);
            });
            // Fires the item's hoverCallback once when the mouse enters a row. For example, moving
            // within row 3 repaints often but calls back once, and moving to row 4 calls back
            // again. It passes the list's top-right screen point, the row index and the list.
            if (isHovered && this.parentPopup.hoverEnabled && this.parentPopup.hoverIndex != this.parentPopup.hoverCallbackIndex) {
                ((PrettyBaseListItem) value).hoverCallback(getRightSidePoint(list), this.parentPopup.hoverIndex, list);
                this.parentPopup.hoverCallbackIndex = this.parentPopup.hoverIndex;
            }

            // Enabled rows get the default cursor and disabled rows the hand cursor, the same
            // mapping used by the labels.
            opaquePanel.setCursor(new Cursor(isEnabled ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR));
            return opaquePanel;
        }

        /**
         * Margins default to 4 pixels above and below unless the item implements SeparatorConfig.
         */
        private Component getSeparatorComponent(PrettyBaseListItem item) {
            int topMargin = 4;
            int bottomMargin = 4;
            if (item instanceof SeparatorConfig) {
                topMargin = ((SeparatorConfig) item).getTopMargin();
                bottomMargin = ((SeparatorConfig) item).getBottomMargin();
            }

            JPanel separatorPanel = new JPanel(new GridBagLayout());
            separatorPanel.setOpaque(true);
            separatorPanel.setBackground(ColorUtil.getListBackground());
            separatorPanel.setBorder(JBUI.Borders.empty(topMargin, 0, bottomMargin, 0));

            JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
            separator.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            // Horizontal fill with weightx 1 stretches the separator line across the full row
            // width.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.anchor = GridBagConstraints.CENTER;

            separatorPanel.add(separator, gbc);
            return separatorPanel;
        }

        /**
         * Left padding defaults to 4 unless the item implements SectionHeaderConfig. The header
         * uses an 11-point plain font in the auxiliary colour, with 4 pixels above, 2 below and 8
         * on the right.
         */
        private Component getSectionHeaderComponent(PrettyBaseListItem item) {
            int leftPadding = 4;
            if (item instanceof SectionHeaderConfig) {
                leftPadding = ((SectionHeaderConfig) item).getLeftPadding();
            }

            JPanel headerPanel = new JPanel(new BorderLayout());
            headerPanel.setOpaque(true);
            headerPanel.setBackground(ColorUtil.getListBackground());
            headerPanel.setBorder(JBUI.Borders.empty(4, leftPadding, 2, 8));

            JLabel headerLabel = new JLabel(item.getDisplayName());
            headerLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            headerLabel.setFont(headerLabel.getFont().deriveFont(Font.PLAIN, 11f));

            headerPanel.add(headerLabel, BorderLayout.WEST);

            // Only ChatModelClassSectionHeader items get tag labels, aligned to the right of the
            // header. A null or empty tag list adds no panel, and keys for which
            // ByokSectionTagEnum.of returns null are skipped.
            if (item instanceof ChatModelClassSectionHeader) {
                ChatModelClassSectionHeader sectionHeader = (ChatModelClassSectionHeader) item;
                List<String> tags = sectionHeader.getTags();
                if (tags != null && !tags.isEmpty()) {
                    JPanel tagsPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 0));
                    tagsPanel.setOpaque(false);
                    for (String tagKey : tags) {
                        com.tordenix.intellij.cosy.ui.enums.ByokSectionTagEnum tagEnum = com.tordenix.intellij.cosy.ui.enums.ByokSectionTagEnum.of(tagKey);
                        if (tagEnum != null) {
                            JLabel tagLabel = createSectionTagLabel(tagEnum);
                            tagsPanel.add(tagLabel);
                        }
                    }
                    headerPanel.add(tagsPanel, BorderLayout.EAST);
                }
            }
            return headerPanel;
        }

        /**
         * The text comes from the bundle key in the enum, and the colour comes from Color.decode
         * of the enum's colour string, which throws NumberFormatException if that string is not a
         * number.
         */
        private JLabel createSectionTagLabel(ByokSectionTagEnum tagEnum) {
            JLabel tagLabel = new JLabel(CosyBundle.message(tagEnum.nameKey));
            tagLabel.setForeground(java.awt.Color.decode(tagEnum.color));
            tagLabel.setFont(tagLabel.getFont().deriveFont(Font.PLAIN, 10f));
            tagLabel.setBorder(JBUI.Borders.empty(1, 4));
            return tagLabel;
        }

        /**
         * Gives the screen point at the list's top edge, just inside its right inset, which is
         * where hoverCallback receivers can anchor content beside the list.
         */
        private Point getRightSidePoint(JList<?> list) {
            Dimension size = list.getSize();
            Point location = list.getLocationOnScreen();
            Insets insets = list.getInsets();
            return new Point(location.x + size.width - insets.right, location.y);
        }

        @NotNull
        private Icon getTypeIcon(@NotNull SearchValue paramSearchValue) {
            Icon emptyIcon = IconUtil.getEmptyIcon(false);
            return emptyIcon;
        }

        /**
         * When maxItemWidth is above 0, the name is fitted to that width through FontUtil with
         * this renderer as the component. The item's icon is set only when it is not null.
         */
        private JLabel getItemLabel(Object value) {
            PrettyBaseListItem val = (PrettyBaseListItem) value;
            String name = val.getDisplayName();
            if (this.maxItemWidth > 0) {
                name = FontUtil.getStringAdaptiveWidth(this, name, this.maxItemWidth, false);
            }
            JLabel jLabel = new JLabel();
            jLabel.setText(name);
            jLabel.setBackground(ColorUtil.getListBackground());
            jLabel.setOpaque(false);
            if (val.getIcon() != null) {
                jLabel.setIcon(val.getIcon());
            }
            jLabel.setCursor(new Cursor(val.isEnabled() ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR));
            return jLabel;
        }

        /**
         * Returns null when the item has no hint text, so no east component is added; an empty
         * string still produces a label.
         */
        private JLabel getHintLabel(Object value) {
            PrettyBaseListItem val = (PrettyBaseListItem) value;
            if (null == val.getHintText()) {
                return null;
            }
            JLabel jLabel = new JLabel();
            jLabel.setText(val.getHintText());
            jLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            jLabel.setBackground(ColorUtil.getListBackground());
            jLabel.setOpaque(false);
            jLabel.setFont(jLabel.getFont().deriveFont(12f));
            jLabel.setCursor(new Cursor(val.isEnabled() ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR));
            return jLabel;
        }

    }

     /**
      * Exposes AbstractPopup's init through a constructor, so createPopup can set every popup
      * option directly.
      */
     static class CustomAbstractPopup extends AbstractPopup {
          public CustomAbstractPopup(Project project, JComponent component, JComponent title,
                                           boolean requestFocus, boolean focusable, boolean movable, String dimensionServiceKey,
                                           boolean resizable, String caption, Computable<Boolean> callBack,
                                           boolean cancelOnWindowDeactivation, Set<? extends JBPopupListener> listeners,
                                           boolean headerAlwaysVisible, ActiveComponent titleActiveBackgroundColor, IconButton iconButton,
                                           MouseChecker cancelOnMouseOutCallback, boolean cancelOnWindow, ActiveIcon activeIcon,
                                           boolean cancelOnClickOutside, boolean inStack, boolean modalContext, Dimension dimension,
                                           float dimAlpha, MaskProvider maskProvider, boolean useDimServiceForXYLocation,
                                           boolean showShadow, Component[] mustNotBeAmongFocusRequestors, String settingsKey,
                                           int windowLevel, boolean movableByWindow, List<? extends Pair<ActionListener, KeyStroke>> keyboardActions, Component popupComponent,
                                           Processor<? super JBPopup> asyncCallback, boolean rememberSize, boolean overlapping, boolean needOkToCloseOnEnter,
                                           Color background, boolean resizeOnDemand, BooleanFunction<KeyEvent> preProcessKeyEvent) {
            init(project, component, title, requestFocus, focusable, movable, dimensionServiceKey, resizable, caption,
                    callBack, cancelOnWindowDeactivation, listeners, headerAlwaysVisible, titleActiveBackgroundColor,
                    iconButton, cancelOnMouseOutCallback, cancelOnWindow, activeIcon, cancelOnClickOutside, inStack,
                    modalContext, dimension, dimAlpha, maskProvider, useDimServiceForXYLocation, showShadow,
                    mustNotBeAmongFocusRequestors, settingsKey, windowLevel, movableByWindow, keyboardActions,
                    popupComponent, asyncCallback, rememberSize, overlapping, needOkToCloseOnEnter, background,
                    resizeOnDemand, preProcessKeyEvent);
        }

        /**
         * The empty body means speed-search pattern changes trigger no action in this popup.
         */
        @Override
        protected void onSpeedSearchPatternChanged() {
        }
    }

    /**
     * Contract for list rows. Only the display name and the icon are required; the other methods
     * default to an empty tooltip, enabled, no hint, no hover action and an ordinary row.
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

        default String getHintText() {
            return null;
        }

        default void hoverCallback(Point point, int hoverIndex, JList<?> list) {
        }

        default boolean isSeparator() {
            return false;
        }

        default boolean isSectionHeader() {
            return false;
        }
    }

    /**
     * Optional extra interface for separator items that overrides the 4-pixel top and bottom
     * margins.
     */
    public interface SeparatorConfig {
        int getTopMargin();
        int getBottomMargin();
    }

    /**
     * Optional extra interface for section-header items that overrides the 4-pixel left padding.
     */
    public interface SectionHeaderConfig {
        int getLeftPadding();
    }

}

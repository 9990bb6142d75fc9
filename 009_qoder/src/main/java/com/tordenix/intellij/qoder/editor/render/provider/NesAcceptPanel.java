/*
 * Shows a rounded accept button over the editor's content that applies the inline edit when
 * clicked, and shows a NesHoverPanel of further options while the pointer is over it. The
 * constructor adds the panel to the editor's content component on top. It also subscribes to a
 * project message bus topic that switches it to focused colors. setPosition places both panels,
 * with the options above or below, and records panelArea, which mouseExited uses to decide whether
 * to hide the options. Two scroll listeners call setPosition again so the button keeps its place
 * on screen.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.InlineEditFocusedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.HorizontalLayout;

public class NesAcceptPanel extends RoundRectPanel {
    // Gap between AcceptPanel and OptionPanel
    private final int GAP_BETWEEN_PANELS = 8;
    JLabel acceptLabel;
    Editor editor;
    /**
     * Spans the option panel, the gap and this panel in content-component coordinates. It is null
     * until setPosition first runs, and while it is null mouseExited never hides the options.
     */
    Rectangle panelArea;
    /**
     * Created hidden and disabled, and shown only while the pointer is over the accept label.
     */
    NesHoverPanel optionPanel;
    // record previous scrollbar value when horizontalScrollBar's value changes
    int previousScrollbarValue = 0;
    /**
     * Fixed at construction and used to choose white or grey icons. The focus notification changes
     * only the colors, so the icons still follow this initial value.
     */
    boolean isFocused;

    public NesAcceptPanel(Editor editor, boolean isFocused) {
        super(new HorizontalLayout());
        this.editor = editor;
        this.isFocused = isFocused;
        setCornerRadius(GAP_BETWEEN_PANELS);
        setBorderColor(ColorUtil.getDefaultButtonColor());

        Project project = editor.getProject();
        if (project != null) {
            // Any focus notification on the project bus switches the panel to the focused colors.
            // The subscription is skipped when the editor has no project.
            MessageBusConnection connection = project.getMessageBus().connect();
            connection.subscribe(InlineEditFocusedNotifier.INLINE_EDIT_FOCUSED_NOTIFIER, () -> {
                acceptLabel.setForeground(ColorUtil.getItemSelectionForeground());
                setBackground(ColorUtil.getDefaultButtonColor());
            });
        }

        this.acceptLabel = new JLabel(CosyBundle.message("nes.accept.button.text"));
        acceptLabel.setIcon(isFocused ? QoderIcons.TabWhite20Icon : QoderIcons.TabGrey20Icon);
        acceptLabel.setHorizontalAlignment(SwingConstants.CENTER);
        acceptLabel.setVerticalAlignment(SwingConstants.CENTER);
        acceptLabel.setBorder(JBUI.Borders.empty(4, 10));
        acceptLabel.setFont(acceptLabel.getFont().deriveFont(14f));
        acceptLabel.setOpaque(false);
        add(acceptLabel);

        // Unfocused panels use the normal text and button colors until a focus notification
        // arrives.
        if (isFocused) {
            acceptLabel.setForeground(ColorUtil.getItemSelectionForeground());
            setBackground(ColorUtil.getDefaultButtonColor());
        } else {
            acceptLabel.setForeground(ColorUtil.getTextForegroundColor());
            setBackground(ColorUtil.getButtonBackgroundColor());
        }

        // The NesHoverPanel constructor adds itself to the content component, so it is hidden
        // right away.
        this.optionPanel = new NesHoverPanel(editor);
        optionPanel.setVisible(false);
        optionPanel.setEnabled(false);

        // Called after acceptLabel and optionPanel exist, because the listeners use both.
        setupListeners();

        // add current panel into the editor's content component
        this.editor.getContentComponent().add(this);
        // In Swing, index 0 is painted last, so this panel draws over the other children,
        // including the option panel added just before it.
        this.editor.getContentComponent().setComponentZOrder(this, 0);
    }

    /**
     * Each panel was added to the content component on its own, so each must be removed.
     */
    public void removePanel() {
        editor.getContentComponent().remove(this);
        optionPanel.removePanel();
    }

    /**
     * Casts the editor to EditorImpl to reach its scroll pane, so any other Editor implementation
     * fails with a ClassCastException.
     */
    private void setupListeners() {
        // On each child, which here is the accept label, entering swaps the Tab icon for a check
        // icon. It also shows the options after refreshing their shortcut hints, so the hints
        // follow the current keymap.
        SwingUtil.foreachChildComponent(this, cp -> {
            cp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    acceptLabel.setIcon(isFocused ? QoderIcons.CheckWhite20Icon : QoderIcons.CheckGrey20Icon);
                    optionPanel.setShortcutHint();
                    optionPanel.setVisible(true);
                    optionPanel.setEnabled(true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    acceptLabel.setIcon(isFocused ? QoderIcons.TabWhite20Icon : QoderIcons.TabGrey20Icon);
                    // for mouse exit components of NesAcceptPanel,
                    // to get current component's relative point by e
                    Point relativePosition = e.getPoint();
                    // then calculate the corresponding global position of current component
                    Point cursorPosition = new Point(getX() + relativePosition.x, getY() + relativePosition.y);

                    // cause we have some visible gaps between accept and option panels,
                    // so the mouse may accidentally exit the accept panel's area, in this case we should not hide option panel
                    if (panelArea != null && !panelArea.contains(cursorPosition)) {
                        optionPanel.setVisible(false);
                        optionPanel.setEnabled(false);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clicking the label applies the edit, the same as the option panel's accept
                    // row.
                    CosyInlineEditManager.getInstance().applyInlineEdit(editor);
                }
            });
        });

        ((EditorImpl) editor).getScrollPane().getHorizontalScrollBar().addAdjustmentListener(e -> {
            // Scrolling right by 40 pixels moves the panel 40 pixels right in content coordinates,
            // which keeps it at the same spot on screen.
            Rectangle currentPosition = getBounds();
            currentPosition.x += (e.getValue() - previousScrollbarValue);
            previousScrollbarValue = e.getValue();
            setPosition(currentPosition);
        });

        // Any change of the visible area pins the panel to the right edge and keeps its y.
        editor.getScrollingModel().addVisibleAreaListener(e -> {
            Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();

            Rectangle position = getBounds();

            int scrollbarWidth = ((EditorImpl) editor).getScrollPane().getVerticalScrollBar().getWidth();

            // For a visible area at x 0 and width 1000, a panel width of 80 and a scrollbar width
            // of 14, x = 1000 - 80 - 8 - 14 = 898.
            position.x = visibleArea.x + visibleArea.width
                    - getWidth()
                    - GAP_BETWEEN_PANELS - scrollbarWidth;
            setPosition(position);
        });
    }

    /**
     * Callers must give the accept panel's bounds. The option panel always takes its preferred
     * size, right-aligned with this panel's right edge.
     */
    public void setPosition(Rectangle position) {
        setBounds(position);

        // For an accept panel at (900, 300, 80, 30) and an option size of 186x130, x = 900 + 80 -
        // 186 = 794 and y = 300 - 130 - 8 = 162.
        int x = position.x + position.width - optionPanel.getPreferredSize().width;
        int y = position.y - optionPanel.getPreferredSize().height - GAP_BETWEEN_PANELS;
        // if optionPanel's height will go out of editor's upper boundary, we need to
        // display optionPanel below acceptPanel
        if (y < 0) {
            // For an accept panel at y 20 with height 30, the option panel would start at 20 - 130
            // - 8 = -108, so it moves to 20 + 30 + 8 = 58. panelArea then uses the accept panel's
            // x and width.
            y = position.y + position.height + GAP_BETWEEN_PANELS;
            panelArea = new Rectangle(position.x, position.y, position.width,
                    optionPanel.getPreferredSize().height + position.height + GAP_BETWEEN_PANELS);
        } else {
            // Continuing the example above, panelArea is (794, 162, 186, 168), whose bottom at 330
            // matches the accept panel's bottom edge.
            panelArea = new Rectangle(x, y, optionPanel.getPreferredSize().width,
                    optionPanel.getPreferredSize().height + position.height + GAP_BETWEEN_PANELS
            );
        }
        optionPanel.setPosition(new Rectangle(x, y, optionPanel.getPreferredSize().width, optionPanel.getPreferredSize().height));
    }
}

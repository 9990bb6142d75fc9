/*
 * Shows a rounded button floating in the editor that points toward a diff lying outside the view,
 * and clicking it moves the caret to that change. The constructor styles the panel, builds the
 * arrow, separator and text children, adds itself to the editor content component and ties its
 * lifetime to the render. A visible-area listener reruns updateLayout on every scroll, hiding the
 * button when the change is activated or on screen and otherwise pinning it to the top or bottom
 * right of the view.
 */
package com.tordenix.intellij.qoder.editor.render;

import com.tordenix.intellij.cosy.editor.render.InlineEditRender;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ui.JBUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TabJumpButton extends RoundRectPanel implements Disposable {

    /**
     * Minimum space kept above the button at the top of the view for the edit status toolbar, plus
     * the gap below it.
     */
    private static final int EDIT_STATUS_TOOLBAR_HEIGHT = 26;
    private static final int EDIT_STATUS_TOOLBAR_MARGIN = 12;
    Editor editor;
    InlineEditRender render;
    JLabel iconLabel;

    public TabJumpButton(Editor editor, InlineEditRender render) {
        super();

        this.editor = editor;
        this.render = render;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        setBackground(ColorUtil.getButtonBackgroundColor());
        setCornerRadius(8);
        setBorderColor(ColorUtil.getDefaultButtonColor());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // With a render already disposed, the button stays styled but empty: it gets no children
        // and no listeners and is never added to the editor.
        if (Disposer.isDisposed(render)) {
            return;
        }
        setup();

        // Listeners go on each child because the children cover the panel, and hovering recolours
        // the whole button, not the child.
        SwingUtil.foreachChildComponent(this, c -> {
            c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            var listener = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    setBackground(ColorUtil.getDefaultButtonColor());
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setBackground(ColorUtil.getButtonBackgroundColor());
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Jumps to the start of the changed line as it stood before the change,
                    // centres it, and marks the render request active.
                    int changeStartOffset = render.getDiffChangeModel().getLineStartOffsetBeforeChange(editor.getDocument());
                    editor.getCaretModel().moveToOffset(changeStartOffset);
                    editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
                    render.getRequest().setRenderActive(true);
                }
            };
            c.addMouseListener(listener);
        });

        // Registered under the render so disposing the render also runs dispose here, and the
        // visible-area listener below is dropped together with this button.
        if (!Disposer.isDisposed(render)) {
            Disposer.register(render, this);
        }

        editor.getScrollingModel().addVisibleAreaListener(e -> updateLayout(), this);

        updateLayout();
    }

    private void setup() {
        iconLabel = new JLabel("↑");
        iconLabel.setBorder(JBUI.Borders.empty());
        iconLabel.setPreferredSize(new Dimension(28, 28));
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setVerticalAlignment(SwingConstants.CENTER);
        add(iconLabel);

        var separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setForeground(ColorUtil.getButtonSeparatorColor());
        add(separator);

        var textLabel = new JLabel(CosyBundle.message("nes.tab.to.jump.button.text"));
        textLabel.setBorder(JBUI.Borders.empty(6, 8));
        textLabel.setFont(textLabel.getFont().deriveFont(14f));
        add(textLabel);

        editor.getContentComponent().add(this);
    }

    public void updateLayout() {
        if (this.render.getRequest().isChangeActivated()) {
            setVisible(false);
            return;
        }

        // 判断 diff 是否在可视区域内
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        Rectangle diffArea = this.render.getRenderProvider().getVisibleRect(editor);
        if (diffArea == null) {
            setVisible(false);
            return;
        } else {
            if (visibleArea.intersects(diffArea)) {
                setVisible(false);
            }else {
                setVisible(true);
                Dimension size = getPreferredSize();
                int scrollbarWidth = ((EditorImpl)editor).getScrollPane().getVerticalScrollBar().getWidth();
                // The button is right-aligned, clear of the vertical scrollbar with an 8 px gap;
                // visible x 0, width 800, button 150 and scrollbar 14 give x 628.
                int x = visibleArea.x + visibleArea.width - size.width - scrollbarWidth - 8;
                // Only a diff ending above the visible top gets the up arrow, and every other
                // off-screen position points down.
                if (diffArea.y + diffArea.height < visibleArea.y) {
                    // up
                    iconLabel.setText("↑");
                    int stickyLinesPanelHeight = EditorUtil.getStickyLinesPanelHeight(editor);
                    // 可视区域头部的预留高度（考虑EditStatusBar的高度）
                    int headerHeight = Math.max(EDIT_STATUS_TOOLBAR_HEIGHT, stickyLinesPanelHeight);
                    // For example, visible y 1000 with a 40 px sticky panel gives y 1052; with no
                    // sticky lines, the 26 px toolbar height is reserved instead.
                    setBounds(x, visibleArea.y + headerHeight + EDIT_STATUS_TOOLBAR_MARGIN, size.width, size.height);
                }else {
                    // down
                    iconLabel.setText("↓");
                    setBounds(x, visibleArea.y + visibleArea.height - size.height - 8, size.width, size.height);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Removes the button that setup added to the content component.
        editor.getContentComponent().remove(this);
    }
}

/*
 * Adds a bar with reject and accept buttons to the editor's outer component under the "South"
 * constraint. Each button removes the bar, resets the content cursor, and then rejects or accepts
 * all changes through the renderer. dispose removes the bar once and marks the tab as disposed.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.ide.plugins.newui.ColorButton;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class InlineDiffsActionTab implements Disposable {
    private Editor editor;
    private InEditorDiffRenderer inEditorDiffRenderer;
    private JPanel operationBar;
    private AtomicBoolean tabDispose = new AtomicBoolean(false);

    public InlineDiffsActionTab(Editor editor, InEditorDiffRenderer inEditorDiffRenderer) {
        this.editor = editor;
        this.inEditorDiffRenderer = inEditorDiffRenderer;
        this.operationBar = new JPanel();
        this.operationBar.setLayout(new BorderLayout());
        this.operationBar.add(getBottomPanel(), "South");
        this.editor.getComponent().add(this.operationBar, "South");
        this.editor.getComponent().revalidate();
        this.editor.getComponent().repaint();
    }

    private JPanel getBottomPanel() {
        JPanel jPanel = new JPanel();
        jPanel.setBorder(null);
        jPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        // Width -1 fixes only the height at 40 px and leaves the width to the layout.
        jPanel.setPreferredSize(new Dimension(-1, 40));

        // reject button
        JButton rejectBtn = new JButton(CosyBundle.message("inline.tab.diff.action.reject"));
        rejectBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        rejectBtn.addActionListener(e -> {
            // The bar is removed before rejectAll runs, so it is gone while the changes are being
            // processed.
            this.dispose();
            this.editor.getContentComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.inEditorDiffRenderer.rejectAll();
        });
        jPanel.add(rejectBtn);

        // accept button
        ColorButton acceptButton = new ColorButton();
        acceptButton.setText(CosyBundle.message("inline.tab.diff.action.accept"));
        // These client properties give the accept button the look of the default button.
        acceptButton.putClientProperty("JButton.backgroundColor", UIManager.getColor("Button.default.startBackground"));
        acceptButton.putClientProperty("JButton.borderColor", UIManager.getColor("Button.default.startBorderColor"));
        acceptButton.setForeground(ColorUtil.getItemSelectionForeground());
        acceptButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        acceptButton.addActionListener(e -> {
            this.dispose();
            this.editor.getContentComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.inEditorDiffRenderer.acceptAll();
        });
        jPanel.add(acceptButton);
        return jPanel;
    }

    public boolean isDispose() {
        return tabDispose.get();
    }

    @Override
    public void dispose() {
        // The flag is set only after the bar is actually removed, so isDispose stays false until
        // then.
        if (tabDispose.get()) {
            return;
        }
        if (operationBar != null) {
            this.editor.getComponent().remove(operationBar);
            this.editor.getComponent().revalidate();
            this.editor.getComponent().repaint();
            this.tabDispose.set(true);
        }
    }
}

package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.editor.Editor;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

/**
 * The small bar floating beside one change of an in-editor diff: its number among the changes and
 * the buttons that accept or reject it.
 */
public class InlineDiffActionPanel extends JPanel {
    @Getter
    private final JLabel numberLabel;

    private final Editor editor;

    public InlineDiffActionPanel(int gap, String text, InlineDiffSingleChangeComponent change, Editor editor) {
        super(new FlowLayout(FlowLayout.RIGHT, gap, 2));
        this.editor = editor;
        this.numberLabel = new JLabel(text);
        JButton accept = new JButton(CosyBundle.message("inline.tab.diff.action.accept"));
        accept.addActionListener(e -> change.accept(true));
        JButton reject = new JButton(CosyBundle.message("inline.tab.diff.action.reject"));
        reject.addActionListener(e -> change.reject(true));
        add(numberLabel);
        add(accept);
        add(reject);
        setOpaque(false);
        setVisible(false);
    }

    /**
     * Takes the bar off the editor.
     */
    public void dispose() {
        setVisible(false);
        if (getParent() != null) {
            getParent().remove(this);
            editor.getContentComponent().repaint();
        }
    }
}

/*
 * Clickable disclosure label. Each mouse click flips the open flag, and set() then redraws the
 * arrow prefix and shows or hides every target component to match.
 */
package com.tordenix.intellij.ui.component;

import com.tordenix.intellij.util.ExecutionUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ToggleLabel extends JLabel {
    private boolean open;
    private String text;
    private List<JComponent> targets;

    public void setTarget(JComponent target) {
        this.targets = Collections.singletonList(target);
        set();
    }

    public void setTargets(List<JComponent> targets) {
        this.targets = targets;
        set();
    }

    public ToggleLabel(String text, boolean open) {
        this.open = open;
        this.text = text;
        set();
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggle();
            }
        });
    }

    @Override
    public void setText(String text) {
        // The bare text is stored so set() can add the prefix again after a toggle. For example,
        // "Details" shows as "▼ Details" while open and as "▶ Details" after one click.
        this.text = text;
        if (open) {
            super.setText("▼ " + text);
        } else {
            super.setText("▶ " + text);
        }
    }

    /**
     * The update is deferred through ExecutionUtils.invokeLaterIfNeeded. While targets is still
     * null, only the label text changes.
     */
    private void set() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            setText(text);
            if (open) {
                if (targets != null) {
                    targets.forEach(c -> c.setVisible(true));
                }
            } else {
                if (targets != null) {
                    targets.forEach(c -> c.setVisible(false));
                }
            }

        });
    }

    private void toggle() {
        open = !open;
        set();
    }
}

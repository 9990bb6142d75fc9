/*
 * Icon button that hides one component when clicked. setTarget first removes every existing action
 * listener, so only the most recent target is ever hidden.
 */
package com.tordenix.intellij.ui.component;

import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class SmallCloseButton extends JButton {
    public SmallCloseButton() {
        super(new ImageIcon(SmallCloseButton.class.getResource("/icons/close.png")));
    }

    public void setTarget(JComponent target) {
        Arrays.stream(this.getActionListeners()).forEach(this::removeActionListener);
        this.addActionListener(e -> {
                    target.setVisible(false);
                }
        );
    }
}

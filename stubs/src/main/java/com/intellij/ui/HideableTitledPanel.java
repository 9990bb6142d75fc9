// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A titled panel whose content the title shows and hides. */
public class HideableTitledPanel extends JPanel {
    private final JButton title;
    private final JComponent content;
    private final String text;

    public HideableTitledPanel(String title, JComponent content, boolean on) {
        super(new BorderLayout());
        this.text = title;
        this.content = content;
        this.title = new JButton();
        this.title.setBorderPainted(false);
        this.title.setContentAreaFilled(false);
        this.title.setHorizontalAlignment(JButton.LEFT);
        this.title.addActionListener(e -> setOn(!isOn()));
        add(this.title, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        setOn(on);
    }

    public boolean isOn() {
        return content.isVisible();
    }

    public void setOn(boolean on) {
        content.setVisible(on);
        title.setText((on ? "\u25BE " : "\u25B8 ") + text);
        revalidate();
        repaint();
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.ui.components.ActionLink;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

/** A strip above an editor with a message, an icon and action links. */
public class EditorNotificationPanel extends JPanel {
    private final JLabel label = new JLabel();
    private final JPanel links = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));

    public EditorNotificationPanel(Color background) {
        super(new BorderLayout());
        setBackground(background);
        links.setOpaque(false);
        add(label, BorderLayout.CENTER);
        add(links, BorderLayout.EAST);
        setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 8, 4, 8));
    }

    public EditorNotificationPanel text(String text) {
        label.setText(text);
        return this;
    }

    public EditorNotificationPanel icon(Icon icon) {
        label.setIcon(icon);
        return this;
    }

    public ActionLink createActionLabel(String text, Runnable action) {
        ActionLink link = new ActionLink(text, e -> action.run());
        links.add(link);
        return link;
    }
}

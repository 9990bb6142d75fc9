// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.versionBrowser;

import java.text.DateFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import java.awt.GridLayout;

/** Two dates, "after" and "before", typed in the given format; an empty or unreadable one is -1. */
public class DateFilterComponent {
    private final JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
    private final JTextField after = new JTextField(12);
    private final JTextField before = new JTextField(12);
    private final DateFormat dateFormat;

    public DateFilterComponent(boolean showBorder, DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        panel.add(new JLabel("After:"));
        panel.add(after);
        panel.add(new JLabel("Before:"));
        panel.add(before);
        if (showBorder) panel.setBorder(BorderFactory.createTitledBorder("Date"));
    }

    public JPanel getPanel() {
        return panel;
    }

    public long getAfter() {
        return parse(after.getText());
    }

    public long getBefore() {
        return parse(before.getText());
    }

    private long parse(String text) {
        try {
            return text.trim().isEmpty() ? -1 : dateFormat.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}

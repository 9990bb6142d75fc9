// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.util.Key;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/** A diff in a panel: the two sides' texts next to each other, and an optional bottom panel. */
public class DiffRequestPanel {
    private final JPanel panel = new JPanel(new BorderLayout());

    public void setRequest(DiffRequest request) {
        panel.removeAll();
        if (request instanceof SimpleDiffRequest) {
            java.util.List<DiffContent> contents = ((SimpleDiffRequest) request).getContents();
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    side(contents.get(0)), side(contents.get(1)));
            split.setResizeWeight(0.5);
            panel.add(split, BorderLayout.CENTER);
        }
        panel.revalidate();
    }

    public <T> void putContextHints(Key<T> key, T value) {
        if (key == DiffUserDataKeysEx.BOTTOM_PANEL && value instanceof JComponent) {
            panel.add((JComponent) value, BorderLayout.SOUTH);
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    private static JComponent side(DiffContent content) {
        String text = content instanceof DiffContentFactory.FileContent ? ((DiffContentFactory.FileContent) content).getText() : "";
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        return new JScrollPane(area);
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.speedSearch;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.function.Function;

/** A list in its scroll pane, as popups of choices show it. */
public class ListWithFilter<T> extends JPanel {
    private final JList<T> list;
    private final JScrollPane scrollPane;

    private ListWithFilter(JList<T> list, JScrollPane scrollPane) {
        super(new BorderLayout());
        this.list = list;
        this.scrollPane = scrollPane;
        add(scrollPane, BorderLayout.CENTER);
    }

    public static <T> JComponent wrap(JList<T> list, JScrollPane scrollPane, Function<? super T, String> namer) {
        return new ListWithFilter<>(list, scrollPane);
    }

    public JList<T> getList() {
        return list;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }
}

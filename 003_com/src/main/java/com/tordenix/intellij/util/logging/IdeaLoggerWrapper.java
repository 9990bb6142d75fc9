package com.tordenix.intellij.util.logging;

import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The toolkit's log as one text panel: the log4j appender writes its lines here, and the log
 * console tool window shows the panel.
 */
public class IdeaLoggerWrapper {
    private static final IdeaLoggerWrapper INSTANCE = new IdeaLoggerWrapper();

    private final JTextArea text = new JTextArea();
    private final JPanel panel = new JPanel(new BorderLayout());

    private IdeaLoggerWrapper() {
        text.setEditable(false);
        panel.add(new JBScrollPane(text), BorderLayout.CENTER);
    }

    public static IdeaLoggerWrapper getInstance() {
        return INSTANCE;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void log(String line) {
        SwingUtilities.invokeLater(() -> text.append(line));
    }
}

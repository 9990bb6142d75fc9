// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import java.awt.BorderLayout;
import java.awt.Font;

/** A read-only text pane; a process's text shows in the color of its output type. */
public class ConsoleViewImpl extends JPanel implements ConsoleView {
    private final JTextPane text = new JTextPane();
    private final StringBuilder buffer = new StringBuilder();
    private boolean paused;

    /**
     * Both arguments are ignored here: the project and the viewer flag change nothing, unlike the
     * platform's console.
     */
    public ConsoleViewImpl(Project project, boolean viewer) {
        super(new BorderLayout());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    @Override
    public void print(String s, ConsoleViewContentType contentType) {
        synchronized (buffer) {
            buffer.append(s);
        }
        Runnable append = () -> {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            if (contentType != null && contentType.getColor() != null) StyleConstants.setForeground(attrs, contentType.getColor());
            try {
                text.getDocument().insertString(text.getDocument().getLength(), s, attrs);
            } catch (BadLocationException ignored) {
            }
            if (!paused) text.setCaretPosition(text.getDocument().getLength());
        };
        if (SwingUtilities.isEventDispatchThread()) append.run();
        else SwingUtilities.invokeLater(append);
    }

    /** A link prints as its text; the host's console does not follow links. */
    @Override
    public void printHyperlink(String hyperlinkText, com.intellij.execution.filters.HyperlinkInfo info) {
        print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT);
    }

    /** The text printed so far. */
    public String getText() {
        synchronized (buffer) {
            return buffer.toString();
        }
    }

    @Override
    public void clear() {
        synchronized (buffer) {
            buffer.setLength(0);
        }
        SwingUtilities.invokeLater(() -> text.setText(""));
    }

    @Override
    public void scrollTo(int offset) {
        SwingUtilities.invokeLater(() -> text.setCaretPosition(Math.min(offset, text.getDocument().getLength())));
    }

    @Override
    public void requestScrollingToEnd() {
        scrollTo(Integer.MAX_VALUE);
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                        : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT);
            }
        });
    }

    @Override
    public void setOutputPaused(boolean value) {
        // Pausing here only stops the caret from following new text, and that text is still
        // appended; the platform's console holds back new output while paused.
        paused = value;
    }

    @Override
    public boolean isOutputPaused() {
        return paused;
    }

    @Override
    public int getContentSize() {
        synchronized (buffer) {
            return buffer.length();
        }
    }

    @Override
    public AnAction[] createConsoleActions() {
        // There are no toolbar actions here, unlike the platform's console, which offers actions
        // such as clearing its contents.
        return AnAction.EMPTY_ARRAY;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return text;
    }

    /**
     * Releases nothing, unlike the platform's console, which frees its editor.
     */
    @Override
    public void dispose() {
    }
}

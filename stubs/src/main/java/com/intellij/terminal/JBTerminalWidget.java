// Stand-in for the IDE's terminal widget (com.intellij.terminal): only the members this project calls.
package com.intellij.terminal;

import com.intellij.openapi.project.Project;
import com.jediterm.terminal.TerminalStarter;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.TerminalTextBuffer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A plain terminal: the connector's output in a text area (escape sequences dropped), a line
 * field whose text is sent to the connector on Enter.
 */
public class JBTerminalWidget extends JPanel {
    private static final String ESCAPES = "\u001B\\[[0-9;?]*[ -/]*[@-~]|\u001B\\][^\u0007]*\u0007|\u001B[()][0-9A-Za-z]|\r";

    protected final Project project;
    private final JTextArea output = new JTextArea();
    private TtyConnector ttyConnector;
    protected final JTextField input = new JTextField();
    private final JBTerminalPanel terminalPanel = new JBTerminalPanel();
    private final TerminalStarter terminalStarter = new TerminalStarter();
    private JBTerminalWidgetListener listener;

    public JBTerminalWidget(Project project) {
        super(new BorderLayout());
        this.project = project;
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        input.addActionListener(e -> {
            try {
                if (ttyConnector != null) {
                    ttyConnector.write(input.getText() + "\n");
                }
            } catch (IOException ex) {
                output.append("\n" + ex.getMessage() + "\n");
            }
            input.setText("");
        });
        add(new JScrollPane(output), BorderLayout.CENTER);
        add(input, BorderLayout.SOUTH);
    }

    /** Connects the widget to the connector and shows its output until it closes. */
    public void start(TtyConnector connector) {
        this.ttyConnector = connector;
        if (listener != null) {
            listener.onTerminalStarted();
        }
        Thread reader = new Thread(() -> {
            char[] buf = new char[4096];
            try {
                connector.init(null);
                int n;
                while ((n = connector.read(buf, 0, buf.length)) >= 0) {
                    String text = new String(buf, 0, n).replaceAll(ESCAPES, "");
                    terminalPanel.getTerminalTextBuffer().append(text);
                    SwingUtilities.invokeLater(() -> {
                        output.append(text);
                        output.setCaretPosition(output.getDocument().getLength());
                    });
                }
            } catch (IOException e) {
                SwingUtilities.invokeLater(() -> output.append("\n[" + e.getMessage() + "]\n"));
            }
        }, "terminal " + connector.getName());
        reader.setDaemon(true);
        reader.start();
    }

    public TtyConnector getTtyConnector() {
        return ttyConnector;
    }

    public JBTerminalPanel getTerminalPanel() {
        return terminalPanel;
    }

    public TerminalTextBuffer getTerminalTextBuffer() {
        return terminalPanel.getTerminalTextBuffer();
    }

    public TerminalStarter getTerminalStarter() {
        return terminalStarter;
    }

    /** The listener hears the start at once when the session has already started. */
    public void setListener(JBTerminalWidgetListener listener) {
        this.listener = listener;
        if (ttyConnector != null) {
            listener.onTerminalStarted();
        }
    }
}

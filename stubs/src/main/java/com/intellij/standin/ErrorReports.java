// Stand-in for the IDE platform (IntelliJ Platform API): the host's internal errors, offered to the plugins' errorHandlers.
package com.intellij.standin;

import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * An error logged with a throwable is offered, as the IDE's internal-errors dialog offers it, to the registered
 * errorHandlers: a dialog shows the error with one button a submitter (its report action text) and Cancel; the
 * submitter whose button is pressed gets it (submit), Cancel sends it to none. Headless, the offer is logged and
 * answered Cancel.
 */
final class ErrorReports extends Handler {
    private static final Logger LOG = Logger.getInstance(ErrorReports.class);
    private static final ExtensionPointName<ErrorReportSubmitter> EP = ExtensionPointName.create("com.intellij.errorHandler");
    // an error logged while an error is offered or submitted is not offered again
    private final ThreadLocal<Boolean> offering = ThreadLocal.withInitial(() -> false);

    @Override
    public void publish(LogRecord record) {
        if (record.getLevel() != Level.SEVERE || record.getThrown() == null || offering.get()) return;
        offering.set(true);
        try {
            List<ErrorReportSubmitter> submitters = EP.getExtensionList();
            if (submitters.isEmpty()) return;
            IdeaLoggingEvent event = new IdeaLoggingEvent(record.getMessage(), record.getThrown());
            String[] options = new String[submitters.size() + 1];
            for (int i = 0; i < submitters.size(); i++) options[i] = submitters.get(i).getReportActionText();
            options[submitters.size()] = "Cancel";
            if (GraphicsEnvironment.isHeadless()) LOG.info("error offered to report (" + String.join(", ", options) + "): " + event.getMessage() + ": answered Cancel");
            else SwingUtilities.invokeLater(() -> offer(event, submitters, options));
        } finally {
            offering.set(false);
        }
    }

    private void offer(IdeaLoggingEvent event, List<ErrorReportSubmitter> submitters, String[] options) {
        JTextArea text = new JTextArea(event.getMessage() + "\n" + event.getThrowableText(), 15, 80);
        text.setEditable(false);
        JOptionPane pane = new JOptionPane(new JScrollPane(text), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[options.length - 1]);
        JDialog dialog = pane.createDialog(null, "IDE Internal Errors");
        dialog.setVisible(true);
        dialog.dispose();
        int chosen = List.of(options).indexOf(pane.getValue());
        if (chosen < 0 || chosen == submitters.size()) {
            LOG.info("error report cancelled: " + event.getMessage());
            return;
        }
        ErrorReportSubmitter submitter = submitters.get(chosen);
        offering.set(true);
        try {
            boolean sent = submitter.submit(new IdeaLoggingEvent[]{event}, null, pane,
                    info -> LOG.info("error report " + info.getStatus() + (info.getURL() == null ? "" : " " + info.getURL())));
            LOG.info("error report " + (sent ? "submitted" : "not submitted") + " by " + submitter.getClass().getName());
        } catch (RuntimeException e) {
            LOG.warn("error report failed in " + submitter.getClass().getName(), e);
        } finally {
            offering.set(false);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}

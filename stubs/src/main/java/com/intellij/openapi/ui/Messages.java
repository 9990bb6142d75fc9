// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.function.Supplier;

/** Message boxes on JOptionPane; headless, the message goes to the log and the answer is Cancel. */
public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;
    private static final Logger LOG = Logger.getInstance(Messages.class);

    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    private static <T> T onEdt(Supplier<T> dialog, T headless, String log) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info(log);
            return headless;
        }
        if (SwingUtilities.isEventDispatchThread()) return dialog.get();
        Object[] result = {headless};
        try {
            SwingUtilities.invokeAndWait(() -> result[0] = dialog.get());
        } catch (Exception e) {
            LOG.warn(e);
        }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void showMessageDialog(Component parent, String message, String title, Icon icon) {
        onEdt(() -> {
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.PLAIN_MESSAGE, icon);
            return OK;
        }, OK, title + ": " + message);
    }

    /**
     * The project is ignored, so the box gets no parent and centres on the screen, whereas the
     * platform places it over the project's frame; every overload below that takes a project
     * behaves the same way.
     */
    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        showMessageDialog((Component) null, message, title, icon);
    }

    public static void showMessageDialog(String message, String title, Icon icon) {
        showMessageDialog((Component) null, message, title, icon);
    }

    public static void showErrorDialog(String message, String title) {
        showMessageDialog((Component) null, message, title, getErrorIcon());
    }

    public static void showErrorDialog(Project project, String message, String title) {
        showErrorDialog(message, title);
    }

    public static void showErrorDialog(Component component, String message, String title) {
        showMessageDialog(component, message, title, getErrorIcon());
    }

    public static void showErrorDialog(Component component, String message) {
        showMessageDialog(component, message, "Error", getErrorIcon());
    }

    public static void showInfoMessage(String message, String title) {
        showMessageDialog((Component) null, message, title, getInformationIcon());
    }

    public static void showInfoMessage(Project project, String message, String title) {
        showInfoMessage(message, title);
    }

    public static void showInfoMessage(Component component, String message, String title) {
        showMessageDialog(component, message, title, getInformationIcon());
    }

    public static void showWarningDialog(String message, String title) {
        showMessageDialog((Component) null, message, title, getWarningIcon());
    }

    public static void showWarningDialog(Project project, String message, String title) {
        showWarningDialog(message, title);
    }

    public static void showWarningDialog(Component component, String message, String title) {
        showMessageDialog(component, message, title, getWarningIcon());
    }

    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
        return showOkCancelDialog((Component) null, message, title, okText, cancelText, icon);
    }

    public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
        return showOkCancelDialog((Component) null, message, title, okText, cancelText, icon);
    }

    public static int showOkCancelDialog(Component parent, String message, String title, String okText, String cancelText, Icon icon) {
        return onEdt(() -> {
            int r = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                    icon, new Object[]{okText, cancelText}, okText);
            return r == 0 ? OK : CANCEL;
        }, CANCEL, title + ": " + message);
    }

    public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
        return onEdt(() -> JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, icon) == 0 ? YES : NO,
                NO, title + ": " + message);
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        return showYesNoDialog((Project) null, message, title, icon);
    }

    public static String showInputDialog(Project project, String message, String title, Icon icon) {
        return showInputDialog(project, message, title, icon, null, null);
    }

    /**
     * Invalid input closes the box and opens it again with initialValue, so the typed text is
     * lost; the platform instead keeps one box open, disables OK while checkInput fails and asks
     * canClose only when OK is pressed.
     */
    public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
        return onEdt(() -> {
            while (true) {
                Object v = JOptionPane.showInputDialog(null, message, title, JOptionPane.PLAIN_MESSAGE, icon, null, initialValue);
                if (v == null) return null;
                String s = v.toString();
                if (validator == null || validator.checkInput(s) && validator.canClose(s)) return s;
            }
        }, null, title + ": " + message);
    }
}

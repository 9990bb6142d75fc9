// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A Swing dialog: north, center and south panels from the subclass, the south one holding the buttons of
 * createActions(). OK validates (doValidateAll) and closes with OK_EXIT_CODE; Cancel, Escape and the window's cross close
 * with CANCEL_EXIT_CODE. Headless, there is no window: show() logs and ends as canceled.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
    public static final int NEXT_USER_EXIT_CODE = 2;
    public static final String DEFAULT_ACTION = "DefaultAction";

    public enum IdeModalityType {IDE, PROJECT, MODELESS}

    private static final Logger LOG = Logger.getInstance(DialogWrapper.class);

    /** OK is refused while the dialog's validation finds an error; else doOKAction runs. */
    protected final Action myOKAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            List<ValidationInfo> errors = doValidateAll();
            if (errors != null && !errors.isEmpty() && !errors.get(0).okEnabled) {
                setErrorText(errors.get(0).message, errors.get(0).component);
                return;
            }
            doOKAction();
        }
    };
    protected final Action myCancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };

    /** A button action of the dialog; a click runs doAction. */
    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }

    private final Project project;
    private final Component parent;
    private final Disposable disposable = Disposer.newDisposable("dialog");
    protected final Disposable myDisposable = disposable;
    private final java.util.Map<Action, JButton> buttons = new java.util.HashMap<>();
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final JLabel errorLabel = new JLabel();
    private JDialog dialog;
    private String title = "";
    private boolean modal = true;
    private boolean resizable = true;
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean disposed;

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    /**
     * canBeParent is dropped here, while in the platform it decides whether this dialog may own
     * dialogs opened from it.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
        this(project, null, canBeParent, IdeModalityType.IDE);
    }

    protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType ideModalityType) {
        this(project, null, canBeParent, ideModalityType);
    }

    protected DialogWrapper(boolean canBeParent) {
        this((Project) null, canBeParent);
    }

    protected DialogWrapper(Component parent, boolean canBeParent) {
        this(null, parent, canBeParent, IdeModalityType.IDE);
    }

    /**
     * The project plays no part in choosing the owner window here, so a dialog given only a
     * project opens centred on the screen, where the platform parents it to the project's frame;
     * PROJECT modality is also made fully modal, the same as IDE.
     */
    protected DialogWrapper(Project project, Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType) {
        this.project = project;
        this.parent = parentComponent;
        this.modal = ideModalityType != IdeModalityType.MODELESS;
        errorLabel.setForeground(new Color(0xC0392B));
        if (!GraphicsEnvironment.isHeadless()) {
            Window owner = parentComponent == null ? null : SwingUtilities.getWindowAncestor(parentComponent);
            dialog = new JDialog(owner);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    doCancelAction();
                }
            });
            dialog.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createNorthPanel() {
        return null;
    }

    protected JComponent createSouthPanel() {
        JPanel south = new JPanel(new BorderLayout());
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Action a : createLeftSideActions()) {
            JButton b = new JButton(a);
            buttons.put(a, b);
            left.add(b);
        }
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action a : createActions()) {
            JButton b = new JButton(a);
            buttons.put(a, b);
            right.add(b);
            if (a == getOKAction() && dialog != null) dialog.getRootPane().setDefaultButton(b);
        }
        south.add(errorLabel, BorderLayout.NORTH);
        south.add(left, BorderLayout.WEST);
        south.add(right, BorderLayout.EAST);
        return south;
    }

    /**
     * Only OK and Cancel are returned here, even when getHelpId names a topic; the platform's
     * default also adds the help action in that case.
     */
    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action[] createLeftSideActions() {
        return new Action[0];
    }

    protected ValidationInfo doValidate() {
        return null;
    }

    protected List<ValidationInfo> doValidateAll() {
        ValidationInfo info = doValidate();
        List<ValidationInfo> list = new ArrayList<>();
        if (info != null) list.add(info);
        return list;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    protected String getDimensionServiceKey() {
        return null;
    }

    /** Builds the panels; subclasses call it at the end of their constructor. */
    protected void init() {
        contentPane.removeAll();
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
        JComponent north = createNorthPanel();
        JComponent center = createCenterPanel();
        JComponent south = createSouthPanel();
        if (north != null) contentPane.add(north, BorderLayout.NORTH);
        if (center != null) contentPane.add(center, BorderLayout.CENTER);
        if (south != null) contentPane.add(south, BorderLayout.SOUTH);
        if (dialog != null) {
            dialog.setContentPane(contentPane);
            dialog.setTitle(title);
            dialog.setModal(modal);
            dialog.setResizable(resizable);
            dialog.pack();
            fitContent();
            dialog.setLocationRelativeTo(parent);
        }
    }

    /** A center panel whose preferred size is set below its minimum (or filled after init) still shows whole. */
    private void fitContent() {
        Dimension min = dialog.getMinimumSize();
        dialog.setSize(Math.max(dialog.getWidth(), min.width), Math.max(dialog.getHeight(), min.height));
    }

    public void show() {
        if (dialog == null) {
            LOG.info("headless: the dialog \"" + title + "\" is not shown");
            exitCode = CANCEL_EXIT_CODE;
            return;
        }
        fitContent();
        JComponent focus = getPreferredFocusedComponent();
        if (focus != null) SwingUtilities.invokeLater(focus::requestFocusInWindow);
        dialog.setVisible(true);
    }

    /** The button made for the action, once init() has made the buttons; null before or for another action. */
    public JButton getButton(Action action) {
        return buttons.get(action);
    }

    public void setOKButtonIcon(javax.swing.Icon icon) {
        myOKAction.putValue(Action.SMALL_ICON, icon);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    public int getExitCode() {
        return exitCode;
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        dispose();
    }

    /**
     * Closes with OK_EXIT_CODE even while the OK action is disabled, unlike the platform's
     * doOKAction, which closes only while that action is enabled.
     */
    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    protected void dispose() {
        if (disposed) return;
        disposed = true;
        if (dialog != null) dialog.dispose();
        Disposer.dispose(disposable);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public Project getProject() {
        return project;
    }

    protected Action getOKAction() {
        return myOKAction;
    }

    protected Action getCancelAction() {
        return myCancelAction;
    }

    /** The dialog's help topic; null (no Help button) unless a subclass names one. */
    protected String getHelpId() {
        return null;
    }

    /** Shows the help topic: the host has no help pages, so the topic goes to the log. */
    protected Action getHelpAction() {
        return new AbstractAction("Help") {
            @Override
            public void actionPerformed(ActionEvent e) {
                LOG.info("help: " + getHelpId());
            }
        };
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) dialog.setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    protected void setOKButtonText(String text) {
        myOKAction.putValue(Action.NAME, text);
    }

    protected void setCancelButtonText(String text) {
        myCancelAction.putValue(Action.NAME, text);
    }

    public void setOKActionEnabled(boolean enabled) {
        myOKAction.setEnabled(enabled);
    }

    public boolean isOKActionEnabled() {
        return myOKAction.isEnabled();
    }

    protected void setErrorText(String text) {
        setErrorText(text, null);
    }

    /**
     * The component is ignored and only the label text changes, whereas the platform also marks
     * the component that failed validation.
     */
    protected void setErrorText(String text, JComponent component) {
        errorLabel.setText(text == null ? "" : text);
    }

    public void setModal(boolean modal) {
        this.modal = modal;
        if (dialog != null) dialog.setModal(modal);
    }

    public boolean isModal() {
        return modal;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
        if (dialog != null) dialog.setResizable(resizable);
    }

    public void setSize(int width, int height) {
        if (dialog != null) dialog.setSize(width, height);
    }

    public Dimension getSize() {
        return dialog != null ? dialog.getSize() : contentPane.getPreferredSize();
    }

    public Dimension getPreferredSize() {
        return contentPane.getPreferredSize();
    }

    public void setLocation(java.awt.Point location) {
        if (dialog != null && location != null) dialog.setLocation(location);
    }

    /** Where the dialog opens: the callback's point when it is shown, instead of centred on its parent. */
    public void setInitialLocationCallback(java.util.function.Supplier<? extends java.awt.Point> callback) {
        if (dialog != null && callback != null) {
            dialog.addComponentListener(new java.awt.event.ComponentAdapter() {
                @Override
                public void componentShown(java.awt.event.ComponentEvent e) {
                    setLocation(callback.get());
                }
            });
        }
    }

    public void pack() {
        if (dialog != null) dialog.pack();
    }

    public void repaint() {
        if (dialog != null) dialog.repaint();
    }

    public Container getContentPane() {
        return contentPane;
    }

    public JComponent getContentPanel() {
        return contentPane;
    }

    public JRootPane getRootPane() {
        return dialog != null ? dialog.getRootPane() : null;
    }

    public Window getWindow() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isVisible() {
        return dialog != null && dialog.isVisible();
    }

    public void toFront() {
        if (dialog != null) dialog.toFront();
    }
}

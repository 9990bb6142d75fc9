// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.Action;
import javax.swing.JComponent;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/** A DialogWrapper put together from a center panel, a title and OK/Cancel actions with their operations. */
public class DialogBuilder implements Disposable {
    private JComponent centerPanel;
    private Runnable okOperation;
    private Runnable cancelOperation;
    private final List<ActionDescriptor> actions = new ArrayList<>();
    private final Wrapper wrapper;

    public final class ActionDescriptor {
        private final boolean ok;
        private String text;

        ActionDescriptor(boolean ok) {
            this.ok = ok;
        }

        public ActionDescriptor setText(String text) {
            this.text = text;
            return this;
        }
    }

    private final class Wrapper extends DialogWrapper {
        Wrapper(Project project) {
            super(project, false);
        }

        @Override
        protected JComponent createCenterPanel() {
            return centerPanel;
        }

        @Override
        protected Action[] createActions() {
            List<Action> list = new ArrayList<>();
            for (ActionDescriptor d : actions) {
                Action a = d.ok ? getOKAction() : getCancelAction();
                if (d.text != null) a.putValue(Action.NAME, d.text);
                list.add(a);
            }
            return list.toArray(new Action[0]);
        }

        @Override
        protected void doOKAction() {
            if (okOperation != null) okOperation.run();
            else super.doOKAction();
        }

        @Override
        public void doCancelAction() {
            if (cancelOperation != null) cancelOperation.run();
            else super.doCancelAction();
        }

        void setError(String text) {
            setErrorText(text);
        }

        void build() {
            init();
        }
    }

    public DialogBuilder() {
        this((Project) null);
    }

    public DialogBuilder(Project project) {
        wrapper = new Wrapper(project);
    }

    public void setCenterPanel(JComponent centerPanel) {
        this.centerPanel = centerPanel;
    }

    public void setTitle(String title) {
        wrapper.setTitle(title);
    }

    public ActionDescriptor addOkAction() {
        ActionDescriptor d = new ActionDescriptor(true);
        actions.add(d);
        return d;
    }

    public ActionDescriptor addCancelAction() {
        ActionDescriptor d = new ActionDescriptor(false);
        actions.add(d);
        return d;
    }

    public void setOkOperation(Runnable operation) {
        okOperation = operation;
    }

    public void setCancelOperation(Runnable operation) {
        cancelOperation = operation;
    }

    public void setErrorText(String text) {
        wrapper.setError(text);
    }

    /**
     * The alignment is ignored here and the buttons always sit at the right, unlike the platform's
     * DialogBuilder, which lays its buttons out by this alignment.
     */
    public void setButtonsAlignment(int alignment) {
    }

    public DialogWrapper getDialogWrapper() {
        return wrapper;
    }

    public Window getWindow() {
        return wrapper.getWindow();
    }

    /** Shows the dialog and answers its exit code. */
    public int show() {
        if (actions.isEmpty()) {
            addOkAction();
            addCancelAction();
        }
        wrapper.build();
        wrapper.show();
        return wrapper.getExitCode();
    }

    @Override
    public void dispose() {
        wrapper.close(DialogWrapper.CANCEL_EXIT_CODE);
    }
}

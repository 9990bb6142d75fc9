// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import java.awt.event.ActionEvent;

/** A dialog showing one settings page: reset when shown, applied by OK (which then closes) and by Apply. */
public class SingleConfigurableEditor extends DialogWrapper {
    private final Configurable configurable;

    public SingleConfigurableEditor(Project project, Configurable configurable, IdeModalityType ideModalityType) {
        super(project, true, ideModalityType);
        this.configurable = configurable;
        setTitle(configurable.getDisplayName());
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        JComponent component = configurable.createComponent();
        configurable.reset();
        return component;
    }

    /** Applies the page when it is modified; false (and the reason shown) when it refuses. */
    boolean apply() {
        try {
            if (configurable.isModified()) configurable.apply();
            return true;
        } catch (ConfigurationException e) {
            setErrorText(e.getMessage());
            return false;
        }
    }

    @Override
    protected void doOKAction() {
        if (apply()) super.doOKAction();
    }

    @Override
    protected void dispose() {
        if (!isDisposed()) configurable.disposeUIResources();
        super.dispose();
    }

    /** The Apply button: applies the page and keeps the dialog open. */
    public static class ApplyAction extends AbstractAction {
        private final SingleConfigurableEditor editor;

        public ApplyAction(SingleConfigurableEditor editor) {
            super("Apply");
            this.editor = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editor.apply();
        }
    }
}

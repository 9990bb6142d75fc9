package com.tordenix.intellij.project.dubbo.ui;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.projectRoots.impl.JavaHomeFinder;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The wizard's first page: the JDKs found on this machine. The project takes the IDE's project
 * SDK, so nothing is handed on from here.
 */
public class ChooseSdkStep extends ModuleWizardStep {
    private final JPanel panel = new JPanel(new BorderLayout(4, 4));

    public ChooseSdkStep(WizardContext context) {
        panel.add(new JLabel("Project SDK (the IDE's project SDK is used); JDKs found:"), BorderLayout.NORTH);
        panel.add(new JScrollPane(new JList<>(JavaHomeFinder.suggestHomePaths().toArray(new String[0]))), BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void updateDataModel() {
    }
}

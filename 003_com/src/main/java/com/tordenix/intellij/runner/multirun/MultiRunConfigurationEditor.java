/*
 * Builds the settings form of a multirun configuration: one check box per run configuration of the
 * project, excluding multirun configurations. On reset, the boxes are rebuilt from the project's
 * current configurations and ticked for names already in the list. On apply, the ticked names are
 * written back in the order the boxes were created. The boxes list and the panel always hold the
 * same check boxes.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * One check box a run configuration of the project (multirun configurations aside); the checked
 * ones, in the project's order, are the ones a multirun starts.
 */
public class MultiRunConfigurationEditor extends SettingsEditor<MultiRunConfiguration> {
    private final Project project;
    private final JPanel panel = new JPanel();
    private final List<JCheckBox> boxes = new ArrayList<>();

    public MultiRunConfigurationEditor(Project project) {
        this.project = project;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    }

    @Override
    protected void resetEditorFrom(@NotNull MultiRunConfiguration configuration) {
        // Rebuilds from scratch on every reset, so the boxes follow configurations added, removed
        // or renamed since the last reset.
        panel.removeAll();
        boxes.clear();
        for (RunnerAndConfigurationSettings settings : RunManager.getInstance(project).getAllSettings()) {
            // Multirun configurations are left out of the choices, matching the skip in
            // MultiRunConfiguration's run loop.
            if (settings.getConfiguration() instanceof MultiRunConfiguration) {
                continue;
            }
            // A stored name that no longer matches any configuration gets no box, so the next
            // apply drops it from the list.
            JCheckBox box = new JCheckBox(settings.getName(), configuration.getConfigurationNames().contains(settings.getName()));
            boxes.add(box);
            panel.add(box);
        }
        // The panel's children changed, so the layout has to be redone for the new boxes to show.
        panel.revalidate();
    }

    @Override
    protected void applyEditorTo(@NotNull MultiRunConfiguration configuration) {
        List<String> names = new ArrayList<>();
        for (JCheckBox box : boxes) {
            if (box.isSelected()) {
                // The box label is the configuration name, so the saved order is the project's
                // order, not the order in which boxes were ticked.
                names.add(box.getText());
            }
        }
        configuration.setConfigurationNames(names);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // The same panel object is returned each time; resetEditorFrom fills it in place.
        return panel;
    }
}

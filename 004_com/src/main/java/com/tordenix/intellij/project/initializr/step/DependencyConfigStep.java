/*
 * Shows a loading label until set(metadata) is called, then builds a titled panel per group with a
 * check box per dependency. Each check box is bound both ways to a CheckBoxProperty kept in the
 * properties list. A change to any property rebuilds the selected list on the right from that
 * list. updateDataModel, which the wizard calls when it leaves the step, writes the ids of the
 * selected properties into the generator model. All Swing changes run on the UI thread.
 */
package com.tordenix.intellij.project.initializr.step;

import com.tordenix.commons.sca.entity.DependencyParam;
import com.tordenix.commons.sca.entity.GeneratorModel;
import com.tordenix.commons.sca.entity.ScaMetadata;
import com.tordenix.commons.util.observable.CheckBoxProperty;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The second step of the initializr wizard: the dependencies of the new project, grouped as the
 * generator's metadata gives them, with the chosen ones listed beside them. The chosen ids go into
 * the generator model.
 */
public class DependencyConfigStep extends ModuleWizardStep {
    private final GeneratorModel generatorModel;
    private final JPanel panel = new JPanel(new BorderLayout(8, 0));
    private final JPanel groupsPanel = new JPanel();
    private final JPanel selectedPanel = new JPanel();
    /**
     * One property per check box, in metadata order; refreshSelected and updateDataModel both read
     * selection from here, and it is cleared on each set().
     */
    private final List<CheckBoxProperty<DependencyParam>> properties = new ArrayList<>();

    public DependencyConfigStep(GeneratorModel generatorModel) {
        this.generatorModel = generatorModel;
        groupsPanel.setLayout(new BoxLayout(groupsPanel, BoxLayout.Y_AXIS));
        selectedPanel.setLayout(new BoxLayout(selectedPanel, BoxLayout.Y_AXIS));
        JScrollPane selectedScroll = new JScrollPane(selectedPanel);
        selectedScroll.setBorder(BorderFactory.createTitledBorder("Selected Dependencies"));
        selectedScroll.setPreferredSize(new Dimension(220, 300));
        panel.add(new JScrollPane(groupsPanel), BorderLayout.CENTER);
        panel.add(selectedScroll, BorderLayout.EAST);
        // This placeholder is removed by removeAll() once the metadata arrives.
        groupsPanel.add(new JLabel("Loading the dependencies..."));
    }

    /**
     * Shows the dependencies of the metadata; may be called off the UI thread.
     */
    public void set(ScaMetadata metadata) {
        // The rebuild is moved onto the UI thread if needed, so a loader thread can pass the
        // metadata straight in.
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            groupsPanel.removeAll();
            // Calling set() again drops every earlier property, so earlier choices are lost along
            // with their check boxes.
            properties.clear();
            for (ScaMetadata.DependencyGroup group : metadata.getDependencies().getValues()) {
                JPanel groupPanel = new JPanel();
                groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.Y_AXIS));
                groupPanel.setBorder(BorderFactory.createTitledBorder(group.getName()));
                for (DependencyParam dependency : group.getValues()) {
                    CheckBoxProperty<DependencyParam> property = new CheckBoxProperty<>(dependency);
                    JCheckBox checkBox = new JCheckBox(dependency.getName());
                    checkBox.setToolTipText(dependency.getDescription());
                    // When the property changes, the check box is updated to match and the
                    // selected list is rebuilt.
                    property.addWeakDoubleBindingListener(checkBox, JCheckBox::setSelected);
                    property.addWeakDoubleBindingListener(selectedPanel, (p, selected) -> refreshSelected());
                    checkBox.addItemListener(e -> {
                        // Setting the check box from the property fires this item listener as
                        // well; the equality check stops that event from being written back to the
                        // property a second time.
                        if (checkBox.isSelected() != property.isSelected()) {
                            property.setSelectedFromDoubleBinding(checkBox.isSelected());
                        }
                    });
                    properties.add(property);
                    groupPanel.add(checkBox);
                }
                groupsPanel.add(groupPanel);
            }
            groupsPanel.revalidate();
            groupsPanel.repaint();
        });
    }

    private void refreshSelected() {
        // The list is rebuilt from scratch in properties order, not click order: picking the third
        // dependency and then the first shows the first above the third.
        selectedPanel.removeAll();
        for (CheckBoxProperty<DependencyParam> property : properties) {
            if (property.isSelected()) {
                selectedPanel.add(new SelectedDependencyItem(property).getPanel());
            }
        }
        selectedPanel.revalidate();
        selectedPanel.repaint();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void updateDataModel() {
        // The result is an empty list when nothing is selected or set() was never called.
        generatorModel.setDependencies(properties.stream()
                .filter(CheckBoxProperty::isSelected)
                .map(p -> p.getModel().getId())
                .collect(Collectors.toList()));
    }
}

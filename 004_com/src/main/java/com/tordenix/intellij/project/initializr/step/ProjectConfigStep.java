package com.tordenix.intellij.project.initializr.step;

import com.tordenix.commons.sca.ScaService;
import com.tordenix.commons.sca.entity.BasicParam;
import com.tordenix.commons.sca.entity.BuildTypeParam;
import com.tordenix.commons.sca.entity.GeneratorModel;
import com.tordenix.commons.sca.entity.ScaMetadata;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NotNull;

public class ProjectConfigStep extends ModuleWizardStep {

    private final GeneratorModel generatorModel;

    private JComboBox<BuildTypeParam> typeComboBox;
    private JComboBox<BasicParam> languageComboBox;
    private JComboBox<BasicParam> packagingComboBox;
    private JComboBox<BasicParam> javaVersionComboBox;
    private JComboBox<BasicParam> springBootVersionComboBox;
    private JTextField groupTextField;
    private JTextField artifactTextField;
    private JTextField nameTextField;
    private JTextField descriptionTextField;
    private JTextField packageTextField;
    private JPanel panel;

    private final DependencyConfigStep dependencyConfigStep;

    public ProjectConfigStep(DependencyConfigStep dependencyConfigStep, GeneratorModel generatorModel) {
        this.dependencyConfigStep = dependencyConfigStep;
        this.generatorModel = generatorModel;
        $$$setupUI$$$();
        Document document = new PlainDocument();
        document.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                nameTextField.setText(artifactTextField.getText());
            }
        });
        artifactTextField.setDocument(document);
        initInBackground();
    }

    private void initInBackground() {
        ExecutionUtils.runInBackground(null,"Initializing Project Configuration Metadata",
                false, true, "",
                () -> {
                    ScaMetadata metadata;
                    try {
                        metadata = new ScaService().getProjectMetadata();
                        dependencyConfigStep.set(metadata);
                    } catch (Exception e) {
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                        return;
                    }
                    ExecutionUtils.invokeLater(() -> {
                        metadata.getType().getValues().stream()
                                .filter(p -> p.getId().contains("project"))
                                .forEach(typeComboBox::addItem);
                        metadata.getType().getValues().stream()
                                .filter(p -> p.getId().equals(metadata.getType().getDefaultValue())).findAny()
                                .ifPresent(typeComboBox::setSelectedItem);
                        metadata.getPackaging().getValues().forEach(packagingComboBox::addItem);
                        metadata.getPackaging().getValues().stream()
                                .filter(p -> p.getId().equals(metadata.getPackaging().getDefaultValue())).findAny()
                                .ifPresent(packagingComboBox::setSelectedItem);
                        metadata.getJavaVersion().getValues().forEach(javaVersionComboBox::addItem);
                        metadata.getJavaVersion().getValues().stream()
                                .filter(p -> p.getId().equals(metadata.getJavaVersion().getDefaultValue())).findAny()
                                .ifPresent(javaVersionComboBox::setSelectedItem);
                        metadata.getLanguage().getValues().forEach(languageComboBox::addItem);
                        metadata.getLanguage().getValues().stream()
                                .filter(p -> p.getId().equals(metadata.getLanguage().getDefaultValue())).findAny()
                                .ifPresent(languageComboBox::setSelectedItem);
                        metadata.getBootVersion().getValues().forEach(springBootVersionComboBox::addItem);
                        metadata.getBootVersion().getValues().stream()
                                .filter(p -> p.getId().equals(metadata.getBootVersion().getDefaultValue())).findAny()
                                .ifPresent(springBootVersionComboBox::setSelectedItem);
                        artifactTextField.setText("demo");
                    });
                });
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean validate() throws ConfigurationException {
        if (StringUtils.isBlank(groupTextField.getText())) {
            throw new ConfigurationException("group is empty");
        }
        if (StringUtils.isBlank(artifactTextField.getText())) {
            throw new ConfigurationException("artifact is empty");
        }
        if (typeComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("type is not selected");
        }
        if (languageComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("language is not selected");
        }
        if (packagingComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("packaging is not selected");
        }
        if (javaVersionComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("java version is not selected");
        }
        if (springBootVersionComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("spring boot version is not selected");
        }
        if (StringUtils.isBlank(nameTextField.getText())) {
            throw new ConfigurationException("name is empty");
        }
        if (StringUtils.isBlank(packageTextField.getText())) {
            throw new ConfigurationException("package is empty");
        }
        return true;
    }

    @Override
    public void updateDataModel() {
        generatorModel.setGroupId(groupTextField.getText());
        generatorModel.setArtifactId(artifactTextField.getText());
        generatorModel.setType(((BuildTypeParam) typeComboBox.getSelectedItem()).getId());
        generatorModel.setLanguage(((BasicParam) languageComboBox.getSelectedItem()).getId());
        generatorModel.setPackaging(((BasicParam) packagingComboBox.getSelectedItem()).getId());
        generatorModel.setJavaVersion(((BasicParam) javaVersionComboBox.getSelectedItem()).getId());
        generatorModel.setBootVersion(((BasicParam) springBootVersionComboBox.getSelectedItem()).getId());
        generatorModel.setName(nameTextField.getText());
        generatorModel.setPackageName(packageTextField.getText());
        generatorModel.setDescription(descriptionTextField.getText());
        generatorModel.setAction(((BuildTypeParam) typeComboBox.getSelectedItem()).getAction());
    }

    private void createUIComponents() {
        typeComboBox = new CustomComboBox2<>(BasicParam::getName);
        packagingComboBox = new CustomComboBox2<>(BasicParam::getName);
        javaVersionComboBox = new CustomComboBox2<>(BasicParam::getName);
        languageComboBox = new CustomComboBox2<>(BasicParam::getName);
        springBootVersionComboBox = new CustomComboBox2<>(BasicParam::getName);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(11, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Group:");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(10, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        groupTextField = new JTextField();
        groupTextField.setText("com.example");
        panel.add(groupTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label2 = new JLabel();
        label2.setText("Artifact:");
        panel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        artifactTextField = new JTextField();
        artifactTextField.setText("demo");
        panel.add(artifactTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label3 = new JLabel();
        label3.setText("Type:");
        panel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(typeComboBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Language:");
        panel.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(languageComboBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Packaging:");
        panel.add(label5, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(packagingComboBox, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Java Version:");
        panel.add(label6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(javaVersionComboBox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Name:");
        panel.add(label7, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nameTextField = new JTextField();
        nameTextField.setText("demo");
        panel.add(nameTextField, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label8 = new JLabel();
        label8.setText("Description:");
        panel.add(label8, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        descriptionTextField = new JTextField();
        descriptionTextField.setText("Demo project for Spring Boot");
        panel.add(descriptionTextField, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label9 = new JLabel();
        label9.setText("Package:");
        panel.add(label9, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packageTextField = new JTextField();
        packageTextField.setText("com.example.demo");
        panel.add(packageTextField, new GridConstraints(9, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label10 = new JLabel();
        label10.setText("Spring Boot Version:");
        panel.add(label10, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(springBootVersionComboBox, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

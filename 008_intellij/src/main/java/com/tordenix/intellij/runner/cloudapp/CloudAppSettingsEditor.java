package com.tordenix.intellij.runner.cloudapp;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.CloudAppUtils;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.DeployAppModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.runner.BeforeTaskHelper;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.ToggleLabel;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListReleasePacksResponse;
import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.net.URI;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.http.client.HttpResponseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

public class CloudAppSettingsEditor extends AbstractAddMavenSettingsEditor<CloudAppRunConfiguration> {

    private static Logger logger = LogManager.getLogger(CloudAppSettingsEditor.class);

    private static final String VERSION_PLACEHOLDER = "        ";

    private JButton createNewAppLink;
    private JComboBox<CloudApp> applicationComboBox;
    private JRadioButton testEvnRadioButton;
    private JRadioButton prodEvnRadioButton;
    private JRadioButton mavenRadioButton;
    private JRadioButton fileRadioButton;
    private JLabel togglelabel;
    private JPanel advancedPanel;
    private JTextField versionTextField;
    private JTextField descriptionTextField;
    private JTextField fileTextField;
    private JButton browseButton;
    private JPanel fileSelectedPanel;
    private JPanel panel;
    private JRadioButton versionRadioButton;
    private JPanel versionSelectedPanel;
    private JComboBox<String> versionComboBox;
    private JRadioButton gradleRadioButton;
    private JRadioButton uploadDeployRadioButton;
    private JRadioButton onlyUploadRadioButton;
    private JLabel actionLabel;
    private JPanel actionRadioPanel;

    private ButtonGroup deployTypeGroup;
    private ButtonGroup envTypeGroup;
    private BuildType lastSelectedBuildType;
    private Map<BuildType, List<BeforeRunTask<?>>> cachedTasks;

    private boolean listenersAdded;
    private boolean envRestored;
    private boolean buildTypeRestored;
    private boolean historyVersionRestored;

    private CloudAppService appService;
    private DeployAppModel oldModel;

    private List<JComponent> actionComponents;

    public CloudAppSettingsEditor() {
        $$$setupUI$$$();
        cachedTasks = new HashMap<>();
        listenersAdded = false;
        envRestored = false;
        buildTypeRestored = false;
        historyVersionRestored = false;
        actionComponents = Arrays.asList(actionLabel, actionRadioPanel);

        envTypeGroup = new ButtonGroup();
        envTypeGroup.add(testEvnRadioButton);
        envTypeGroup.add(prodEvnRadioButton);
    }

    @Override
    protected void resetEditorFrom(@NotNull CloudAppRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        oldModel = configuration.getDeployModel();

        ((ToggleLabel) togglelabel).setTarget(advancedPanel);

        if (!listenersAdded) {
            addListeners();
            listenersAdded = true;
        }

        onlyUploadRadioButton.setSelected(oldModel.isOnlyUpload());
        uploadDeployRadioButton.setSelected(!oldModel.isOnlyUpload());
        if (oldModel.getUploadType() != BuildType.VERSION) {
            versionTextField.setText(oldModel.getAppVersion());
        }
        descriptionTextField.setText(oldModel.getDescription());
        fileTextField.setText(oldModel.getPathOrUrl());

        ExecutionUtils.runInBackground(null, "", false, true, "",
            () -> {
                // 检查账号
                if (!AccountUtils.hasAccount()) {
                    // 跳转到账号配置页面
                    ApplicationManager.getApplication().invokeLater(() -> {
                        UiUtils.closeCurrentWindowIfNotMain();
                        // open account configurable
                        ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class);
                    }, ModalityState.defaultModalityState());
                    return;
                }

                // 获取小程序
                AccountModel account = AccountUtils.getDefaultAccount();
                appService = new CloudAppService(account.getAk(), account.getSecret());
                List<CloudApp> apps;
                try {
                    apps = appService.getCloudAppList();
                } catch (ClientException | HttpResponseException e) {
                    logger.error("get app list error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                    return;
                }
                if (apps.isEmpty()) {
                    return;
                }
                ExecutionUtils.invokeLater(() -> {
                    applicationComboBox.removeAllItems();
                    apps.forEach(applicationComboBox::addItem);
                    Optional<CloudApp> appOpt = apps.stream().filter(a -> a.getAppId().equals(oldModel.getCloudAppId())).findFirst();
                    if (appOpt.isPresent()) {
                        applicationComboBox.setSelectedItem(appOpt.get());
                    } else {
                        applicationComboBox.setSelectedItem(apps.get(0));
                    }
                    appSelected();
                });
            });
    }

    private void addListeners() {
        // browse file button
        browseButton.addActionListener(e -> FileChooseUtils.chooseFile(ProjectUtil.guessCurrentProject(panel))
            .ifPresent(fileTextField::setText));

        // build type radio button
        mavenRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                deployTypeSelected(BuildType.MAVEN);
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.MAVEN, cachedTasks, panel);
                lastSelectedBuildType = BuildType.MAVEN;
            }
        });
        gradleRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                deployTypeSelected(BuildType.GRADLE);
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.GRADLE, cachedTasks, panel);
                lastSelectedBuildType = BuildType.GRADLE;
            }
        });
        fileRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                deployTypeSelected(BuildType.FILE);
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.FILE, cachedTasks, panel);
                lastSelectedBuildType = BuildType.FILE;
            }
        });
        versionRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                deployTypeSelected(BuildType.VERSION);
                BeforeTaskHelper.buildTypeRadioButtonSelected(lastSelectedBuildType, BuildType.VERSION, cachedTasks, panel);
                lastSelectedBuildType = BuildType.VERSION;
            }
        });

        // env
        testEvnRadioButton.addActionListener(e -> envTypeSelected());
        prodEvnRadioButton.addActionListener(e -> envTypeSelected());

        // app combo box
        applicationComboBox.addActionListener(e -> appSelected());
    }

    private void appSelected() {
        CloudApp selected = (CloudApp) applicationComboBox.getSelectedItem();
        if (selected == null) {
            return;
        }
        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
            CloudApp detailed;
            try {
                detailed = appService.getCloudAppDetail(selected.getAppId());
            } catch (ClientException | HttpResponseException e) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                throw new RuntimeException(e);
            }
            // reset select
            ExecutionUtils.invokeLater(() -> {
                testEvnRadioButton.setEnabled(true);
                prodEvnRadioButton.setEnabled(true);
                envTypeGroup.clearSelection();
                testEvnRadioButton.setEnabled(detailed.getTestEnv() != null);
                prodEvnRadioButton.setEnabled(detailed.getProdEnv() != null);
                if (testEvnRadioButton.isEnabled()) {
                    testEvnRadioButton.setSelected(true);
                } else if (prodEvnRadioButton.isEnabled()) {
                    prodEvnRadioButton.setSelected(true);
                }

                // restore env
                if (!envRestored && selected.getAppId().equals(oldModel.getCloudAppId())) {
                    EnvType old = oldModel.getEnvType();
                    if (old != null) {
                        if (old == EnvType.TEST) {
                            testEvnRadioButton.setSelected(true);
                        } else {
                            prodEvnRadioButton.setSelected(true);
                        }
                    }
                    envRestored = true;
                }
                envTypeSelected();
            });
        });
    }

    private void envTypeSelected() {
        // restore build type
        if (!buildTypeRestored) {
            // check gradle and maven
            Project project = ProjectUtil.guessCurrentProject(panel);
            boolean isGradle = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle") && GradleProjectUtils.isGradleProject(project);
            boolean isMaven = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven") && MavenProjectUtils.isMavenProject(project);

            if (!isMaven) {
                mavenRadioButton.setEnabled(false);
            }
            if (!isGradle) {
                gradleRadioButton.setEnabled(false);
            }

            if (isMaven && (oldModel.getUploadType() == BuildType.MAVEN || oldModel.getUploadType() == null)) {
                mavenRadioButton.setSelected(true);
                lastSelectedBuildType = BuildType.MAVEN;
            } else if (isGradle && (oldModel.getUploadType() == BuildType.GRADLE || oldModel.getUploadType() == null)) {
                gradleRadioButton.setSelected(true);
                lastSelectedBuildType = BuildType.GRADLE;
            } else if (oldModel.getUploadType() == BuildType.FILE || oldModel.getUploadType() == null) {
                fileRadioButton.setSelected(true);
                lastSelectedBuildType = BuildType.FILE;
            } else {
                versionRadioButton.setSelected(true);
                lastSelectedBuildType = BuildType.VERSION;
            }

            buildTypeRestored = true;
        }
        BuildType selectedBuildType = getSelectedBuildType();
        if (selectedBuildType != null) {
            deployTypeSelected(selectedBuildType);
        }
    }

    private void deployTypeSelected(BuildType type) {
        switch (type) {
            case MAVEN:
            case GRADLE:
                fileSelectedPanel.setVisible(false);
                versionSelectedPanel.setVisible(false);
                versionSelected(false);
                break;
            case FILE:
                fileSelectedPanel.setVisible(true);
                versionSelectedPanel.setVisible(false);
                versionSelected(false);
                break;
            case VERSION:
                fileSelectedPanel.setVisible(false);
                versionSelectedPanel.setVisible(true);
                versionSelected(true);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private BuildType getSelectedBuildType() {
        ButtonModel selected = deployTypeGroup.getSelection();
        if (selected == null) {
            return null;
        }
        return BuildType.valueOf(selected.getActionCommand());
    }

    private void versionSelected(boolean selected) {
        if (selected) {
            actionComponents.forEach(c -> c.setVisible(false));
            versionTextField.setEditable(false);
            versionTextField.setText(VERSION_PLACEHOLDER);

            // get history version
            versionComboBox.removeAllItems();
            ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                // get releasePackList
                CloudApp selectedApp = (CloudApp) applicationComboBox.getSelectedItem();
                EnvType selectedType = getSelectedEnvType();

                if (selectedType == null || selectedApp == null) {
                    return;
                }

                final List<ListReleasePacksResponse.ReleasePack> packs;
                try {
                    packs = appService.getAllListReleasePacks(selectedApp.getAppId(), selectedType.toString());
                } catch (ClientException e) {
                    ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                    return;
                }
                ExecutionUtils.invokeLater(() -> {
                    packs.forEach(p -> versionComboBox.addItem(p.getVersionNo()));
                    if (!historyVersionRestored && selectedApp.getAppId().equals(oldModel.getCloudAppId())) {
                        // restore
                        int idx = packs
                            .stream()
                            .map(ListReleasePacksResponse.ReleasePack::getVersionNo)
                            .collect(Collectors.toList())
                            .indexOf(oldModel.getAppVersion());

                        if (idx >= 0) {
                            versionComboBox.setSelectedItem(oldModel.getAppVersion());
                        }

                        historyVersionRestored = true;
                    }
                });
            });
        } else {
            actionComponents.forEach(c -> c.setVisible(true));
            versionTextField.setEditable(true);
            if (VERSION_PLACEHOLDER.equals(versionTextField.getText())) {
                versionTextField.setText(null);
            }
        }
    }

    private EnvType getSelectedEnvType() {
        if (testEvnRadioButton.isSelected()) {
            return EnvType.TEST;
        }
        if (prodEvnRadioButton.isSelected()) {
            return EnvType.PROD;
        }
        return null;
    }

    @Override
    protected void applyEditorTo(@NotNull CloudAppRunConfiguration config) throws ConfigurationException {
        CloudApp selectedApp = (CloudApp) applicationComboBox.getSelectedItem();
        if (selectedApp == null) {
            throw new ConfigurationException("mini program is not selected");
        }

        EnvType selectedEnvType = getSelectedEnvType();
        if (selectedEnvType == null) {
            throw new ConfigurationException("env type is not selected");
        }

        BuildType selectedBuildType = getSelectedBuildType();
        if (selectedBuildType == null) {
            throw new ConfigurationException("build type is not selected");
        }

        if (selectedBuildType == BuildType.VERSION && versionComboBox.getSelectedItem() == null) {
            throw new ConfigurationException("history version is not selected");
        }

        if (selectedBuildType == BuildType.FILE && StringUtils.isBlank(fileTextField.getText())) {
            throw new ConfigurationException("file is not selected");
        }

        DeployAppModel model = config.getDeployModel();
        // selected app and env
        model.setCloudAppId(selectedApp.getAppId());
        model.setEnvType(selectedEnvType);

        if (mavenRadioButton.isSelected()) {
            model.setUploadType(BuildType.MAVEN);
        } else if (gradleRadioButton.isSelected()) {
            model.setUploadType(BuildType.GRADLE);
        } else if (fileRadioButton.isSelected()) {
            model.setPathOrUrl(fileTextField.getText());
            model.setUploadType(BuildType.FILE);
        } else {
            model.setAppVersion((String) versionComboBox.getSelectedItem());
            model.setUploadType(BuildType.VERSION);
        }
        model.setOnlyUpload(onlyUploadRadioButton.isSelected());
        if (!versionRadioButton.isSelected()) {
            model.setAppVersion(versionTextField.getText());
        }
        model.setDescription(descriptionTextField.getText());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return panel;
    }

    private void createUIComponents() {
        createNewAppLink = new JXHyperlink();
        ((JXHyperlink) createNewAppLink).setURI(URI.create("https://mp.console.aliyun.com/cloudAppList"));
        ((JXHyperlink) createNewAppLink).setClickedColor(((JXHyperlink) createNewAppLink).getUnclickedColor());

        applicationComboBox = new CustomComboBox<>(CloudApp::getName);
        CloudApp appPlaceholder = new CloudApp();
        appPlaceholder.setName("Select an application");
        ((CustomComboBox<CloudApp>) applicationComboBox).setDefaultElement(appPlaceholder);
        versionComboBox = new CustomComboBox<>();
        ((CustomComboBox<String>) versionComboBox).setDefaultElement("Select a version");

        versionTextField = new PlaceholderTextField();
        ((PlaceholderTextField) versionTextField).setPlaceholder(CloudAppUtils.getDefaultVersion());

        descriptionTextField = new PlaceholderTextField();
        ((PlaceholderTextField) descriptionTextField).setPlaceholder("Deploy from cloud toolkit, " + LocalDateTime.now().toString());

        togglelabel = new ToggleLabel("Advanced", false);

        fileRadioButton = new JRadioButton();
        fileRadioButton.setActionCommand(BuildType.FILE.toString());
        mavenRadioButton = new JRadioButton();
        mavenRadioButton.setActionCommand(BuildType.MAVEN.toString());
        gradleRadioButton = new JRadioButton();
        gradleRadioButton.setActionCommand(BuildType.GRADLE.toString());
        versionRadioButton = new JRadioButton();
        versionRadioButton.setActionCommand(BuildType.VERSION.toString());
        deployTypeGroup = new ButtonGroup();
        deployTypeGroup.add(fileRadioButton);
        deployTypeGroup.add(mavenRadioButton);
        deployTypeGroup.add(versionRadioButton);
        deployTypeGroup.add(gradleRadioButton);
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
        panel.setLayout(new GridLayoutManager(8, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Application:");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        createNewAppLink.setText("Create a new mini program");
        panel1.add(createNewAppLink, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(2, 3, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Application");
        panel2.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel2.add(applicationComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Environment");
        panel2.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        testEvnRadioButton = new JRadioButton();
        testEvnRadioButton.setText("测试环境");
        panel3.add(testEvnRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        prodEvnRadioButton = new JRadioButton();
        prodEvnRadioButton.setText("生产环境");
        panel3.add(prodEvnRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Deployment File:");
        panel4.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel4.add(spacer4, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        mavenRadioButton.setText("Maven build");
        panel4.add(mavenRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        fileRadioButton.setText("Upload local file");
        panel4.add(fileRadioButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        versionRadioButton.setText("History version");
        panel4.add(versionRadioButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        gradleRadioButton.setText("Gradle build");
        panel4.add(gradleRadioButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        togglelabel.setText("Advanced");
        panel.add(togglelabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        advancedPanel = new JPanel();
        advancedPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel.add(advancedPanel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Version:");
        advancedPanel.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Description:");
        advancedPanel.add(label6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        advancedPanel.add(versionTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        descriptionTextField.setText("");
        advancedPanel.add(descriptionTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        actionLabel = new JLabel();
        actionLabel.setText("Action:");
        advancedPanel.add(actionLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        actionRadioPanel = new JPanel();
        actionRadioPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        advancedPanel.add(actionRadioPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        uploadDeployRadioButton = new JRadioButton();
        uploadDeployRadioButton.setText("Upload and Deploy");
        actionRadioPanel.add(uploadDeployRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer5 = new Spacer();
        actionRadioPanel.add(spacer5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        onlyUploadRadioButton = new JRadioButton();
        onlyUploadRadioButton.setText("Upload");
        actionRadioPanel.add(onlyUploadRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        fileSelectedPanel = new JPanel();
        fileSelectedPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel.add(fileSelectedPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        fileTextField = new JTextField();
        fileSelectedPanel.add(fileTextField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final Spacer spacer6 = new Spacer();
        fileSelectedPanel.add(spacer6, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        browseButton = new JButton();
        browseButton.setText("Browse");
        fileSelectedPanel.add(browseButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        versionSelectedPanel = new JPanel();
        versionSelectedPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 10, 0, 0), -1, -1, false, false));
        panel.add(versionSelectedPanel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        versionSelectedPanel.add(versionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer7 = new Spacer();
        versionSelectedPanel.add(spacer7, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(uploadDeployRadioButton);
        buttonGroup1.add(onlyUploadRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}

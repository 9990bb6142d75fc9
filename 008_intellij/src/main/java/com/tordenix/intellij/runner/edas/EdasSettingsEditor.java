package com.tordenix.intellij.runner.edas;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.SingleFileChooser;
import com.tordenix.intellij.ui.component.ToggleLabel;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

public class EdasSettingsEditor extends AbstractAddMavenSettingsEditor<EdasRunConfiguration> {

    private volatile EdasRunConfiguration edasRunConfiguration;
    private ThreadPoolExecutor threadPool;

    private EdasApiService edasApiService;
    private JComboBox comboRegion;
    private JComboBox comboNamespace;
    private JComboBox comboApp;
    private JComboBox comboAppGroup;
    private JRadioButton buttonMaven;
    private JRadioButton buttonFile;
    private JButton buttonBrowser;
    private JLabel advancedLabel;
    private JTextField textVersion;
    private JTextField textDesc;
    private JPanel rootPanel;
    private JPanel applicationPanel;
    private JPanel panelFile;
    private JTextField textFile;
    private SingleFileChooser fileChooser;
    private JLabel labelMavenTips;
    private JPanel panelAdvanced;
    private JLabel labelChooseFile;
    private JButton btnHowToCreate;
    private JTextField textBatch;
    private JTextField textBatchWaitTime;

    private volatile boolean initialized = false;

    public EdasSettingsEditor(EdasRunConfiguration edasRunConfiguration) {
        this.edasRunConfiguration = edasRunConfiguration;
        $$$setupUI$$$();
        edasApiService = new EdasApiService();

        ThreadFactory namedThreadFactory = new ThreadFactory() {
            AtomicInteger ai = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "EdasSettingsEditor worker thread-" + ai.incrementAndGet());
                return thread;
            }
        };
        threadPool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.DAYS, new LinkedBlockingQueue<Runnable>(65535),
                namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        panelAdvanced.setVisible(false);
        ((ToggleLabel) advancedLabel).setTarget(panelAdvanced);
        return rootPanel;
    }

    @Override
    protected void disposeEditor() {
        try {
            threadPool.shutdownNow();
        } catch (Throwable ignore) {
        }
    }

    @Override
    protected void resetEditorFrom(EdasRunConfiguration edasRunConfiguration) {
        if (!initialized) {
            checkAccountIfSet(edasRunConfiguration);
            setComponentValue((DeployEdasModel) edasRunConfiguration.getDeployModel());
            addListener();
            loadComponentValues();
            addMavenBeforeTask(edasRunConfiguration);
            checkAKSK();
            initialized = true;
        }
    }

    @Override
    protected void applyEditorTo(@NotNull EdasRunConfiguration edasRunConfiguration) throws ConfigurationException {
        if (validate()) {
            apply(edasRunConfiguration);
        }
    }

    private void createUIComponents() {
        btnHowToCreate = new JXHyperlink();
        ((JXHyperlink) btnHowToCreate).setText("Create Application on EDAS Console...");
        ((JXHyperlink) btnHowToCreate).setClickedColor(((JXHyperlink) btnHowToCreate).getUnclickedColor());
        btnHowToCreate.setFocusPainted(false);
        btnHowToCreate.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop desktop = Desktop.getDesktop();
                    desktop.browse(URI.create("https://edas.console.aliyun.com/#/app"));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Java is not able to launch links on your computer.",
                            "Cannot Launch Link", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        advancedLabel = new ToggleLabel("Advanced", false);

        textVersion = new JBTextField();
        ((JBTextField) textVersion).getEmptyText().setText("默认使用时间戳, e.g. 2018-10-15 17:13:22");
        textDesc = new JBTextField();
        ((JBTextField) textDesc).getEmptyText().setText("from Alibaba Cloud Toolkit");

        textBatch = new JBTextField();
        ((JBTextField) textBatch).getEmptyText().setText("默认1批，最大5批");

        textBatchWaitTime = new JBTextField();
        ((JBTextField) textBatchWaitTime).getEmptyText().setText("分批等待时间（单位：分钟），默认不等待，最大5分钟");
    }

    private void checkAKSK(){
        final EdasRegionModel region = (EdasRegionModel) comboRegion.getSelectedItem();
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    try {
                        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
                        EndpointModel endpointModel = edasStore.getModel();
                        if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
                            edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
                        } else {
                            edasApiService.getRegionByRegionId(region.getRegionId());
                        }
                    } catch (ClientException ex) {
                        if ("InvalidAccessKeyId.NotFound".equals(ex.getErrCode())
                                || "SignatureDoesNotMatch".equals(ex.getErrCode())) {
                            msg = "Unable to access Alibaba Cloud resources, please confirm the AK/SK";
                            final String finalMsg = msg;
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    Messages.showErrorDialog(finalMsg, "Error");
                                }
                            }, ModalityState.any());
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void checkAccountIfSet(EdasRunConfiguration edasRunConfiguration) {
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == accountModel || StringUtils.isBlank(accountModel.getSecret())
                || StringUtils.isBlank(accountModel.getAk())) {
            ShowSettingsUtil.getInstance().showSettingsDialog(edasRunConfiguration.getProject(),
                    AccountConfigurable.class);
        }
    }

    private boolean validate() throws ConfigurationException {

        EdasNamespaceModel namespace = (EdasNamespaceModel) comboNamespace.getSelectedItem();
        if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
            throw new ConfigurationException("Namespace must be selected");
        }

        EdasAppModel app = (EdasAppModel) comboApp.getSelectedItem();
        if (app == null || "-1".equals(app.getAppId())) {
            throw new ConfigurationException("Application must be selected");
        }

        EdasAppGroupModel appGroup = (EdasAppGroupModel) comboAppGroup.getSelectedItem();
        if (appGroup == null) {
            return false;
        }

        boolean isMaven = buttonMaven.isSelected();
        boolean isFile = buttonFile.isSelected();

        if (!isMaven && !isFile) {
            throw new ConfigurationException("Deploy file must be selected");
        }

        if (isFile) {
            String file = textFile.getText();
            if (file == null || file.isEmpty()) {
                throw new ConfigurationException("File must be selected");
            }
        }

        if (!StringUtils.isBlank(textBatch.getText())) {
            Integer batch = strToInteger(textBatch.getText());
            if (batch == null || batch < 1 || batch > 5) {
                throw new ConfigurationException("Batch is not valid");
            }
        }

        if (!StringUtils.isBlank(textBatchWaitTime.getText())) {
            Integer batchWaitTime = strToInteger(textBatchWaitTime.getText());
            if (batchWaitTime == null || batchWaitTime < 0 || batchWaitTime > 5) {
                throw new ConfigurationException("BatchWaitTime is not valid");
            }
        }

        if (!StringUtils.isBlank(textBatch.getText())) {
            if ("all".equals(appGroup.getGroupId())) {
                throw new ConfigurationException("Group值为all，将自动按照分组粒度来分批，Batch值无效");
            }
        }

        return true;
    }

    private Integer strToInteger(String s) {
        try {
            if (s == null || s.isEmpty()) {
                return null;
            }
            return Integer.valueOf(s.trim());
        } catch (Throwable e) {
            return null;
        }
    }

    private void apply(EdasRunConfiguration edasRunConfiguration) {
        DeployEdasModel deployEdasModel = (DeployEdasModel) edasRunConfiguration.getDeployModel();
        deployEdasModel.setRegion((EdasRegionModel) comboRegion.getSelectedItem());
        deployEdasModel.setNamespace((EdasNamespaceModel) comboNamespace.getSelectedItem());
        deployEdasModel.setApp((EdasAppModel) comboApp.getSelectedItem());
        deployEdasModel.setAppGroup((EdasAppGroupModel) comboAppGroup.getSelectedItem());
        boolean isMavenType = buttonMaven.isSelected();
        deployEdasModel.setDeployType(isMavenType ? "maven" : "file");
        deployEdasModel.setArtifactPath(textFile.getText());
        deployEdasModel.setVersion(textVersion.getText());
        deployEdasModel.setDescription(textDesc.getText());
        deployEdasModel.setBatch(strToInteger(textBatch.getText()));
        deployEdasModel.setBatchWaitTime(strToInteger(textBatchWaitTime.getText()));
    }

    private void addListener() {
        comboRegion.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            final EdasRegionModel region = (EdasRegionModel) comboRegion.getSelectedItem();
                            EdasNamespaceModel selectedModel = (EdasNamespaceModel) comboNamespace.getSelectedItem();
                            String selectedNamespacedId = selectedModel != null ? selectedModel.getNamespaceId() : null;
                            if (region != null) {
                                loadNamespace(region.getRegionId(), selectedNamespacedId);
                            }
                        }
                    }, ModalityState.any());
                }
            }
        });
        comboNamespace.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            final String regionId = ((EdasRegionModel) comboRegion.getSelectedItem()).getRegionId();
                            EdasNamespaceModel namespace = (EdasNamespaceModel) comboNamespace.getSelectedItem();
                            EdasAppModel selectedAppModel = (EdasAppModel) comboApp.getSelectedItem();
                            if (namespace != null) {
                                if (selectedAppModel != null && namespace.getNamespaceId() != null
                                        && selectedAppModel.getRegionId() != null
                                        && !selectedAppModel.getRegionId().equals(namespace.getNamespaceId())) {
                                    comboApp.removeAllItems();
                                    comboApp.addItem(EdasAppModel.SELECT_TIPS);
                                    comboApp.setSelectedIndex(0);
                                }
                                loadApp(regionId, namespace.getNamespaceId());
                            }
                        }
                    }, ModalityState.any());
                }
            }
        });

        comboApp.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            final String regionId = ((EdasRegionModel) comboRegion.getSelectedItem()).getRegionId();
                            final EdasNamespaceModel namespace = (EdasNamespaceModel) comboNamespace.getSelectedItem();
                            final String namespaceId = namespace.getNamespaceId();
                            final EdasAppModel app = (EdasAppModel) comboApp.getSelectedItem();
                            EdasAppGroupModel selectedModel = (EdasAppGroupModel) comboAppGroup.getSelectedItem();
                            String selectedAppGroupId = selectedModel != null ? selectedModel.getGroupId() : null;
                            if (app != null) {
                                if (selectedModel != null && selectedModel.getAppId() != null
                                        && !selectedModel.getAppId().equals(app.getAppId())) {
                                    comboAppGroup.removeAllItems();
                                    comboAppGroup.addItem(EdasAppGroupModel.SELECT_ALL);
                                    comboAppGroup.setSelectedIndex(0);
                                }
                                loadAppGroup(regionId, app.getAppId(), selectedAppGroupId);
                            }
                        }
                    }, ModalityState.any());
                }
            }
        });

        fileChooser = new SingleFileChooser();
        buttonBrowser.addActionListener(e -> fileChooser.showOpenDialog(panelFile));

        fileChooser.addChooseListener((file) -> {
            textFile.setText(file.getAbsolutePath());
        });

        buttonMaven.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            buttonFile.setSelected(false);
                            labelMavenTips.setVisible(true);

                            panelFile.setVisible(false);
                            labelChooseFile.setVisible(false);
                        }
                    }, ModalityState.any());
                }
            }
        });

        buttonFile.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            buttonMaven.setSelected(false);
                            labelMavenTips.setVisible(false);

                            panelFile.setVisible(true);
                            labelChooseFile.setVisible(true);
                        }
                    }, ModalityState.any());
                }
            }
        });
    }

    private void loadComponentValues() {
        final String regionId = ((EdasRegionModel) comboRegion.getSelectedItem()).getRegionId();
        EdasNamespaceModel selectedModel = (EdasNamespaceModel) comboNamespace.getSelectedItem();

        final String selectedNamespaceId = selectedModel != null ? selectedModel.getNamespaceId() : null;
        loadNamespace(regionId, selectedNamespaceId);
    }

    private void loadNamespace(final String targetRegionId, final String selectedNamespaceId) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<EdasNamespaceModel> namespaces = edasApiService.getNamespaceByRegionId(targetRegionId,
                                false);

                        // 默认 namespace 以 region id 作为 id，加在列表最前
                        namespaces.add(0, new EdasNamespaceModel(targetRegionId, "默认"));

                        EdasNamespaceModel target = null;
                        for (EdasNamespaceModel namespace : namespaces) {
                            if (namespace.getNamespaceId() != null
                                    && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }
                        if (target == null) {
                            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        }

                        final EdasNamespaceModel finalTarget = target;
                        if (!namespaces.isEmpty()) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    comboNamespace.removeAllItems();
                                    for (EdasNamespaceModel namespace : namespaces) {
                                        comboNamespace.addItem(namespace);
                                    }
                                    if (finalTarget != null) {
                                        comboNamespace.setSelectedItem(finalTarget);
                                    } else {
                                        comboNamespace.setSelectedIndex(0);
                                    }
                                }
                            }, ModalityState.any());
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadApp(final String targetRegionId, final String targetNamespaceId) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<EdasAppModel> apps;
                        if (targetNamespaceId == null || "-1".equals(targetNamespaceId)) {
                            apps = new ArrayList<>();
                        } else {
                            apps = edasApiService.getAllApps(targetRegionId, false);
                        }

                        Iterator<EdasAppModel> iterator = apps.iterator();
                        while (iterator.hasNext()) {
                            EdasAppModel m = iterator.next();
                            if (m.getRegionId() == null || !m.getRegionId().equals(targetNamespaceId)) {
                                iterator.remove();
                            }
                        }

                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                final EdasAppModel selectedAppModel = (EdasAppModel) comboApp.getSelectedItem();
                                final String selectedAppId = selectedAppModel != null ? selectedAppModel.getAppId() : null;
                                EdasAppModel target = null;
                                for (EdasAppModel app : apps) {
                                    if (app.getAppId() != null && app.getAppId().equals(selectedAppId)) {
                                        target = app;
                                        break;
                                    }
                                }
                                if (target == null) {
                                    apps.add(0, EdasAppModel.SELECT_TIPS);
                                }
                                comboApp.removeAllItems();
                                for (EdasAppModel app : apps) {
                                    comboApp.addItem(app);
                                }
                                if (target != null) {
                                    comboApp.setSelectedItem(target);
                                } else {
                                    comboApp.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadAppGroup(final String targetRegionId, final String targetAppId, final String selectedAppGroupId) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<EdasAppGroupModel> groups;
                        if (targetAppId == null || "-1".equals(targetAppId)) {
                            groups = new ArrayList<>();
                        } else {
                            groups = edasApiService.getAppGroups(targetRegionId, targetAppId);
                        }

                        EdasAppGroupModel target = null;
                        for (EdasAppGroupModel group : groups) {
                            if (group.getGroupId() != null && group.getGroupId().equals(selectedAppGroupId)) {
                                target = group;
                                break;
                            }
                        }
                        groups.add(0, EdasAppGroupModel.SELECT_ALL);

                        final EdasAppGroupModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                comboAppGroup.removeAllItems();
                                for (EdasAppGroupModel appGroup : groups) {
                                    comboAppGroup.addItem(appGroup);
                                }
                                if (finalTarget != null) {
                                    comboAppGroup.setSelectedItem(finalTarget);
                                } else {
                                    comboAppGroup.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void addMavenBeforeTask(EdasRunConfiguration edasRunConfiguration) {
        DeployEdasModel deployEdasModel = (DeployEdasModel) edasRunConfiguration.getDeployModel();
        if (MavenProjectUtils.isMavenProject(edasRunConfiguration.getProject())) {
            if (!"file".equals(deployEdasModel.getDeployType())) {
                if (deployEdasModel.getApp() == null || deployEdasModel.getApp().getAppId() == null
                        || "-1".equals(deployEdasModel.getApp().getAppId())) {
                    MavenProjectUtils.addMavenPackageBeforeRunTask(edasRunConfiguration);
                }
            }
        }
    }

    private void setComponentValue(DeployEdasModel deployEdasModel) {
        try {
            List<RegionModel> regionModels = null;
            EndpointStore edasStore
                    = ServiceManager.getService(EndpointStore.class);
            final EndpointModel endpointModel = edasStore.getModel();
            if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
                try {
                    regionModels = edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
                } catch (ClientException e) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            String msg = String.format("Please check your network for endpoint(%s).", endpointModel.getEdasEndpoint());
                            Messages.showErrorDialog(msg, "EDAS");
                        }
                    }, ModalityState.any());
                    e.printStackTrace();
                }
            }
            if (regionModels == null) {
                regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
            }
            RegionStore regionStore = ServiceManager.getService(RegionStore.class);
            RegionModel regionModel = regionStore.getModel();
            int selectindex = 0;
            for (RegionModel model : regionModels) {
                comboRegion.addItem(new EdasRegionModel(model.getRegionId(), model.getRegionName()));

                // 如果有已经设置好的region
                if (deployEdasModel.getRegion() != null) {
                    if (model.getRegionId().equals(deployEdasModel.getRegion().getRegionId())) {
                        selectindex = comboRegion.getItemCount() - 1;
                    }

                    // 如果没有设置就用全局设置的
                } else if (regionModel != null) {
                    if (model.getRegionId().equals(regionModel.getRegionId())) {
                        selectindex = comboRegion.getItemCount() - 1;
                    }
                }
            }
            comboRegion.setSelectedIndex(selectindex);

            if (deployEdasModel.getNamespace() != null) {
                comboNamespace.addItem(deployEdasModel.getNamespace());
                comboNamespace.setSelectedIndex(0);
            } else {
                comboNamespace.addItem(EdasNamespaceModel.SELECT_TIPS);
                comboNamespace.setSelectedIndex(0);
            }

            if (deployEdasModel.getApp() != null) {
                comboApp.addItem(deployEdasModel.getApp());
                comboNamespace.setSelectedIndex(0);
            } else {
                comboApp.addItem(EdasAppModel.SELECT_TIPS);
                comboNamespace.setSelectedIndex(0);
            }

            if (deployEdasModel.getAppGroup() != null) {
                comboAppGroup.addItem(deployEdasModel.getAppGroup());
                comboNamespace.setSelectedIndex(0);
            } else {
                comboAppGroup.addItem(EdasAppGroupModel.SELECT_ALL);
                comboNamespace.setSelectedIndex(0);
            }

            if ("file".equals(deployEdasModel.getDeployType())) {
                buttonFile.setSelected(true);

                panelFile.setVisible(true);
                labelMavenTips.setVisible(false);
                labelChooseFile.setVisible(true);
            } else {
                // 默认使用maven build
                buttonMaven.setSelected(true);

                panelFile.setVisible(false);
                labelMavenTips.setVisible(true);
                labelChooseFile.setVisible(false);
            }

            if (deployEdasModel.getArtifactPath() != null) {
                textFile.setText(deployEdasModel.getArtifactPath());
            }
            if (deployEdasModel.getVersion() != null) {
                textVersion.setText(deployEdasModel.getVersion());
            }
            if (deployEdasModel.getDescription() != null) {
                textDesc.setText(deployEdasModel.getDescription());
            }
            if (deployEdasModel.getBatch() != null) {
                textBatch.setText(String.valueOf(deployEdasModel.getBatch()));
            }
            if (deployEdasModel.getBatchWaitTime() != null) {
                textBatchWaitTime.setText(String.valueOf(deployEdasModel.getBatchWaitTime()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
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
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(9, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setMinimumSize(new Dimension(700, 350));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("ECS Cluster");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel1.add(btnHowToCreate, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        rootPanel.add(spacer2, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        applicationPanel = new JPanel();
        applicationPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 20, 0, 100), -1, -1, false, false));
        rootPanel.add(applicationPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Region:");
        applicationPanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        comboRegion = new JComboBox();
        applicationPanel.add(comboRegion, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Namespace:");
        applicationPanel.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        comboNamespace = new JComboBox();
        applicationPanel.add(comboNamespace, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Application:");
        applicationPanel.add(label4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        comboApp = new JComboBox();
        applicationPanel.add(comboApp, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Group:");
        applicationPanel.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        comboAppGroup = new JComboBox();
        applicationPanel.add(comboAppGroup, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(10, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Build");
        panel2.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 5, new Insets(0, 20, 0, 0), -1, -1, false, false));
        rootPanel.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Deploy File:");
        panel3.add(label7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonMaven = new JRadioButton();
        buttonMaven.setText("Maven Build");
        panel3.add(buttonMaven, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonFile = new JRadioButton();
        buttonFile.setText("Upload File");
        panel3.add(buttonFile, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        labelMavenTips = new JLabel();
        labelMavenTips.setText("(maven build added in Before launch automatically)");
        panel3.add(labelMavenTips, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel3.add(spacer4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(10, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        labelChooseFile = new JLabel();
        labelChooseFile.setText("Choose File");
        panel4.add(labelChooseFile, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel4.add(spacer5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panelFile = new JPanel();
        panelFile.setLayout(new GridLayoutManager(1, 3, new Insets(0, 20, 0, 0), -1, -1, false, false));
        rootPanel.add(panelFile, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label8 = new JLabel();
        label8.setText("File:");
        panelFile.add(label8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonBrowser = new JButton();
        buttonBrowser.setText("Browse...");
        panelFile.add(buttonBrowser, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        textFile = new JTextField();
        panelFile.add(textFile, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 5));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel5, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel5.add(advancedLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer6 = new Spacer();
        panel5.add(spacer6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panelAdvanced = new JPanel();
        panelAdvanced.setLayout(new GridLayoutManager(4, 2, new Insets(0, 20, 0, 100), -1, -1, false, false));
        rootPanel.add(panelAdvanced, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label9 = new JLabel();
        label9.setText("Version:");
        panelAdvanced.add(label9, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panelAdvanced.add(textVersion, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label10 = new JLabel();
        label10.setText("Description:");
        panelAdvanced.add(label10, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panelAdvanced.add(textDesc, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label11 = new JLabel();
        label11.setText("Batch:");
        panelAdvanced.add(label11, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panelAdvanced.add(textBatch, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        panelAdvanced.add(textBatchWaitTime, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label12 = new JLabel();
        label12.setText("BatchWaitTime:");
        panelAdvanced.add(label12, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}

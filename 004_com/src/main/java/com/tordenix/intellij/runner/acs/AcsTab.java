package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.cloudnative.AcsService;
import com.tordenix.commons.cloudnative.K8sService;
import com.tordenix.commons.cloudnative.kubernetes.AliyunK8sService;
import com.tordenix.commons.cloudnative.model.Cluster;
import com.tordenix.commons.cloudnative.model.Container;
import com.tordenix.commons.cloudnative.model.Controller;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.ui.CreateControllerDialog;
import com.tordenix.intellij.ui.acs.ContainerTableModel;
import com.tordenix.intellij.ui.acs.ControllerTableModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.RowSelectableTable;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import io.kubernetes.client.util.KubeConfig;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

public class AcsTab implements AcrAcsEditorTab {
    private static Logger logger = LogManager.getLogger(AcsTab.class);
    private static final int TABLE_PAGE_SIZE = 5;
    private List<Controller> controllers = Collections.emptyList();
    private static final Cluster NO_CLUSTER = new Cluster();

    static {
        NO_CLUSTER.setName("\u96c6\u7fa4");
    }

    private static final K8sNamespace NO_NAMESPACE = new K8sNamespace("\u547d\u540d\u7a7a\u95f4");
    private int curControllerTablePage = 0;
    private final AcsDeployModel initModel;
    private JComboBox<Cluster> clusterComboBox;
    private JComboBox<K8sNamespace> k8sNamespaceComboBox;
    private JTextField controllerTextField;
    private JButton searchButton;
    private JTable controllerTable;
    private JButton controllerLastButton;
    private JButton controllerNextButton;
    private JTable containerTable;
    private JButton createControllerLink;
    private JRadioButton deploymentRadioButton;
    private JRadioButton statefulSetRadioButton;
    private JPanel panel;
    private JScrollPane controllerScrollPane;
    private JScrollPane containerScrollPane;
    private JComboBox<RegionModel> regionComboBox;
    private JRadioButton aliK8sRadioButton;
    private JRadioButton customK8sRadioButton;
    private JTextField k8sConfigTextField;
    private JButton browseButton;
    private JPanel k8sConfigPanel;
    private JPanel aliK8sPanel;

    private final List<JComponent> freezeComponentsWhenLoading;

    private AcsService acsService;
    private AliyunK8sService aliyunK8sService;
    private boolean alreadyReset = false;

    private ObjectProp<AcsDeployModel.ClusterType> curClusterType = new ObjectProp<>();
    private ObjectProp<RegionModel> curRegion = new ObjectProp<>();
    private ObjectProp<File> curK8sConfigFile = new ObjectProp<>();
    private ObjectProp<ControllerType> curControllerType = new ObjectProp<>();
    private ObjectProp<K8sNamespace> curK8sNamespace = new ObjectProp<>();
    private ObjectProp<List<K8sNamespace>> curK8sNamespaceList = new ObjectProp<>(new ArrayList<>());
    private ObjectProp<Controller> curController = new ObjectProp<>();
    private ObjectProp<Cluster> curAckCluster = new ObjectProp<>();

    public AcsTab(AcsDeployModel initModel) {
        $$$setupUI$$$();

        freezeComponentsWhenLoading = Arrays.asList(aliK8sRadioButton,
                customK8sRadioButton,
                deploymentRadioButton,
                containerTable,
                controllerTable,
                statefulSetRadioButton,
                regionComboBox,
                clusterComboBox,
                k8sNamespaceComboBox,
                searchButton,
                browseButton
        );
        AccountModel accountModel = AccountUtils.getDefaultAccount();
        if (accountModel != null) {
            String ak = accountModel.getAk();
            String sk = accountModel.getSecret();
            acsService = new AcsService(ak, sk);
            aliyunK8sService = new AliyunK8sService("cn-beijing", ak, sk);
        } else {
            aliK8sRadioButton.setEnabled(false);
            customK8sRadioButton.setSelected(true);
            logger.debug("aksk not configured, can't select ali k8s");
        }
        this.initModel = initModel;
    }

    private void addListeners() {
        createControllerLink.addActionListener(e -> {
            if (curK8sConfigFile.get() == null) {
                ExceptionUtils.showErrorMessage("ACK cluster not selected or k8s config file not selected");
                return;
            }
            String name;
            switch (curClusterType.get()) {
                case ALI:
                    name = curAckCluster.get().getName();
                    break;
                case CUSTOM:
                    try (FileReader fileReader = new FileReader(curK8sConfigFile.get())) {
                        KubeConfig config = KubeConfig.loadKubeConfig(fileReader);
                        name = config.getCurrentContext();
                        if (!config.getClusters().isEmpty()) {
                            Object o = config.getClusters().get(0);
                            if (o instanceof LinkedHashMap) {
                                LinkedHashMap<?, ?> map = (LinkedHashMap<?, ?>) o;
                                name = map.get("name").toString();
                            }
                        }
                    } catch (IOException ioException) {
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ioException));
                        return;
                    }
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            CreateControllerDialog createControllerDialog = new CreateControllerDialog(
                    ProjectUtil.guessCurrentProject(panel),
                    curK8sConfigFile.get(),
                    name,
                    curK8sNamespaceList.get()
            );
            createControllerDialog.showAndGet();
        });

        deploymentRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                curControllerType.set(ControllerType.DEPLOYMENT);
            }
        });
        statefulSetRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                curControllerType.set(ControllerType.STATEFULSET);
            }
        });

        clusterComboBox.addActionListener(e -> {
            Cluster cluster = ((CustomComboBox2<Cluster>) clusterComboBox).getNonDefaultSelected();
            curAckCluster.set(cluster);
        });

        curAckCluster.addListener(cluster -> {
            if (cluster == null) {
                curK8sConfigFile.set(null);
                return;
            }
            freezeComponentsWhenLoading.forEach(c -> c.setEnabled(false));
            ExecutionUtils.runInBackground(
                    null,
                    "",
                    false,
                    true,
                    "",
                    () -> {
                        try {
                            curK8sConfigFile.set(acsService.getK8sConfigFile(cluster.getClusterId()));
                        } catch (ConnectTimeoutException e1) {
                            ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                        } catch (Exception e1) {
                            curK8sConfigFile.set(null);
                            logger.debug(e1);
                            ExecutionUtils.invokeLater(() -> controllerTextField.setText(controllerTextField.getText()));
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e1));
                        }
                    }
            );
        });

        k8sNamespaceComboBox.addActionListener(e -> {
            K8sNamespace k8sNamespace = ((CustomComboBox2<K8sNamespace>) k8sNamespaceComboBox).getNonDefaultSelected();
            curK8sNamespace.set(k8sNamespace);
        });

        controllerTable.getSelectionModel().addListSelectionListener(e -> {
            int controllerTableIdx = controllerTable.getSelectedRow();
            List<Controller> controllers = ((ControllerTableModel) (controllerTable.getModel())).getModels();
            if (controllerTableIdx >= 0 && controllerTableIdx < controllers.size()) {
                curController.set(controllers.get(controllerTableIdx));
            } else {
                curController.set(null);
            }

        });

        controllerLastButton.addActionListener(e -> {
            if (!controllerLastButton.isEnabled()) {
                return;
            }

            // clear container table's selection and models before switching page
            containerTable.clearSelection();
            (((ContainerTableModel) containerTable.getModel())).setModels(Collections.emptyList());

            --curControllerTablePage;
            refreshControllerTable();
        });
        controllerNextButton.addActionListener(e -> {
            if (!controllerNextButton.isEnabled()) {
                return;
            }

            // clear container table's selection and models before switching page
            containerTable.clearSelection();
            (((ContainerTableModel) containerTable.getModel())).setModels(Collections.emptyList());

            ++curControllerTablePage;
            refreshControllerTable();
        });
        searchButton.addActionListener(e -> {
            // just callback
            curK8sConfigFile.set(curK8sConfigFile.get());
        });

        regionComboBox.addActionListener(e -> {
            curRegion.set((RegionModel) regionComboBox.getSelectedItem());
        });

        ((RowSelectableTable) containerTable).setMultiSelectEnabled();

        containerTable.getSelectionModel().addListSelectionListener(e -> {
            // set the controller text field's text again to refresh its display
            String original = controllerTextField.getText();
            controllerTextField.setText("    ");
            controllerTextField.setText(original);
        });

        browseButton.addActionListener(e -> {

            FileChooseUtils.chooseFile(
                    ProjectUtil.guessCurrentProject(panel),
                    "请选择 *.yml 文件")
                    .ifPresent(f -> {
                        curK8sConfigFile.set(new File(f));
                        k8sConfigTextField.setText(f);
                    });
        });

        aliK8sRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                curClusterType.set(AcsDeployModel.ClusterType.ALI);
            }
        });
        customK8sRadioButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                curClusterType.set(AcsDeployModel.ClusterType.CUSTOM);
            }
        });

        curClusterType.addListener(clusterType -> {
            aliK8sPanel.setVisible(clusterType == AcsDeployModel.ClusterType.ALI);
            k8sConfigPanel.setVisible(clusterType == AcsDeployModel.ClusterType.CUSTOM);
            switch (clusterType) {
                case ALI:
                    curRegion.set((RegionModel) regionComboBox.getSelectedItem());
                    break;
                case CUSTOM:
                    if (StringUtils.isBlank(k8sConfigTextField.getText())) {
                        curK8sConfigFile.set(null);
                    } else {
                        curK8sConfigFile.set(new File(k8sConfigTextField.getText()));
                    }
                    break;
                default:
            }
        });

        curK8sNamespaceList.addListener(namespaces -> {
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                k8sNamespaceComboBox.removeAllItems();
                namespaces.forEach(k8sNamespaceComboBox::addItem);

                // init with init model namespace name
                boolean selected = false;
                if (!StringUtils.isBlank(initModel.getK8sNamespace())) {
                    Optional<K8sNamespace> namespace = namespaces.stream()
                            .filter(n -> n.getName().equals(initModel.getK8sNamespace()))
                            .findAny();
                    if (namespace.isPresent()) {
                        k8sNamespaceComboBox.setSelectedItem(namespace.get());
                        selected = true;
                    }
                }

                if (!selected && namespaces.size() > 0) {
                    // select the first namespace after the title item
                    k8sNamespaceComboBox.setSelectedIndex(1);
                }
            });
        });

        curK8sConfigFile.addListener(file -> {
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                freezeComponentsWhenLoading.forEach(c -> c.setEnabled(false));
            });
            if (file == null) {
                resetNamespaceComboAndTwoTables();
                ExecutionUtils.invokeLaterIfNeeded(() -> {
                    freezeComponentsWhenLoading.forEach(c -> c.setEnabled(true));
                });
                return;
            }
            ExecutionUtils.runInBackground(null, "getting cluster namespaces", false, true, "", () -> {
                try {
                    switch (curClusterType.get()) {
                        case ALI:
                            Cluster cluster = curAckCluster.get();
                            if (cluster != null) {
                                curK8sNamespaceList.set(aliyunK8sService.getKubernetesNamespaces(cluster.getClusterId()));
                            }
                            break;
                        case CUSTOM:
                            K8sService k8sService = new K8sService(file);
                            curK8sNamespaceList.set(k8sService.getNamespaces());
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                } catch (Exception e) {
                    resetNamespaceComboAndTwoTables();
                    logger.debug("get namespaces error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    return;
                } finally {
                    ExecutionUtils.invokeLater(() -> freezeComponentsWhenLoading.forEach(c -> c.setEnabled(true)));
                }
            });
        });

        curRegion.addListener(region -> {
            ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                try {
                    curK8sConfigFile.set(null);
                    ExecutionUtils.invokeLater(() -> freezeComponentsWhenLoading.forEach(c -> c.setEnabled(false)));
                    RegionModel regionModel = (RegionModel) regionComboBox.getSelectedItem();
                    assert regionModel != null;
                    List<Cluster> clusters = acsService.getRunningK8sClusters(regionModel.getRegionId());
                    ExecutionUtils.invokeLater(() -> {
                        clusterComboBox.removeAllItems();
                        clusters.forEach(clusterComboBox::addItem);
                        // init
                        boolean selected = false;
                        if (!StringUtils.isBlank(initModel.getK8sClusterName())) {
                            Optional<Cluster> cluster = clusters.stream().filter(c -> c.getName().equals(initModel.getK8sClusterName())).findAny();
                            if (cluster.isPresent()) {
                                clusterComboBox.setSelectedItem(cluster.get());
                                selected = true;
                            }
                        }
                        if (!selected && clusters.size() > 0) {
                            // select the first cluster after the title item
                            clusterComboBox.setSelectedIndex(1);
                        }
                    });
                } catch (ConnectTimeoutException e1) {
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (Exception e) {
                    logger.debug(e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                } finally {
                    ExecutionUtils.invokeLater(() -> freezeComponentsWhenLoading.forEach(c -> c.setEnabled(true)));
                }
            });
        });

        curControllerType.addListener(controllerType ->
                namespaceOrControllerTypeChanged(curK8sNamespace.get(), controllerType)
        );
        curK8sNamespace.addListener(namespace ->
                namespaceOrControllerTypeChanged(namespace, curControllerType.get())
        );
        curController.addListener(controller -> {
            if (controller == null) {
                return;
            }
            List<Container> containers = controller.getContainers();
            ContainerTableModel tableModel = ((ContainerTableModel) containerTable.getModel());
            tableModel.setModels(containers);
            tableModel.fireTableDataChanged();

            if (initModel.getK8sContainerNames() != null && !initModel.getK8sContainerNames().isEmpty()) {
                List<String> copiedNames = new ArrayList<>(initModel.getK8sContainerNames());
                for (int i = 0; i < controller.getContainers().size(); ++i) {
                    if (copiedNames.contains(containers.get(i).getName())) {
                        containerTable.setRowSelectionInterval(i, i);
                    }
                }
            }
        });
    }

    private void resetNamespaceComboAndTwoTables() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            k8sNamespaceComboBox.removeAllItems();

            controllerTable.clearSelection();
            (((ControllerTableModel) controllerTable.getModel())).setModels(Collections.emptyList());
            ((ControllerTableModel) controllerTable.getModel()).fireTableDataChanged();

            containerTable.clearSelection();
            (((ContainerTableModel) containerTable.getModel())).setModels(Collections.emptyList());
            ((ContainerTableModel) containerTable.getModel()).fireTableDataChanged();
        });
    }

    @SuppressWarnings("unchecked")
    private void namespaceOrControllerTypeChanged(K8sNamespace namespace, ControllerType controllerType) {
        // clear both tables before loading the controllers
        controllerTable.clearSelection();
        ((ControllerTableModel) controllerTable.getModel()).setModels(Collections.emptyList());
        ((ControllerTableModel) controllerTable.getModel()).fireTableDataChanged();

        containerTable.clearSelection();
        (((ContainerTableModel) containerTable.getModel())).setModels(Collections.emptyList());
        ((ContainerTableModel) containerTable.getModel()).fireTableDataChanged();

        if (namespace == null || controllerType == null || curK8sConfigFile.get() == null) {
            return;
        }

        ExecutionUtils.invokeLaterIfNeeded(
                () -> freezeComponentsWhenLoading.forEach(c -> c.setEnabled(false))
        );

        ExecutionUtils.runInBackground(null, "refreshing deployments", false, true, "", () -> {
            try {
                K8sService k8sService = new K8sService(curK8sConfigFile.get());
                controllers = k8sService.getControllersByNamespaceAndTypeAndNameQuery(namespace.getName(), controllerType, controllerTextField.getText());
                curControllerTablePage = 0;

                // init from init model
                if (!StringUtils.isBlank(initModel.getK8sControllerName())) {
                    Controller target = controllers.stream()
                            .filter(d -> d.getName().equals(initModel.getK8sControllerName()))
                            .findFirst()
                            .orElse(null);
                    if (target != null) {
                        int targetIndex = controllers.indexOf(target);
                        curControllerTablePage = Math.floorDiv(targetIndex, TABLE_PAGE_SIZE);
                        int pageIndex = targetIndex % TABLE_PAGE_SIZE;
                        ExecutionUtils.invokeLater(() -> {
                            refreshControllerTable();
                            controllerTable.setRowSelectionInterval(pageIndex, pageIndex);
                        });
                        return;
                    }
                }

                ExecutionUtils.invokeLater(this::refreshControllerTable);
            } catch (Exception e) {
                ExecutionUtils.invokeLater(() -> controllerTextField.setText(controllerTextField.getText()));
                logger.debug("refresh deployments error", e);
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            } finally {
                ExecutionUtils.invokeLater(
                        () -> freezeComponentsWhenLoading.forEach(c -> c.setEnabled(true))
                );
            }
        });
    }

    private void refreshControllerTable() {
        controllerTable.clearSelection();

        ControllerTableModel tableModel = ((ControllerTableModel) controllerTable.getModel());
        tableModel.setModels(controllers.stream()
                .skip(TABLE_PAGE_SIZE * curControllerTablePage)
                .limit(TABLE_PAGE_SIZE)
                .collect(Collectors.toList()));
        int totalPageNum = (int) Math.ceil(controllers.size() / (double) TABLE_PAGE_SIZE);
        if (totalPageNum == 0) {
            totalPageNum = 1;
        }
        controllerLastButton.setEnabled(curControllerTablePage != 0);
        controllerNextButton.setEnabled(curControllerTablePage != totalPageNum - 1);
        tableModel.fireTableDataChanged();
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public String getTitle() {
        return "Container";
    }

    @Override
    public void validate() throws ConfigurationException {
        Cluster cluster = ((CustomComboBox2<Cluster>) clusterComboBox).getNonDefaultSelected();
        if (cluster == null && aliK8sRadioButton.isSelected()) {
            throw new ConfigurationException("K8s cluster is not selected");
        }
        if (customK8sRadioButton.isSelected() && StringUtils.isBlank(k8sConfigTextField.getText())) {
            throw new ConfigurationException("Kubeconfig file is not selected");
        }
        K8sNamespace k8sNamespace = ((CustomComboBox2<K8sNamespace>) k8sNamespaceComboBox).getNonDefaultSelected();
        if (k8sNamespace == null) {
            throw new ConfigurationException("K8s namespace is not selected");
        }
        if (controllerTable.getSelectedRow() < 0) {
            throw new ConfigurationException("K8s controller is not selected");
        }
        if (containerTable.getSelectedRows().length == 0) {
            throw new ConfigurationException("K8s container is not selected");
        }
    }

    @Override
    public void resetFrom(AcsDeployModel model) {
        if (alreadyReset) {
            return;
        }
        alreadyReset = true;

        // init controller type
        ControllerType type;
        if (model.getControllerType() != null) {
            type = model.getControllerType();
        } else {
            type = ControllerType.DEPLOYMENT;
        }
        curControllerType.set(type);
        switch (type) {
            case DEPLOYMENT:
                deploymentRadioButton.setSelected(true);
                break;
            case STATEFULSET:
                statefulSetRadioButton.setSelected(true);
                break;
            default:
        }

        AcsDeployModel.ClusterType clusterType;
        if (model.getClusterType() != null) {
            clusterType = model.getClusterType();
        } else {
            clusterType = AcsDeployModel.ClusterType.ALI;
        }
        curClusterType.set(clusterType);
        switch (clusterType) {
            case ALI:
                aliK8sRadioButton.setSelected(true);
                break;
            case CUSTOM:
                customK8sRadioButton.setSelected(true);
                k8sConfigTextField.setText(model.getConfigFilePath());
                break;
            default:
        }
        aliK8sPanel.setVisible(clusterType == AcsDeployModel.ClusterType.ALI);
        k8sConfigPanel.setVisible(clusterType == AcsDeployModel.ClusterType.CUSTOM);

        addListeners();

        switch (clusterType) {
            case ALI:
                String regionId = model.getRegionId();
                if (StringUtils.isBlank(regionId)) {
                    regionComboBox.setSelectedIndex(0);
                } else {
                    RegionModel m = RegionWrapper.getRegion(regionId, RegionWrapper.RegionType.ACS);
                    for (int i = 0; i < regionComboBox.getItemCount(); ++i) {
                        RegionModel region = regionComboBox.getItemAt(i);
                        if (region.getRegionId().equals(m.getRegionId())) {
                            regionComboBox.setSelectedIndex(i);
                        }
                    }
                }
                break;
            case CUSTOM:
                if (StringUtils.isNotBlank(k8sConfigTextField.getText())) {
                    curK8sConfigFile.set(new File(k8sConfigTextField.getText()));
                }
                break;
            default:
        }
    }

    @Override
    public void applyTo(AcsDeployModel model) {
        model.setControllerType(statefulSetRadioButton.isSelected() ? ControllerType.STATEFULSET : ControllerType.DEPLOYMENT);
        Cluster cluster = ((CustomComboBox2<Cluster>) clusterComboBox).getNonDefaultSelected();
        if (cluster != null) {
            model.setK8sClusterId(cluster.getClusterId());
            model.setK8sClusterName(cluster.getName());
        } else {
            model.setK8sClusterName(null);
            model.setK8sClusterId(null);
        }
        K8sNamespace k8sNamespace = ((CustomComboBox2<K8sNamespace>) k8sNamespaceComboBox).getNonDefaultSelected();
        if (k8sNamespace != null) {
            model.setK8sNamespace(k8sNamespace.getName());
        } else {
            model.setK8sNamespace(null);
        }

        int controllerTableIdx = controllerTable.getSelectedRow();
        List<Controller> controllers = ((ControllerTableModel) (controllerTable.getModel())).getModels();
        if (controllerTableIdx >= 0 && controllerTableIdx < controllers.size()) {
            Controller controller = controllers.get(controllerTableIdx);
            model.setK8sControllerName(controller.getName());
        } else {
            model.setK8sControllerName(null);
        }

        int[] indexes = containerTable.getSelectedRows();
        List<Container> containers = ((ContainerTableModel) containerTable.getModel()).getModels();
        List<String> selectedContainerNames = Arrays.stream(indexes)
                .mapToObj(containers::get)
                .map(Container::getName)
                .collect(Collectors.toList());
        model.setK8sContainerNames(selectedContainerNames);

        RegionModel regionModel = (RegionModel) regionComboBox.getSelectedItem();
        if (regionModel != null) {
            model.setRegionId(regionModel.getRegionId());
        }

        model.setClusterType(curClusterType.get());
        model.setConfigFilePath(k8sConfigTextField.getText());
    }

    private void createUIComponents() {
        controllerTextField = new PlaceholderTextField();
        ((PlaceholderTextField) controllerTextField).setPlaceholder("Type the name of deployment");
        controllerScrollPane = new JBScrollPane();
        controllerScrollPane.setPreferredSize(new Dimension(0, 150));
        controllerTable = new RowSelectableTable(new ControllerTableModel());
        controllerTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        controllerTable.getColumnModel().getColumn(1).setPreferredWidth(80);
        controllerTable.getColumnModel().getColumn(2).setPreferredWidth(3);
        containerScrollPane = new JBScrollPane();
        containerScrollPane.setPreferredSize(new Dimension(0, 150));
        containerTable = new RowSelectableTable(new ContainerTableModel());
        containerTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        containerTable.getColumnModel().getColumn(1).setPreferredWidth(3);
        createControllerLink = new JXHyperlink();
        createControllerLink.setText("Create a new Kubernetes controller");
        ((JXHyperlink) createControllerLink).setClickedColor(((JXHyperlink) createControllerLink).getUnclickedColor());

        clusterComboBox = new CustomComboBox2<>(Cluster::getName);
        ((CustomComboBox2<Cluster>) clusterComboBox).setTitleValue(NO_CLUSTER);
        k8sNamespaceComboBox = new CustomComboBox2<>(K8sNamespace::getName);
        ((CustomComboBox2<K8sNamespace>) k8sNamespaceComboBox).setTitleValue(NO_NAMESPACE);

        regionComboBox = new CustomComboBox<>(RegionModel::getRegionName, 130);
        RegionWrapper.getAllRegion(RegionWrapper.RegionType.ACS).forEach(regionComboBox::addItem);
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
        panel.setLayout(new GridLayoutManager(7, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(3, 4, new Insets(0, 0, 10, 0), -1, -1, false, false));
        panel.add(container1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer1 = new Spacer();
        container1.add(spacer1, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Controller Type");
        container1.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        deploymentRadioButton = new JRadioButton();
        deploymentRadioButton.setText("Deployment");
        container1.add(deploymentRadioButton, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statefulSetRadioButton = new JRadioButton();
        statefulSetRadioButton.setText("StatefulSet");
        container1.add(statefulSetRadioButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Kubernetes Type");
        container1.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        aliK8sRadioButton = new JRadioButton();
        aliK8sRadioButton.setSelected(false);
        aliK8sRadioButton.setText("Alibaba Cloud Kubernetes");
        container1.add(aliK8sRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        customK8sRadioButton = new JRadioButton();
        customK8sRadioButton.setText("Custom Kubernetes");
        container1.add(customK8sRadioButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText(" ");
        container1.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        panel.add(container2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        createControllerLink.setText("Create a Kubernetes deployment");
        container2.add(createControllerLink, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Controller");
        container2.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel container3 = new JPanel();
        container3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(container3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel container4 = new JPanel();
        container4.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container3.add(container4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        controllerScrollPane.setViewportView(controllerTable);
        container4.add(controllerScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 100), null, null));
        final JPanel container5 = new JPanel();
        container5.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container4.add(container5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        container5.add(k8sNamespaceComboBox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        container5.add(controllerTextField, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        container5.add(searchButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        aliK8sPanel = new JPanel();
        aliK8sPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container5.add(aliK8sPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        aliK8sPanel.add(clusterComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        aliK8sPanel.add(regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel container6 = new JPanel();
        container6.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        container3.add(container6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        controllerLastButton = new JButton();
        controllerLastButton.setBorderPainted(false);
        controllerLastButton.setHorizontalAlignment(0);
        controllerLastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        controllerLastButton.setInheritsPopupMenu(false);
        controllerLastButton.setPreferredSize(new Dimension(30, 30));
        controllerLastButton.setText("");
        container6.add(controllerLastButton);
        controllerNextButton = new JButton();
        controllerNextButton.setBorderPainted(false);
        controllerNextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        controllerNextButton.setLabel("");
        controllerNextButton.setPreferredSize(new Dimension(30, 30));
        controllerNextButton.setText("");
        container6.add(controllerNextButton);
        final JLabel label5 = new JLabel();
        label5.setText("Container");
        panel.add(label5, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel container7 = new JPanel();
        container7.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(container7, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        containerScrollPane.setViewportView(containerTable);
        container7.add(containerScrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 100), null, null));
        final Spacer spacer2 = new Spacer();
        panel.add(spacer2, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        k8sConfigPanel = new JPanel();
        k8sConfigPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(k8sConfigPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Kubeconfig");
        k8sConfigPanel.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        k8sConfigTextField = new JTextField();
        k8sConfigTextField.setEditable(false);
        k8sConfigPanel.add(k8sConfigTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse");
        k8sConfigPanel.add(browseButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(deploymentRadioButton);
        buttonGroup.add(statefulSetRadioButton);
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(aliK8sRadioButton);
        buttonGroup1.add(customK8sRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}

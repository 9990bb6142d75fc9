package com.tordenix.intellij.runner.acs;

import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.acs.Cluster;
import com.tordenix.intellij.model.acs.Container;
import com.tordenix.intellij.model.acs.Controller;
import com.tordenix.intellij.model.acs.ControllerType;
import com.tordenix.intellij.model.acs.K8sNamespace;
import com.tordenix.intellij.service.acs.AcsService;
import com.tordenix.intellij.service.acs.K8sService;
import com.tordenix.intellij.ui.acs.ContainerTableModel;
import com.tordenix.intellij.ui.acs.ControllerTableModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.ui.component.RowSelectableTable;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

    private List<Controller> controllers;
    private static final Cluster NO_CLUSTER = new Cluster();
    private static final K8sNamespace NO_NAMESPACE;

    static {
        NO_CLUSTER.setName("No clusters  ");
        NO_NAMESPACE = new K8sNamespace("No namespaces");
    }

    private static final String NO_AKSK_MESSAGE = "Access Key or Access Secret is not configured";
    private AcsService acsService;
    private K8sService k8sService;

    private int curControllerTablePage;
    private final AcsDeployModel initModel;

    public AcsTab(final AcsDeployModel initModel) {
        $$$setupUI$$$();
        controllers = Collections.emptyList();
        curControllerTablePage = 0;
        this.initModel = initModel;
        acsService = ServiceManager.getService(AcsService.class);
        k8sService = ServiceManager.getService(K8sService.class);

        this.deploymentRadioButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        this.statefulSetRadioButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        this.clusterComboBox.addActionListener((e) -> k8sClusterSelected());
        this.k8sNamespaceComboBox.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        this.controllerTable.getSelectionModel().addListSelectionListener((e) -> controllerTableSelected());
        this.controllerLastButton.addActionListener((e) -> {
            if (!this.controllerLastButton.isEnabled()) {
                return;
            }

            containerTable.clearSelection();
            ((ContainerTableModel) this.containerTable.getModel()).setModels(Collections.emptyList());
            this.curControllerTablePage--;
            refreshControllerTable();
        });
        this.controllerNextButton.addActionListener((e) -> {
            if (!this.controllerNextButton.isEnabled()) {
                return;
            }

            containerTable.clearSelection();
            ((ContainerTableModel) this.containerTable.getModel()).setModels(Collections.emptyList());
            this.curControllerTablePage++;
            refreshControllerTable();
        });
        this.controllerButton.addActionListener(e -> controllerTypeOrK8sNamespaceOrQuerySelected());
        this.clusterComboBox.setPrototypeDisplayValue(NO_CLUSTER);
        this.k8sNamespaceComboBox.setPrototypeDisplayValue(NO_NAMESPACE);

        ((RowSelectableTable) this.containerTable).setMultiSelectEnabled();
        this.containerTable.getSelectionModel().addListSelectionListener((e) -> {
            String original = controllerTextField.getText();
            controllerTextField.setText("    ");
            controllerTextField.setText(original);
        });
    }

    private void controllerTableSelected() {
        int controllerTableIdx = this.controllerTable.getSelectedRow();
        List<Controller> controllers = ((ControllerTableModel) this.controllerTable.getModel()).getModels();
        if (controllerTableIdx < 0 || controllerTableIdx >= controllers.size()) {
            return;
        }

        Controller controller = controllers.get(controllerTableIdx);
        List<Container> containers = controller.getContainers();
        ContainerTableModel tableModel = (ContainerTableModel) this.containerTable.getModel();
        tableModel.setModels(containers);
        tableModel.fireTableDataChanged();

        if (this.initModel.getK8sContainerNames() != null && !this.initModel.getK8sContainerNames().isEmpty()) {
            List<String> copiedNames = new ArrayList<>(this.initModel.getK8sContainerNames());
            for (int i = 0; i < controller.getContainers().size(); i++) {
                if (copiedNames.contains(containers.get(i).getName())) {
                    containerTable.setRowSelectionInterval(i, i);
                }
            }
        }
    }

    private void k8sClusterSelected() {
        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || NO_CLUSTER.equals(cluster)) {
            return;
        }
        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
            try {
                List<K8sNamespace> k8sNamespaces = k8sService.getNamespaces(cluster);
                ExecutionUtils.invokeLater(() -> {
                    if (k8sNamespaces.isEmpty()) {
                        k8sNamespaces.add(NO_NAMESPACE);
                    }
                    updateItems(k8sNamespaceComboBox, k8sNamespaces);
                    if (!StringUtils.isBlank(this.initModel.getK8sNamespace())) {
                        k8sNamespaces.stream()
                                .filter(n -> n.getName().equals(this.initModel.getK8sNamespace()))
                                .findAny()
                                .ifPresent(n -> k8sNamespaceComboBox.setSelectedItem(n));
                    } else {
                        k8sNamespaceComboBox.setSelectedIndex(0);
                    }
                });
            } catch (Exception e) {
                logger.debug(e);
                ExecutionUtils.invokeLater(() -> controllerTextField.setText(controllerTextField.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            }
        });
    }

    private void controllerTypeOrK8sNamespaceOrQuerySelected() {
        this.containerTable.clearSelection();
        ((ContainerTableModel) this.containerTable.getModel()).setModels(Collections.emptyList());
        ((ContainerTableModel) this.containerTable.getModel()).fireTableDataChanged();
        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || NO_NAMESPACE.equals(k8sNamespace)) {
            return;
        }

        ControllerType type = this.statefulSetRadioButton.isSelected() ?
                ControllerType.STATEFULSET : ControllerType.DEPLOYMENT;
        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
            try {
                controllers = k8sService.getControllersByNamespaceAndTypeAndNameQuery(
                        k8sNamespace.getName(),
                        type,
                        controllerTextField.getText());
                curControllerTablePage = 0;
                if (!StringUtils.isBlank(this.initModel.getK8sControllerName())) {
                    Controller target = controllers.stream()
                            .filter(d -> d.getName().equals(this.initModel.getK8sControllerName()))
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
                logger.debug(e);
                ExecutionUtils.invokeLater(() -> controllerTextField.setText(controllerTextField.getText()));
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            }

        });
    }

    private void refreshControllerTable() {
        this.controllerTable.clearSelection();
        ControllerTableModel tableModel = (ControllerTableModel) this.controllerTable.getModel();
        tableModel.setModels(controllers.stream()
                .skip(TABLE_PAGE_SIZE * curControllerTablePage)
                .limit(TABLE_PAGE_SIZE)
                .collect(Collectors.toList()));

        int totalPageNum = (int) Math.ceil(controllers.size() / (double) TABLE_PAGE_SIZE);
        if (curControllerTablePage == 0) {
            this.controllerLastButton.setEnabled(false);
        } else {
            this.controllerLastButton.setEnabled(true);
        }

        if (curControllerTablePage >= totalPageNum - 1) {
            this.controllerNextButton.setEnabled(false);
        } else {
            this.controllerNextButton.setEnabled(true);
        }

        tableModel.fireTableDataChanged();
    }

    @Override
    public JPanel getPanel() {
        return this.panel;
    }

    @Override
    public String getTitle() {
        return "Container";
    }

    @Override
    public void validate() throws ConfigurationException {
        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || cluster.equals(NO_CLUSTER)) {
            throw new ConfigurationException("K8s cluster is not selected");
        }

        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || k8sNamespace.equals(NO_NAMESPACE)) {
            throw new ConfigurationException("K8s namespace is not selected");
        }

        if (this.controllerTable.getSelectedRow() < 0) {
            throw new ConfigurationException("K8s controller is not selected");
        }

        if (this.containerTable.getSelectedRows().length == 0) {
            throw new ConfigurationException("K8s container is not selected");
        }
    }

    @Override
    public void resetFrom(final AcsDeployModel model) {
        ControllerType type;
        if (model.getControllerType() != null) {
            type = model.getControllerType();
        } else {
            type = ControllerType.DEPLOYMENT;
        }
        switch (type) {
            case DEPLOYMENT:
                this.deploymentRadioButton.setSelected(true);
                break;
            case STATEFULSET:
                this.statefulSetRadioButton.setSelected(true);
                break;
            default:
                break;
        }

        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
            try {
                List<Cluster> clusters = acsService.getRunningK8sClusters();
                ExecutionUtils.invokeLater(() -> {
                    if (clusters.isEmpty()) {
                        clusters.add(NO_CLUSTER);
                    }
                    updateItems(clusterComboBox, clusters);
                    if (!StringUtils.isBlank(model.getK8sClusterName())) {
                        Optional<Cluster> cluster = clusters.stream()
                                .filter(cluster1 -> cluster1.getName().equals(model.getK8sClusterName()))
                                .findAny();
                        if (cluster.isPresent()) {
                            this.clusterComboBox.setSelectedItem(cluster.get());
                        } else {
                            this.clusterComboBox.setSelectedIndex(0);
                        }
                    } else {
                        this.clusterComboBox.setSelectedIndex(0);
                    }
                });
            } catch (Exception e) {
                logger.debug(e);
            }
        });
    }

    @Override
    public void applyTo(final AcsDeployModel model) {
        model.setControllerType(this.statefulSetRadioButton.isSelected() ?
                ControllerType.STATEFULSET : ControllerType.DEPLOYMENT);

        Cluster cluster = (Cluster) clusterComboBox.getSelectedItem();
        if (cluster == null || cluster.equals(NO_CLUSTER)) {
            model.setK8sClusterName(null);
            model.setK8sClusterId(null);
        } else {
            model.setK8sClusterId(cluster.getClusterId());
            model.setK8sClusterName(cluster.getName());
        }


        K8sNamespace k8sNamespace = (K8sNamespace) k8sNamespaceComboBox.getSelectedItem();
        if (k8sNamespace == null || k8sNamespace.equals(NO_NAMESPACE)) {
            model.setK8sNamespace(null);
        } else {
            model.setK8sNamespace(k8sNamespace.getName());
        }

        int controllerTableIdx = this.controllerTable.getSelectedRow();
        List<Controller> controllers = ((ControllerTableModel) this.controllerTable.getModel()).getModels();
        if (controllerTableIdx < 0 || controllerTableIdx >= controllers.size()) {
            model.setK8sControllerName(null);
        } else {
            Controller controller = controllers.get(controllerTableIdx);
            model.setK8sControllerName(controller.getName());
        }

        int[] indexes = this.containerTable.getSelectedRows();
        List<Container> containers = ((ContainerTableModel) this.containerTable.getModel()).getModels();
        List<String> selectedContainerNames = Arrays.stream(indexes)
                .mapToObj(containers::get)
                .map(Container::getName)
                .collect(Collectors.toList());
        model.setK8sContainerNames(selectedContainerNames);
    }


    private JPanel panel;
    private JComboBox<Cluster> clusterComboBox;
    private JComboBox<K8sNamespace> k8sNamespaceComboBox;

    private JTextField controllerTextField;
    private JButton controllerButton;
    private JScrollPane controllerScrollPane;
    private JTable controllerTable;
    private JButton controllerLastButton;
    private JButton controllerNextButton;

    private JScrollPane containerScrollPane;
    private JTable containerTable;

    private JButton howToK8sLink;
    private JRadioButton deploymentRadioButton;
    private JRadioButton statefulSetRadioButton;

    private void createUIComponents() {
        this.controllerTextField = new PlaceholderTextField();
        ((PlaceholderTextField) this.controllerTextField).setPlaceholder("Type the name of deployment");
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

        howToK8sLink = new JXHyperlink();
        ((JXHyperlink) this.howToK8sLink).setText("Create a new Kubernetes deployment");
        ((JXHyperlink) this.howToK8sLink).setURI(URI.create("http://cs.console.aliyun.com"));

        this.clusterComboBox = new CustomComboBox<>(Cluster::getName, 110);
        this.k8sNamespaceComboBox = new CustomComboBox<>(K8sNamespace::getName, 110);
    }

    private void updateItems(final JComponent component, final List<?> list) {
        if (component instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) component;
            ActionListener[] listeners = comboBox.getActionListeners();
            Arrays.stream(listeners).forEach(comboBox::removeActionListener);
            comboBox.removeAllItems();
            list.forEach(comboBox::addItem);
            Arrays.stream(listeners).forEach(comboBox::addActionListener);
        } else {
            throw new IllegalArgumentException("wrong component type");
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
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 10, 0), -1, -1, false, false));
        panel.add(
            panel1,
            new GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        final JLabel label1 = new JLabel();
        label1.setText("Controller Type");
        panel1.add(
            label1,
            new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        final Spacer spacer1 = new Spacer();
        panel1.add(
            spacer1,
            new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null)
        );
        deploymentRadioButton = new JRadioButton();
        deploymentRadioButton.setText("Deployment");
        panel1.add(
            deploymentRadioButton,
            new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        statefulSetRadioButton = new JRadioButton();
        statefulSetRadioButton.setText("StatefulSet");
        panel1.add(
            statefulSetRadioButton,
            new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        panel.add(
            panel2,
            new GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        howToK8sLink.setText("Create a Kubernetes deployment");
        panel2.add(
            howToK8sLink,
            new GridConstraints(
                0,
                1,
                1,
                1,
                GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED,
                null,
                null,
                null
            )
        );
        final JLabel label2 = new JLabel();
        label2.setText("Controller");
        panel2.add(
            label2,
            new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(
            panel3,
            new GridConstraints(
                2,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(2, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(
            panel4,
            new GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        final JLabel label3 = new JLabel();
        label3.setText("Cluster");
        panel4.add(
            label3,
            new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        panel4.add(
            clusterComboBox,
            new GridConstraints(
                0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null
            )
        );
        final JLabel label4 = new JLabel();
        label4.setText("Namespace");
        panel4.add(
            label4,
            new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        panel4.add(
            k8sNamespaceComboBox,
            new GridConstraints(
                0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null
            )
        );
        panel4.add(
            controllerTextField,
            new GridConstraints(
                0,
                4,
                1,
                1,
                GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED,
                null,
                new Dimension(150, -1),
                null
            )
        );
        controllerButton = new JButton();
        controllerButton.setText("Search");
        panel4.add(
            controllerButton,
            new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        panel4.add(
            controllerScrollPane,
            new GridConstraints(
                1,
                0,
                1,
                6,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                new Dimension(-1, 100),
                null,
                null
            )
        );
        controllerScrollPane.setViewportView(controllerTable);
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel3.add(
            panel5,
            new GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        controllerLastButton = new JButton();
        controllerLastButton.setBorderPainted(false);
        controllerLastButton.setHorizontalAlignment(0);
        controllerLastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        controllerLastButton.setInheritsPopupMenu(false);
        controllerLastButton.setPreferredSize(new Dimension(30, 30));
        controllerLastButton.setText("");
        panel5.add(controllerLastButton);
        controllerNextButton = new JButton();
        controllerNextButton.setBorderPainted(false);
        controllerNextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        controllerNextButton.setLabel("");
        controllerNextButton.setPreferredSize(new Dimension(30, 30));
        controllerNextButton.setText("");
        panel5.add(controllerNextButton);
        final JLabel label5 = new JLabel();
        label5.setText("Container");
        panel.add(
            label5,
            new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null)
        );
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(
            panel6,
            new GridConstraints(
                4,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        );
        panel6.add(
            containerScrollPane,
            new GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                new Dimension(-1, 100),
                null,
                null
            )
        );
        containerScrollPane.setViewportView(containerTable);
        final Spacer spacer2 = new Spacer();
        panel.add(
            spacer2,
            new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null)
        );
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(deploymentRadioButton);
        buttonGroup.add(statefulSetRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

package com.tordenix.intellij.ui.component.selectable;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.commons.util.observable.CheckBoxProperty;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

public class MultiSelectEcsDialog extends DialogWrapper {

    private static final int PAGE_SIZE = 5;
    private int curPage = 0;

    private Map<Pair<AccountModel, RegionModel>, List<CheckBoxProperty<EcsInstance>>> allPropMap;
    private ObjectProp<AccountModel> selectedAccount;
    private ObjectProp<RegionModel> selectedRegion;

    private JPanel panel;
    private JTable machineTable;

    private JButton nextButton;
    private JButton prevButton;
    private JComboBox<RegionModel> regionComboBox;
    private JTextField ipTextField;
    private JButton searchButton;
    private JComboBox<AccountModel> accountComboBox;

    public MultiSelectEcsDialog(Project project) {
        this(project, null, null);
    }

    public MultiSelectEcsDialog(Project project, AccountModel accountModel, String regionId) {
        super(project);
        allPropMap = new HashMap<>();
        selectedAccount = new ObjectProp<>();
        selectedRegion = new ObjectProp<>();
        setTitle("Select Ecs");
        setOKButtonText("Select");
        addListeners();
        IntStream.range(0, accountComboBox.getItemCount())
            .mapToObj(accountComboBox::getItemAt)
            .filter(account -> account.equals(accountModel))
            .findFirst()
            .ifPresent(accountComboBox::setSelectedItem);
        IntStream.range(0, regionComboBox.getItemCount())
            .mapToObj(regionComboBox::getItemAt)
            .filter(region -> region.getRegionId().equals(regionId))
            .findFirst()
            .ifPresent(regionComboBox::setSelectedItem);
        accountOrRegionOrSearchClicked();
        init();
    }

    private void addListeners() {
        selectedAccount.set((AccountModel) accountComboBox.getSelectedItem());
        selectedRegion.set((RegionModel) regionComboBox.getSelectedItem());
        accountComboBox.addActionListener(e -> {
            selectedAccount.set((AccountModel) accountComboBox.getSelectedItem());
        });
        regionComboBox.addActionListener(e -> {
            selectedRegion.set((RegionModel) regionComboBox.getSelectedItem());
        });
        selectedAccount.addListener(account -> {
            accountOrRegionOrSearchClicked();
        });
        selectedRegion.addListener(region -> {
            accountOrRegionOrSearchClicked();
        });
        searchButton.addActionListener(e -> {
            accountOrRegionOrSearchClicked();
        });
        prevButton.addActionListener(e -> {
            curPage--;
            refreshTable();
        });
        nextButton.addActionListener(e -> {
            curPage++;
            refreshTable();
        });
        // clicking a row toggles its checkbox instead of keeping a table selection
        machineTable.getSelectionModel().addListSelectionListener(l -> {
            if (!l.getValueIsAdjusting()) {
                int row = machineTable.getSelectedRow();
                if (row >= 0) {
                    CheckBoxProperty<EcsInstance> prop = (CheckBoxProperty<EcsInstance>)
                        ((CustomCellTable)machineTable).getData().get(row);
                    prop.toggle();
                    machineTable.repaint();
                    machineTable.clearSelection();
                }
            }
        });
    }

    public List<Pair<AccountModel, EcsInstance>> getSelectedEcsInstances() {
        List<Pair<AccountModel, EcsInstance>> list = new ArrayList<>();
        allPropMap.forEach((accountAndRegion, props)-> {
            props
                .stream()
                .filter(CheckBoxProperty::isSelected)
                .map(prop -> new ImmutablePair<>(accountAndRegion.getLeft(), prop.getModel()))
                .forEach(list::add);
        });
        return list;
    }

    private void accountOrRegionOrSearchClicked() {
        AccountModel accountModel = selectedAccount.get();
        if (accountModel == null) {
            ExceptionUtils.showErrorMessage("account not selected, "
                + "please configure your account in settings-alibaba-account");
            return;
        }
        RegionModel regionModel = selectedRegion.get();
        if (regionModel == null) {
            ExceptionUtils.showErrorMessage("region not selected, please select region");
            return;
        }
        ExecutionUtils.runInBackground(
            ProjectUtil.guessCurrentProject(prevButton),
            "",
            false,
            true,
            "",
            () -> {
                List<CheckBoxProperty<EcsInstance>> ecsProps = allPropMap.get(
                    new ImmutablePair<>(accountModel, regionModel));
                if (ecsProps == null) {
                    try {
                        EcsService ecsService = new EcsService();
                        List<EcsInstance> ecsInstances = ecsService.getAllEcsInstance(
                            regionModel.getRegionId(), accountModel.getAk(), accountModel.getSecret(), null);
                        ecsProps = ecsInstances.stream().map(CheckBoxProperty::new).collect(Collectors.toList());
                        allPropMap.put(new ImmutablePair<>(accountModel, regionModel), ecsProps);
                    } catch (Exception e) {
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
                ExecutionUtils.invokeLater(() -> {
                    curPage = 0;
                    refreshTable();
                });
            }
        );
    }

    private void refreshTable() {
        AccountModel accountModel = selectedAccount.get();
        if (accountModel == null) {
            return;
        }
        RegionModel regionModel = selectedRegion.get();
        if (regionModel == null) {
            return;
        }
        List<CheckBoxProperty<EcsInstance>> ecsInstances = allPropMap.get(
            new ImmutablePair<>(accountModel, regionModel));
        if (ecsInstances == null) {
            return;
        }
        // search in ips, instance-name and instance-id
        String searchText = ipTextField.getText();
        if (StringUtils.isNoneBlank(searchText)) {
            ecsInstances = ecsInstances.stream().filter(prop -> {
                EcsInstance ecs = prop.getModel();
                boolean inPublicIp = false;
                if (!StringUtils.isBlank(ecs.getPublicIps())) {
                    inPublicIp = ecs.getPublicIps().contains(searchText);
                }
                return ecs.getPrivateIps().contains(searchText)
                    || inPublicIp
                    || ecs.getInstanceName().contains(searchText)
                    || ecs.getInstanceId().contains(searchText);
            }).collect(Collectors.toList());
        }

        int totalPageNum = (int) Math.ceil(ecsInstances.size() / (double) PAGE_SIZE);
        if (curPage > totalPageNum - 1) {
            curPage = totalPageNum - 1;
        }
        if (curPage < 0) {
            curPage = 0;
        }
        ((CustomCellTable)machineTable).setData(ecsInstances.stream()
            .skip(PAGE_SIZE * curPage)
            .limit(PAGE_SIZE)
            .collect(Collectors.toList()));
        prevButton.setEnabled(curPage != 0);
        nextButton.setEnabled(curPage < totalPageNum - 1);
        ((CustomCellTable)machineTable).dataUpdated();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    private void createUIComponents() {
        ipTextField = new PlaceholderTextField();
        ((PlaceholderTextField) ipTextField).setPlaceholder("search ip, instance name/id");
        accountComboBox = new CustomComboBox2<>(AccountModel::getProfileName);
        AccountUtils.getAllAccounts().forEach(accountComboBox::addItem);
        regionComboBox = new CustomComboBox2<>(RegionModel::getRegionName);
        RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS).forEach(regionComboBox::addItem);
        // only vpc instances can be selected
        machineTable = new CustomCellTable<>(
            Collections.emptyList(),
            Arrays.asList("", "Instance Id/Name", "IP"),
            prop -> {
                SelectableJBCheckBox selectableJBCheckBox = new SelectableJBCheckBox("", prop.isSelected()){
                    @Override
                    public void setUnSelected() {
                        return;
                    }

                    @Override
                    public void setSelected() {
                        return;
                    }

                    @Override
                    protected void processMouseEvent(MouseEvent e) {
                        if (prop.getModel().getNetType().equals("vpc")) {
                            super.processMouseEvent(e);
                        }
                    }
                };
                selectableJBCheckBox.doubleBind(prop);
                return selectableJBCheckBox;
            },
            prop -> new SelectableLabel(
                prop.getModel().getInstanceId() + " / " + prop.getModel().getInstanceName()) {
                {
                    addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            if (prop.getModel().getNetType().equals("vpc")) {
                                prop.toggle();
                            }
                        }
                    });
                }

                @Override
                public void setUnSelected() {
                    return;
                }

                @Override
                public void setSelected() {
                    return;
                }
            },
            prop -> new EcsIpAndButtonPanel(prop.getModel()) {
                {
                    addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            if (prop.getModel().getNetType().equals("vpc")) {
                                prop.toggle();
                            }
                        }
                    });
                }

                @Override
                public void setUnSelected() {
                    return;
                }

                @Override
                public void setSelected() {
                    return;
                }
            }
        );

        TableColumn last = machineTable.getColumnModel().getColumn(0);
        last.setPreferredWidth(30);
        last.setMinWidth(30);
        last.setMaxWidth(30);
        ((CustomCellTable) machineTable).setSelectTester((Predicate<CheckBoxProperty>) prop -> "vpc".equals(((EcsInstance) prop.getModel()).getNetType()));
        machineTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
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
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panel2.add(regionComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        ipTextField.setText("");
        panel2.add(ipTextField, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        searchButton = new JButton();
        searchButton.setText("Search");
        panel2.add(searchButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel2.add(accountComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(600, 150), null, null, 0, false));
        scrollPane1.setViewportView(machineTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        prevButton = new JButton();
        prevButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        prevButton.setPreferredSize(new Dimension(30, 30));
        prevButton.setText("");
        panel3.add(prevButton);
        nextButton = new JButton();
        nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        nextButton.setPreferredSize(new Dimension(30, 30));
        nextButton.setText("");
        panel3.add(nextButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

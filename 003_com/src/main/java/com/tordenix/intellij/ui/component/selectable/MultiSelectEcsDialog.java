/*
 * Shows a dialog for picking cloud ECS instances by checking rows in a paged table, across any mix
 * of accounts, regions and resource groups. Combo box choices are copied into observable
 * properties whose listeners drive loading: an account or region change rebuilds the
 * resource-group list in a background worker, which then loads instances, while a group change or
 * Search loads instances straight away. Loaded instances are cached per account and region-group
 * key as checkbox properties, so checks survive paging, filtering and switching back. The
 * constructor must build the components before applying defaults, then attach listeners, then
 * start the first load.
 */
package com.tordenix.intellij.ui.component.selectable;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.resource.ResourceGroup;
import com.tordenix.commons.resource.ResourceService;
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
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MultiSelectEcsDialog extends DialogWrapper {
    private static Logger logger = LogManager.getLogger(MultiSelectEcsDialog.class);

    /**
     * Rows per table page; curPage is zero-based and is clamped into range by refreshTable, so the
     * prev/next handlers can move it freely.
     */
    private static final int PAGE_SIZE = 5;
    private int curPage = 0;

    /**
     * Cache of loaded instances keyed by account plus the string from getRegionAndResourceId; each
     * entry holds the checkbox state that getSelectedEcsInstances reads, so an entry is filled
     * once and never reloaded.
     */
    private Map<Pair<AccountModel, String>, List<CheckBoxProperty<EcsInstance>>> allPropMap = new HashMap<>();
    /**
     * These three properties mirror the combo boxes; the listeners attached to them in
     * addListeners start the loads.
     */
    private ObjectProp<AccountModel> selectedAccount = new ObjectProp<>();
    private ObjectProp<RegionModel> selectedRegion = new ObjectProp<>();
    private ObjectProp<ResourceGroup> selectedResource = new ObjectProp<>();

    private JPanel panel;
    private JTable machineTable;
    private JButton nextButton;
    private JButton prevButton;
    private JComboBox<RegionModel> regionComboBox;
    private JTextField ipTextField;
    private JButton searchButton;
    private JComboBox<AccountModel> accountComboBox;
    private JComboBox<ResourceGroup> resourceComboBox;

    private ResourceService resourceService;
    /**
     * True while resource groups are being rebuilt; accountOrRegionOrSearchClicked returns at once
     * while it is set, so the item events fired by clearing and refilling the resource combo do
     * not each start an instance load.
     */
    private Boolean loading;

    /**
     * Serializes the resource combo rebuild when two loadResource workers overlap, so their items
     * are not interleaved.
     */
    private Object lock = new Object();

    /**
     * 构造函数创建实例
     *
     * @param project
     */
    public MultiSelectEcsDialog(Project project) {
        // Null defaults match no account or region, so the first entry of each combo stays
        // selected.
        this(project, null, null);
    }

    /**
     * 可传入初始值
     *
     * @param project         项目
     * @param defaultAccount  默认账号
     * @param defaultRegionId 默认地域
     */
    public MultiSelectEcsDialog(Project project, AccountModel defaultAccount,
                                String defaultRegionId) {
        super(project);
        // Must run before the default lookups below, because it creates the combo boxes and fills
        // them with accounts and regions.
        $$$setupUI$$$();
        setTitle("Select Ecs");
        setOKButtonText("Select");
        resourceService = new ResourceService();
        loading = false;

        // Selects the account equal to defaultAccount; with no match the combo keeps its current
        // first item.
        IntStream.range(0, accountComboBox.getItemCount())
                .mapToObj(accountComboBox::getItemAt)
                .filter(account -> account.equals(defaultAccount))
                .findFirst()
                .ifPresent(accountComboBox::setSelectedItem);

        // Matches regions by id string rather than by object.
        IntStream.range(0, regionComboBox.getItemCount())
                .mapToObj(regionComboBox::getItemAt)
                .filter(region -> region.getRegionId().equals(defaultRegionId))
                .findFirst()
                .ifPresent(regionComboBox::setSelectedItem);

        // Listeners are attached after the defaults are applied, so they start from the selected
        // account and region; the resource groups, then the instances, are loaded once here.
        addListeners();
        loadResource();
        // DialogWrapper's init builds the dialog frame and takes its content from
        // createCenterPanel.
        init();

    }

    private void addListeners() {
        // Seeding the properties before any listener is added fires no load; loadResource in the
        // constructor then reads these values.
        selectedAccount.set((AccountModel) accountComboBox.getSelectedItem());
        selectedRegion.set((RegionModel) regionComboBox.getSelectedItem());
        selectedResource.set((ResourceGroup) resourceComboBox.getSelectedItem());
        accountComboBox.addActionListener(e -> {
            selectedAccount.set((AccountModel) accountComboBox.getSelectedItem());
        });
        regionComboBox.addActionListener(e -> {
            selectedRegion.set((RegionModel) regionComboBox.getSelectedItem());
        });
        // Only SELECTED events are handled; a combo change also fires a DESELECTED event for the
        // old item, which would otherwise cause a second load.
        resourceComboBox.addItemListener(e -> {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                selectedResource.set((ResourceGroup) resourceComboBox.getSelectedItem());
            }
        });

        // Account and region changes invalidate the group list, so they reload groups; the
        // instance load follows from loadResource's finally block.
        selectedAccount.addListener(account -> {
            loadResource();
        });
        selectedRegion.addListener(region -> {
            loadResource();
        });
        selectedResource.addListener(resource -> {
            accountOrRegionOrSearchClicked();
        });
        searchButton.addActionListener(e -> accountOrRegionOrSearchClicked());
        // No bounds check here: refreshTable clamps curPage, and the buttons are disabled at the
        // ends.
        prevButton.addActionListener(e -> {
            curPage--;
            refreshTable();
        });
        nextButton.addActionListener(e -> {
            curPage++;
            refreshTable();
        });
        // A click anywhere on a row toggles that row's checkbox; the row index is a position
        // within the current page, matching getData. Clearing the selection lets the same row be
        // clicked again, and the -1 row that clearing reports is skipped by the row >= 0 test.
        machineTable.getSelectionModel().addListSelectionListener(l -> {
            if (!l.getValueIsAdjusting()) {
                int row = machineTable.getSelectedRow();
                if (row >= 0) {
                    CheckBoxProperty<EcsInstance> prop = ((CustomCellTable<CheckBoxProperty<EcsInstance>>) machineTable).getData().get(row);
                    prop.toggle();
                    machineTable.repaint();
                    machineTable.clearSelection();
                }
            }
        });
    }

    /**
     * Builds the cache key suffix, e.g. region "r1" with group id "g2" gives "r1-g2"; a missing
     * region id or group id becomes an empty string, so "r1" with no group id gives "r1-".
     */
    private String getRegionAndResourceId(RegionModel regionModel, ResourceGroup resourceGroup) {
        String regionId = "";
        if (regionModel != null && regionModel.getRegionId() != null) {
            regionId = regionModel.getRegionId();
        }
        String resourceId = "";
        if (resourceGroup != null && resourceGroup.getId() != null) {
            resourceId = resourceGroup.getId();
        }
        return regionId + "-" + resourceId;
    }

    /**
     * Collects checked instances from every cached list, not just the table shown, each paired
     * with the account of its key. An instance cached under two keys, say the all-groups entry and
     * its own group, has a separate checkbox in each and is returned once per key where it is
     * checked. Order follows HashMap iteration.
     */
    public List<Pair<AccountModel, EcsInstance>> getSelectedEcsInstances() {
        List<Pair<AccountModel, EcsInstance>> list = new ArrayList<>();
        allPropMap.forEach((accountAndRegion, props) -> {
            props.stream().filter(CheckBoxProperty::isSelected)
                    .map(prop -> new ImmutablePair<>(accountAndRegion.getLeft(), prop.getModel()))
                    .forEach(list::add);
        });
        return list;
    }

    /**
     * Rebuilds the resource combo off the calling thread: a placeholder entry for all groups comes
     * first, then the groups listed for the account and region. Whether listing succeeds or fails,
     * the finally block clears loading and starts an instance load for whichever group the rebuild
     * left selected.
     */
    private void loadResource() {
        AccountModel accountModel = selectedAccount.get();
        if (accountModel == null) {
            ExceptionUtils.showErrorMessage("account not selected, please configure your account in " +
                    "settings-alibaba-account");
            return;
        }
        RegionModel regionModel = selectedRegion.get();
        if (regionModel == null) {
            ExceptionUtils.showErrorMessage("region not selected, please select region");
            return;
        }

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                try {
                    loading = true;
                    synchronized (lock) {
                        resourceComboBox.removeAllItems();
                        //add all resource group item
                        ResourceGroup empty = new ResourceGroup();
                        // Display label for the all-groups entry; its id is never set here, so its
                        // key suffix comes from whatever getId returns for a new ResourceGroup.
                        empty.setDisplayName("全部资源组");
                        resourceComboBox.addItem(empty);
                        List<ResourceGroup> resourceGroups = resourceService.listResourceGroups(regionModel.getRegionId(),
                                accountModel.getAk(), accountModel.getSecret());
                        resourceGroups.forEach(resourceComboBox::addItem);
                    }
                } catch (Exception e) {
                    logger.error("ListResourceGroup Error:", e);
                    // The finally block still runs after this return, so a failed listing still
                    // clears loading and triggers an instance load.
                    return null;
                } finally {
                    loading = false;
                    accountOrRegionOrSearchClicked();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Shared by Search, group changes and the end of loadResource. It validates the selection,
     * then in a worker uses the cached list for the key or fetches and caches instances, and
     * finally resets to page 0 and refreshes the table on the event thread.
     */
    private void accountOrRegionOrSearchClicked() {
        if (loading) { // initing resource and nonblocking
            return;
        }
        final AccountModel accountModel = selectedAccount.get();
        if (accountModel == null) {
            ExceptionUtils.showErrorMessage("account not selected, please configure your account in " +
                    "settings-alibaba-account");
            return;
        }
        final RegionModel regionModel = selectedRegion.get();
        if (regionModel == null) {
            ExceptionUtils.showErrorMessage("region not selected, please select region");
            return;
        }

        final ResourceGroup resourceGroup = selectedResource.get();
        // A null group occurs while the resource combo is empty; nothing is loaded and no error is
        // shown.
        if(resourceGroup == null) {
            return;
        }

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                // Uses the account, region and group captured when the method ran, so a later
                // selection change does not alter which key this worker fills.
                String id = getRegionAndResourceId(regionModel, resourceGroup);
                Pair<AccountModel, String> pair = new ImmutablePair<>(accountModel, id);
                List<CheckBoxProperty<EcsInstance>> ecsProps = allPropMap.get(pair);
                if (ecsProps == null) {
                    try {
                        EcsService ecsService = new EcsService();
                        List<EcsInstance> ecsInstances = ecsService
                                .getAllEcsInstance(regionModel.getRegionId(), accountModel.getAk(),
                                        accountModel.getSecret(), null,
                                        resourceGroup.getId());
                        ecsProps = ecsInstances.stream().map(CheckBoxProperty::new).collect(Collectors.toList());
                        allPropMap.put(pair, ecsProps);
                    } catch (Exception e) {
                        // On failure nothing is cached, so refreshTable finds no entry for the key
                        // and leaves the table showing its previous rows.
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    }
                }
                // Table and button updates are posted to the event thread; the page reset makes a
                // new result set start on its first page.
                ExecutionUtils.invokeLater(() -> {
                    curPage = 0;
                    refreshTable();
                });
                return null;
            }
        }.execute();
    }


    /**
     * Shows one page of the cached list for the current selection, which may differ from the
     * selection a finished worker loaded; with no cache entry yet it changes nothing.
     */
    private void refreshTable() {
        AccountModel accountModel = selectedAccount.get();
        if (accountModel == null) {
            return;
        }
        RegionModel regionModel = selectedRegion.get();
        if (regionModel == null) {
            return;
        }
        ResourceGroup selectedResourceGroup = selectedResource.get();
        if(selectedResourceGroup == null) {
            return;
        }
        String id = getRegionAndResourceId(regionModel, selectedResourceGroup);
        Pair<AccountModel, String> pair = new ImmutablePair<>(accountModel, id);
        List<CheckBoxProperty<EcsInstance>> ecsInstances = allPropMap.get(pair);
        if (ecsInstances == null) {
            return;
        }
        String searchText = ipTextField.getText();
        // Case-sensitive substring match against private IPs, public IPs when present, instance
        // name and instance id; any one match keeps the row.
        if (StringUtils.isNoneBlank(searchText)) {
            ecsInstances = ecsInstances.stream().filter(prop -> {
                EcsInstance ecs = prop.getModel();
                boolean inPublicIp = false;
                if (!StringUtils.isBlank(ecs.getPublicIps())) {
                    inPublicIp = ecs.getPublicIps().contains(searchText);
                }
                return ecs.getPrivateIps().contains(searchText) ||
                        inPublicIp ||
                        ecs.getInstanceName().contains(searchText) ||
                        ecs.getInstanceId().contains(searchText);
            }).collect(Collectors.toList());
        }

        // E.g. 12 instances give ceil(2.4) = 3 pages, so curPage is clamped to 0..2 and page 2
        // shows rows 10 and 11. An empty list gives 0 pages: curPage is clamped to -1, then to 0.
        int totalPageNum = (int) Math.ceil(ecsInstances.size() / (double) PAGE_SIZE);
        if (curPage > totalPageNum - 1) {
            curPage = totalPageNum - 1;
        }
        if (curPage < 0) {
            curPage = 0;
        }
        ((CustomCellTable<CheckBoxProperty<EcsInstance>>) machineTable)
                .setData(ecsInstances.stream().skip(PAGE_SIZE * curPage).limit(PAGE_SIZE).collect(Collectors.toList()));
        // With the empty list above, both buttons are disabled, since 0 != 0 and 0 < -1 are false.
        prevButton.setEnabled(curPage != 0);
        nextButton.setEnabled(curPage < totalPageNum - 1);
        ((CustomCellTable<CheckBoxProperty<EcsInstance>>) machineTable).dataUpdated();
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * Builds the components that the layout code adds. Combos show labels from the given getters;
     * accounts and regions are read once, here. Each table row gets a checkbox, an id/name label
     * and an IP panel, all built from one prop, and only instances whose net type is "vpc" can be
     * toggled through any of them.
     */
    private void createUIComponents() {
        ipTextField = new PlaceholderTextField();
        ((PlaceholderTextField) ipTextField).setPlaceholder("search ip, instance name/id");

        accountComboBox = new CustomComboBox2<>(AccountModel::getProfileName);
        AccountUtils.getAllAccounts()
                .forEach(accountComboBox::addItem);
        regionComboBox = new CustomComboBox2<>(RegionModel::getRegionName);
        RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS)
                .forEach(regionComboBox::addItem);

        resourceComboBox = new CustomComboBox2<>(ResourceGroup::getDisplayName);

        machineTable = new CustomCellTable<CheckBoxProperty<EcsInstance>>(Collections.emptyList(),
                Arrays.asList("", "Instance Id/Name", "IP"),
                prop -> {
                    SelectableJBCheckBox selectableJBCheckBox = new SelectableJBCheckBox("", prop.isSelected()) {
                        @Override
                        protected void processMouseEvent(MouseEvent e) {
                            // Mouse events reach the checkbox only for vpc instances, so clicks on
                            // other rows never change its state.
                            if (prop.getModel().getNetType().equals("vpc")) {
                                super.processMouseEvent(e);
                            }
                        }

                        @Override
                        public void setSelected() {
                        }

                        @Override
                        public void setUnSelected() {
                        }
                    };
                    // Binds the checkbox to prop so each toggles with the other; the table
                    // listener can then toggle prop and repaint.
                    selectableJBCheckBox.doubleBind(prop);
                    return selectableJBCheckBox;
                },
                prop -> new SelectableLabel(prop.getModel().getInstanceId() + " / " + prop.getModel().getInstanceName()) {
                    {
                        addMouseListener(new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                // Clicks on the label toggle the same prop as the checkbox, under
                                // the same vpc rule.
                                if (prop.getModel().getNetType().equals("vpc")) {
                                    prop.toggle();
                                }
                            }
                        });
                    }

                    @Override
                    public void setSelected() {
                    }

                    @Override
                    public void setUnSelected() {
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
                    public void setSelected() {
                    }

                    @Override
                    public void setUnSelected() {
                    }
                });
        // Column 0 holds the checkbox and is pinned to 30 pixels.
        TableColumn last = machineTable.getColumnModel().getColumn(0);
        last.setPreferredWidth(30);
        last.setMinWidth(30);
        last.setMaxWidth(30);
        ((CustomCellTable<CheckBoxProperty<EcsInstance>>) machineTable)
                .setSelectTester(prop -> "vpc".equals(prop.getModel().getNetType()));
        // Single selection lets the row listener treat getSelectedRow as the one row just clicked.
        machineTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Lays out four rows: a toolbar of account, region and resource combos, search field and
     * Search button in columns 0 to 4; the table in a scroll pane of at least 600x150;
     * right-aligned prev and next buttons; then a spacer that takes spare height.
     * createUIComponents must run first so the custom components exist before they are added.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.add(regionComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ipTextField.setText("");
        panel2.add(ipTextField, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        panel2.add(searchButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel2.add(accountComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel2.add(resourceComboBox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(600, 150), null, null));
        scrollPane1.setViewportView(machineTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        prevButton = new JButton();
        // Icons are loaded from the classpath; the buttons have no text and a fixed 30x30 size.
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
     * Returns the same root panel that createCenterPanel gives the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }


}

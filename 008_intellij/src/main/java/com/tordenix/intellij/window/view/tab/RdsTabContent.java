package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.rds.EngineType;
import com.tordenix.commons.rds.Page;
import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.commons.rds.RdsService;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.AutoHeightScrollPane;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.dialog.RdsPropertiesDialog;
import com.tordenix.intellij.window.view.table.RdsTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHyperlink;

/**
 * rds tab pane
 */
@Deprecated
public class RdsTabContent extends ContentImpl {

    private static final int PAGE_SIZE = 5;

    private static final String DEFAULT_REGION_KEY = "RDS_VIEW_DEFAULT_REGION_ID";

    private JPanel panel;

    private JComboBox<RegionModel> regionComboBox;

    private JTextField idTextField;

    private JButton searchButton;

    private JButton createInstanceButton;

    private JTable rdsTable;

    private JScrollPane scrollPane;

    private JButton nextButton;

    private JButton lastButton;

    private JPanel saleInfoPanel;

    private ExecutorService executor;

    public JPanel getSaleInfoPanel() {
        return saleInfoPanel;
    }

    private RdsService rdsService;

    public RdsService getRdsService() throws ClientException {
        if (rdsService == null) {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            rdsService = new RdsService(account.getAk(), account.getSecret());
        }

        return rdsService;
    }

    public void resetService() {
        this.rdsService = null;
    }

    private int pageNum = 1;

    private String queryStr;

    public RdsTabContent() {
        super(null, "Alibaba Cloud RDS", false);
        $$$setupUI$$$();
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("acs-run-pool-%d").build();
        executor = new ThreadPoolExecutor(1, 1,
                10L, TimeUnit.MINUTES,
                new ArrayBlockingQueue<>(100), namedThreadFactory, new ThreadPoolExecutor.DiscardPolicy());

        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        addListeners();
        if (!AccountUtils.hasAccount()) {
            return;
        }
        defaultRegion.ifPresent(s -> {
            Optional<RegionModel> regionModelOptional = IntStream.iterate(0, i -> i + 1).limit(regionComboBox.getItemCount())
                    .mapToObj(i -> regionComboBox.getItemAt(i)).filter(r -> r.getRegionId().equals(s)).findAny();
            if (regionModelOptional.isPresent()) {
                regionComboBox.setSelectedItem(regionModelOptional.get());
            } else {
                regionComboBox.setSelectedIndex(0);
            }
        });

    }

    private void addListeners() {
        createInstanceButton.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }
            UiUtils.openLink("https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D");
        });
        lastButton.addActionListener(e -> {
            pageNum--;
            this.refresh();
        });
        nextButton.addActionListener(e -> {
            pageNum++;
            this.refresh();
        });
        regionComboBox.addActionListener(e -> {
            executor.execute(this::regionComboBoxOrSearchButtonSelected);
        });
        searchButton.addActionListener(e -> {
            executor.execute(this::regionComboBoxOrSearchButtonSelected);
        });
    }

    private void regionComboBoxOrSearchButtonSelected() {
        pageNum = 1;
        queryStr = idTextField.getText();
        RegionModel regionModel = (RegionModel) regionComboBox.getSelectedItem();
        if (regionModel != null) {
            StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());
        }
        refresh();
    }

    private void refresh() {
        ExecutionUtils.runInBackground(null, "", true, false, "", () -> {
            List<RdsInstance> rdsList = Collections.emptyList();
            boolean isFirst = true;
            boolean isLast = true;
            try {
                RdsService rdsService = this.getRdsService();
                RegionModel regionModel = (RegionModel) regionComboBox.getSelectedItem();
                if (regionModel == null) {
                    throw new RuntimeException("region is not selected");
                }
                Page<RdsInstance> page = rdsService.getRdsInstancesPage(regionModel.getRegionId(), pageNum, PAGE_SIZE, queryStr);
                rdsList = page.getData();
                isFirst = page.isFirst();
                isLast = page.isLast();
            } catch (Exception e1) {
                if (e1 instanceof ClientException && "account is not configured".equals(e1.getMessage())) {
                    ExecutionUtils.invokeLater(() -> {
                        if (!UiUtils.dialogWrapperIsOpen(NoAccountDialog.class)) {
                            NoAccountDialog dialog = new NoAccountDialog();
                            dialog.show();
                        }
                    });
                    return;
                }
                ExceptionUtils.showErrorMessage(e1.getMessage());
                return;
            } finally {
                List<RdsInstance> finalRdsList = rdsList;
                // first page
                boolean finalIsFirst = isFirst;
                // last page
                boolean finalIsLast = isLast;
                ExecutionUtils.invokeLater(() -> {
                    // set table data
                    lastButton.setEnabled(!finalIsFirst);
                    nextButton.setEnabled(!finalIsLast);
                    ((CustomCellTable) rdsTable).setData(finalRdsList);
                    ((CustomCellTable) rdsTable).dataUpdated();
                });
            }
        });

    }

    public JComponent getComponent() {
        return panel;
    }

    private void createUIComponents() {
        rdsTable = new CustomCellTable<RdsInstance>(
                Collections.emptyList(),
                Arrays.asList("Instance ID/Name", "Engine", "Actions"),
                r -> {
                    String name = StringUtils.isBlank(r.getName()) ? "" : (" / " + r.getName());
                    if (r.getEngine() != EngineType.MySQL) {
                        return new JBLabel(r.getInstanceId() + name);
                    } else {
                        JXHyperlink link = new JXHyperlink();
                        link.setText(r.getInstanceId() + name);
                        link.setClickedColor(link.getUnclickedColor());
                        link.addActionListener(e -> {
                            RdsPropertiesDialog dialog = new RdsPropertiesDialog(r, rdsService, ProjectUtil.guessCurrentProject(panel));
                            dialog.show();
                        });
                        return link;
                    }
                },
                r -> new JBLabel(r.getEngine().toString() + ": " + r.getEngineVersion()),
                r -> new RdsTabTableButtons(r, ProjectUtil.guessCurrentProject(panel)).getPanel()
        );
        ((CustomCellTable<?>) rdsTable).setLastColumnWidth(150);
        scrollPane = new AutoHeightScrollPane(rdsTable, 5);
        regionComboBox = new CustomComboBox<>(RegionModel::getRegionName, 150);
        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach(r -> regionComboBox.addItem(r));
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
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        panel.setVisible(true);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.add(regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        idTextField = new JTextField();
        panel1.add(idTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        panel1.add(searchButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        createInstanceButton = new JButton();
        createInstanceButton.setText("Create Instance");
        panel1.add(createInstanceButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane.setViewportView(rdsTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel3.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        lastButton = new JButton();
        lastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        lastButton.setPreferredSize(new Dimension(30, 30));
        lastButton.setText("");
        panel4.add(lastButton);
        nextButton = new JButton();
        nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        nextButton.setPreferredSize(new Dimension(30, 30));
        nextButton.setText("");
        panel4.add(nextButton);
        saleInfoPanel = new JPanel();
        saleInfoPanel.setLayout(new GridBagLayout());
        saleInfoPanel.setVisible(false);
        panel.add(saleInfoPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.rds.EngineType;
import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.commons.rds.RdsService;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.dialog.RdsPropertiesDialog;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.RdsTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

public class RelationalDatabaseServiceContent extends BaseContent {

    private static Logger logger = LogManager.getLogger(RelationalDatabaseServiceContent.class);
    private static final String DEFAULT_REGION_KEY = "RDS_VIEW_DEFAULT_REGION_ID";
    private JPanel container;
    private JPanel top;
    private JComboBox<RegionModel> region;
    private JTextField textSearch;
    private JButton buttonSearch;
    private JButton buttonCreateInstance;
    private JPanel center;
    private JTable table;
    private JPanel footer;
    private JScrollPane scrollPanel;
    private JLabel tips;

    private List<RdsInstance> rdsInstanceStore;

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


    public RelationalDatabaseServiceContent() {
        super(null, "Alibaba Cloud RDS", false);
        $$$setupUI$$$();
        this.rdsInstanceStore = new ArrayList<>();
        addListeners();

    }


    //初始化地域选择框的默认地域
    public void initRegion() {
        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        if (defaultRegion.isPresent()) {
            defaultRegion.ifPresent(regionText -> {
                Optional<RegionModel> regionModelOptional = IntStream.iterate(0, i -> i + 1)
                        .limit(region.getItemCount())
                        .mapToObj(i -> region.getItemAt(i))
                        .filter(r -> r.getRegionId().equals(regionText)).findAny();
                if (regionModelOptional.isPresent()) {
                    region.setSelectedItem(regionModelOptional.get());
                } else {
                    region.setSelectedIndex(0);
                }
            });
        } else {
            region.setSelectedIndex(0);
        }
    }


    @Override
    protected JPanel getCenterPanel(){
        return container;
    }

    private void createUIComponents() {
        List<String> columnName = Arrays.asList("Instance ID/Name", "Engine", "Actions");
        this.table = new CustomPageTable<RdsInstance>(columnName, new ArrayList<>(), CustomPageTable.PAGE_SIZE,
                rdsInstance -> {
                    String name = "";
                    if (!StringUtils.isBlank(rdsInstance.getName())) {
                        name = " / " + rdsInstance.getName();
                    }
                    String text = rdsInstance.getInstanceId() + name;
                    if (rdsInstance.getEngine() != EngineType.MySQL) {//暂时只有MySQL有实例属性界面
                        return new JBLabel(text);
                    } else {
                        JXHyperlink link = new JXHyperlink();
                        link.setText(text);
                        link.setClickedColor(link.getUnclickedColor());
                        link.addActionListener(e -> {
                            RdsPropertiesDialog dialog = new RdsPropertiesDialog(rdsInstance, rdsService, ProjectUtil.guessCurrentProject(container));
                            dialog.show();
                        });
                        return link;
                    }
                },
                rdsInstance -> {
                    String text = rdsInstance.getEngine().toString() + ": " + rdsInstance.getEngineVersion();
                    return new JBLabel(text);
                },
                (rdsInstance) -> {
                    RdsTabTableButtons rdsTabTableButtons = new RdsTabTableButtons(rdsInstance, ProjectUtil.guessCurrentProject(container));
                    return rdsTabTableButtons.getPanel();
                });

        this.scrollPanel = new JBScrollPane(this.table);
        this.scrollPanel.setAutoscrolls(true);
        this.region = new CustomComboBox<>(RegionModel::getRegionName, 150);

        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach(this.region::addItem);
        this.tips = new JBLabel("等待数据加载...");
    }

    private void addListeners() {
        this.region.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                ExecutionUtils.invokeLater(() -> tips.setText("请先配置ak/sk..."));
            } else {
                ExecutionUtils.invokeAndWait(() -> {
                    if (this.textSearch != null) {
                        this.textSearch.setText("");
                    }
                });
                loadRdsInstanceList("");
            }
        });

        this.buttonSearch.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
            } else {
                PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
                String keyWord = this.textSearch.getText();
                if (StringUtils.isNotEmpty(keyWord)) {
                    loadRdsInstanceList(keyWord);
                }
            }
        });

        this.buttonCreateInstance.addActionListener( e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
            } else {
                UiUtils.openLink("https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D");
            }
        } );


    }


    private void loadRdsInstanceList(String keyWord) {
        SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                if (regionModel == null) {
                    return null;
                }
                ExecutionUtils.invokeLater(() -> tips.setText("数据加载中..."));
                //将此次的地域作为默认地域
                StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());

                //将数据存入一个中间缓存再进行展示

                try {
                    RdsService rdsService = getRdsService();
                    if(StringUtils.isEmpty(keyWord))
                        rdsInstanceStore = rdsService.getAllRdsInstance(regionModel.getRegionId(), null);
                    else
                        rdsInstanceStore = rdsService.getAllRdsInstance(regionModel.getRegionId(), keyWord);
                } catch (ClientException e) {
                    AliyunClientExceptionUtils.viewContentHandle(e, tips, "请先配置ak/sk...");
                    rdsInstanceStore = new ArrayList<>();
                } finally {
                    //RdsInstanceStore中的内容存入表格中
                    ExecutionUtils.invokeLater(() -> {
                        ((CustomPageTable)table).reloadTableData((Function<CustomPageTable, List>) customPageTable -> { return rdsInstanceStore;});
                    });
                }


                //数据加载完成
                if(tips.getText().equals("数据加载中...")) {
                    ExecutionUtils.invokeLater(() -> {
                        tips.setText("数据加载完毕");
                    });
                }
                return null;
            }
        };

        swingWorker.execute();

    }


    //重置RdsService
    public void resetService(){
        rdsService = null;
        loadRdsInstanceList("");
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
        container = new JPanel();
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 5, 10), -1, 5, false, false));
        top = new JPanel();
        top.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, true));
        top.add(region, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        textSearch = new JTextField();
        top.add(textSearch, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        buttonSearch = new JButton();
        buttonSearch.setText("Search");
        top.add(buttonSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonCreateInstance = new JButton();
        buttonCreateInstance.setText("Create Instance");
        top.add(buttonCreateInstance, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        center.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        scrollPanel.setViewportView(table);
        footer = new JPanel();
        footer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(footer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, true));
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}

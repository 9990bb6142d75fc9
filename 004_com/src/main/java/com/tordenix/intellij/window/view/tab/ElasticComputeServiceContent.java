package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.selectable.EcsIpAndButtonPanel;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.table.CopyableJXHyperlink;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.EcsTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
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

/**
 * 弹性计算服务
 * */
public class ElasticComputeServiceContent extends BaseContent {

    /**
     * 日志句柄
     * */
    private static Logger logger = LogManager.getLogger(ElasticComputeServiceContent.class);

    /**
     * 默认region,用于持久化ECS上次查看的region
     * */
    private final static String DEFAULT_REGION_KEY = "ECS_VIEW_DEFAULT_REGION_ID";

    /**
     * 面板容器
     * */
    private JPanel container;

    /**
     * 面板的区域分块，header
     * */
    private JPanel top;

    /**
     * 面板的区域分块，main
     * */
    private JPanel center;

    /**
     * 面板的区域分块，footer
     * */
    private JPanel footer;

    /**
     * 区域选框
     * */
    private JComboBox<RegionModel> region;

    /**
     * 实例id搜索框
     * */
    private JTextField textSearch;

    /**
     * 实例id搜索按钮
     * */
    private JButton buttonSearch;

    /**
     * 创建实例按钮
     * */
    private JButton buttonCreateInstance;

    /**
     * 表格面板
     * */
    private JScrollPane scrollPanel;

    /**
     * 表格
     * */
    private JTable table;

    /**
     * 提示信息区域
     * */
    private JLabel tips;

    /**
     * 账号选框
     */
    private JComboBox<AccountModel> accountJComboBox;

    /**
     * ECS实例数据存储
     * */
    private List<EcsInstance> ecsInstanceStore;

    /**
     * ECS实例数据中间结果
     * */
    private List<EcsInstance> middleResult;

    /**
     * ecs实例服务
     * */
    private EcsService ecsService;

    /**
     * 用于账号服务
     * */
    private AccountWrapper accountWrapper;

    /**
     * 判断初始化账号信息是否完成
     */
    private boolean completed;

    /**
     * 构造函数
     * */
    public ElasticComputeServiceContent() {
        super(null, "Alibaba Cloud ECS", false);
        $$$setupUI$$$();
        this.ecsInstanceStore = new ArrayList<>();
        this.middleResult = new ArrayList<>();
        this.ecsService = new EcsService();
        this.addListeners();
    }

    /**
     * 初始化region选择框
     * */
    public void initRegion() {
        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        if (defaultRegion.isPresent()) {
            defaultRegion.ifPresent(regionText -> {
                Optional<RegionModel> regionModelOptional = IntStream.iterate(0, i -> i + 1).
                        limit(region.getItemCount()).
                        mapToObj(i -> region.getItemAt(i)).
                        filter(r -> r.getRegionId().equals(regionText)).
                        findAny();
                // 上次查看region合法性校验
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

    /**
     * 初始化account选择框
     */
    public void initAccount() {
        AccountModel model = this.accountWrapper.getCurrentAccount();
        this.completed = true;
        this.accountJComboBox.setSelectedItem(model);
    }

    /**
     * 初始化account选择框下拉列表
     */
    private void loadAccount() {
        this.accountWrapper = ServiceManager.getService(AccountStore.class).getModel();
        HashMap<String, AccountModel> accounts = this.accountWrapper.getAllAccount();
        List<AccountModel> models = new ArrayList<>(accounts.values());
        this.accountJComboBox.removeAllItems();
        models.forEach(this.accountJComboBox::addItem);
    }

    /**
     * 初始化页面面板
     * @return 页面面板
     */
    @Override
    protected JPanel getCenterPanel() {
        return container;
    }

    /**
     * 构造基础表格
     * */
    private void createUIComponents() {
        // 初始化data table
        List<String> columnName = Arrays.asList("Instance ID/Name", "IP", "Actions");
        this.table = new CustomPageTable<>(
                columnName,
                new ArrayList<>(),
                CustomPageTable.PAGE_SIZE,
                ecsInstance -> {
                    String text = ecsInstance.getInstanceId() + "/" + ecsInstance.getInstanceName();
                    JBLabel jbLabel = new JBLabel(text);
                    if (!"vpc".equals(ecsInstance.getNetType())) {
                        jbLabel.setForeground(JBColor.gray);
                    }
                    return jbLabel;
                },
                ecsInstance -> {
                    String ips = ecsInstance.getPrivateIps();
                    if (!StringUtils.isBlank(ecsInstance.getPublicIps())) {
                        ips += " / " + ecsInstance.getPublicIps();
                    }
                    if (!"vpc".equals(ecsInstance.getNetType())) {
                        EcsIpAndButtonPanel panel = new EcsIpAndButtonPanel(ecsInstance);
                        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 2, 4);
                        panel.setLayout(layout);
                        panel.setUnSelectable();
                        return panel;
                    }
                    String finalIps = ips;
                    return new CopyableJXHyperlink(
                            jxHyperlink -> {
                                jxHyperlink.setText(finalIps);
                                jxHyperlink.setClickedColor(jxHyperlink.getUnclickedColor());
                                jxHyperlink.addActionListener(event -> {
                                    PropertiesDialog dialog = new PropertiesDialog(
                                            new Machine(ecsInstance),
                                            ProjectUtil.guessCurrentProject(container));
                                    dialog.show();
                                });
                                return jxHyperlink;
                            },
                            finalIps).getPanel();
                },
                ecsInstance -> new EcsTabTableButtons(ecsInstance).getPanel());
        this.scrollPanel = new JBScrollPane(this.table);
        this.scrollPanel.setAutoscrolls(true);

        // 初始化region选择框
        region = new CustomComboBox<>(RegionModel::getRegionName, 150);
        // 初始化accountJComboBox选择框
        this.accountJComboBox = new CustomComboBox<>(AccountModel::getProfileName);

        List<RegionModel> regionModels = RegionWrapper.getAllRegion(
                RegionWrapper.RegionType.ECS);
        regionModels.forEach(this.region::addItem);

        // 初始化account选择框下拉列表
        loadAccount();

        // 数据加载提示语
        this.tips = new JBLabel("等待数据加载...");
    }

    /**
     * 为区域选择框、搜索文本框、搜索按钮添加监听
     * */
    private void addListeners() {
        //监听region选择框
        region.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                ExecutionUtils.invokeLater(() -> this.tips.setText("请先配置ak/sk..."));
                return;
            }
            loadEcsInstanceList(true);
        });

        this.accountJComboBox.addItemListener(e -> {
            // 监听account选择框
            if (e.getStateChange() == ItemEvent.SELECTED) {
                AccountModel model = (AccountModel) this.accountJComboBox.getSelectedItem();
                // 如果标识为true，则表明初始化完成，用户可以根据下拉列表进行选择了
                if (model != null && this.completed) {
                    this.accountWrapper.setDefaultProfile(model.getProfileName());
                    loadEcsInstanceList(true);
                }
            }
        });

        // 搜索框中点击enter快捷搜索
        textSearch.addActionListener(event -> {
            PluginUtils.stat(RDataModel.RecordPoint.SEARCH_VIEW);
            loadEcsInstanceList(false);
        });

        // 监听button按钮
        buttonSearch.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }
            PluginUtils.stat(RDataModel.RecordPoint.SEARCH_VIEW);
            loadEcsInstanceList(false);
        });

        buttonCreateInstance.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }
            UiUtils.openLink("https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
        });
    }

    /**
     * 配置ak/sk
     * 加载region选择框
     * */
    public void configAkSk() {
        if (AccountUtils.hasAccount()) {
            loadEcsInstanceList(true);
        } else {
            if (AccountUtils.hasAccount()) {
                // 加载region选择框中的实例
                loadEcsInstanceList(true);
            } else {
                // 清空表格数据
                ExecutionUtils.invokeLater(() -> {
                    ((CustomPageTable) this.table).reloadTableData(
                            (Function<CustomPageTable, List>) customPageTable -> new ArrayList<>());
                    this.tips.setText("请先配置ak/sk...");
                });
            }
        }
        // 加载account选择框
        // 通过标识解决选择初始化问题
        this.completed = false;
        loadAccount();
        initAccount();
    }

    /**
     * Load the EcsInstance in the selected Region
     * @param isChangeRegion 是否更新了region
     */
    @SuppressWarnings("unchecked")
    private void loadEcsInstanceList(boolean isChangeRegion) {
        // 异步
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                if (regionModel == null) {
                    return null;
                }

                ExecutionUtils.invokeLater(() -> tips.setText("数据加载中..."));

                try {
                    AccountModel account = AccountUtils.getDefaultAccount();
                    // 用户切换region选择框
                    if (isChangeRegion) {
                        StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());
                        ecsInstanceStore = ecsService.getAllEcsInstance(
                                regionModel.getRegionId(), account.getAk(), account.getSecret(), "");
                        middleResult = ecsInstanceStore;
                    }
                    // 用户在搜索框中输入内容
                    else {
                        String keyWord = textSearch.getText().trim();
                        // 本地模糊查询
                        middleResult = getEcsInstanceListByFuzzyQuery(keyWord);
                        // 内存中没有实例数据
                        if (ecsInstanceStore == null || ecsInstanceStore.size() == 0) {
                            List<EcsInstance> instances = ecsService.searchEcsByInstanceId(
                                    regionModel.getRegionId(), account.getAk(), account.getSecret(), keyWord);
                            // 如果服务端查询到实例，那么赋值给middleResult
                            if (instances != null && instances.size() != 0) {
                                middleResult = instances;
                            }
                            // 如果服务端没有查询到实例，则查询某个region下的所实例
                            else {
                                middleResult = ecsService.getAllEcsInstance(
                                        regionModel.getRegionId(), account.getAk(), account.getSecret(), "", keyWord);
                            }
                        }
                    }
                } catch (ConnectTimeoutException ex) {
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (ClientException | EcsInstanceException e) {
                    logger.debug(e);
                    // 将服务端检查后的结果赋给提示语JLabel
                    AliyunClientExceptionUtils.viewContentHandle(e, tips, "请先配置ak/sk...");
                    // 清空内存中实例数据
                    middleResult = ecsInstanceStore = new ArrayList<>();
                } finally {
                    ExecutionUtils.invokeLater(() -> {
                        if (middleResult.isEmpty()) {
                            logger.warn("middleResult is null");
                        }
                        ((CustomPageTable) table).reloadTableData(
                                (Function<CustomPageTable, List>)
                                customPageTable -> middleResult);
                    });
                }

                if (tips.getText().equals("数据加载中...")) {
                    ExecutionUtils.invokeLater(() -> tips.setText("数据加载完毕"));
                }
                return null;
            }
        }.execute();
    }

    /**
     * 根据关键字模糊查询ecs实例
     * */
    private List<EcsInstance> getEcsInstanceListByFuzzyQuery(String keyWord) {
        // 关键字为空，全选内存中的ecs
        if (StringUtils.isEmpty(keyWord)) {
            return ecsInstanceStore;
        }
        // 关键字不为空
        String keyWordUpperCase = keyWord.toUpperCase();
        return ecsInstanceStore.stream().filter(ecsInstance -> {
            boolean matchPublicIp = false;
            String publicIps = ecsInstance.getPublicIps();
            if (StringUtils.isNotEmpty(publicIps)) {
                publicIps = publicIps.toUpperCase();
                matchPublicIp = publicIps.contains(keyWordUpperCase);
            }

            boolean matchPrivateIp = false;
            String privateIp = ecsInstance.getPrivateIps();
            if (StringUtils.isNotEmpty(privateIp)) {
                privateIp = privateIp.toUpperCase();
                matchPrivateIp = privateIp.contains(keyWordUpperCase);
            }

            boolean matchInstanceName = false;
            String instanceName = ecsInstance.getInstanceName();
            if (StringUtils.isNotEmpty(instanceName)) {
                instanceName = instanceName.toUpperCase();
                matchInstanceName = instanceName.contains(keyWordUpperCase);
            }

            boolean matchInstanceId = false;
            String instanceId = ecsInstance.getInstanceId();
            if (StringUtils.isNotEmpty(instanceId)) {
                instanceId = instanceId.toUpperCase();
                matchInstanceId = instanceId.contains(keyWordUpperCase);
            }

            return matchPublicIp || matchPrivateIp || matchInstanceName || matchInstanceId;
        }).collect(Collectors.toList());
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
        top.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        top.add(region, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        textSearch = new JTextField();
        top.add(textSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        buttonSearch = new JButton();
        buttonSearch.setText("Search");
        top.add(buttonSearch, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonCreateInstance = new JButton();
        buttonCreateInstance.setText("Create Instance");
        top.add(buttonCreateInstance, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        top.add(accountJComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        scrollPanel.setViewportView(table);
        center.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        footer = new JPanel();
        footer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(footer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}

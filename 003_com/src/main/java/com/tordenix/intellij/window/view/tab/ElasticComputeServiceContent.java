package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.resource.ResourceGroup;
import com.tordenix.commons.resource.ResourceService;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.project.observer.window.dialog.ChooseProcessDialog;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.service.PersistService;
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
import com.intellij.openapi.project.Project;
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
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ElasticComputeServiceContent extends BaseContent {

    private static Logger logger = LogManager.getLogger(ElasticComputeServiceContent.class);
    private static final String DEFAULT_REGION_KEY = "ECS_VIEW_DEFAULT_REGION_ID";
    private JPanel container;
    private JPanel top;
    private JPanel center;
    private JPanel footer;
    //region列表
    private JComboBox<RegionModel> region;
    //搜索输入框
    private JTextField textSearch;
    //搜索按钮
    private JButton buttonSearch;
    //创建按钮
    private JButton buttonCreateInstance;
    private JScrollPane scrollPanel;
    //ecs实例列表
    private JTable table;

    //页脚消息提示
    private JLabel tips;

    //账号列表
    private JComboBox<AccountModel> accountJComboBox;
    // resource list
    private JComboBox<ResourceGroup> resource;

    //原始数据，用来做信息检索
    private List<EcsInstance> ecsInstanceStore;
    //中间结果，用来berrer分页承载数据
    private List<EcsInstance> middleResult;

    //服务
    private ResourceService resourceService;
    private EcsService ecsService;

    //配置信息
    private AccountWrapper accountWrapper;

    private boolean completed;

    private Object lock;

    private Project project;

    public ElasticComputeServiceContent(Project project) {
        super(null, "Alibaba Cloud ECS", false);
        $$$setupUI$$$();
        //初始化
        this.ecsInstanceStore = new ArrayList<>();
        this.middleResult = new ArrayList<>();
        this.lock = new Object();
        this.ecsService = new EcsService();
        this.resourceService = new ResourceService();

        //增加监听器
        addListeners();

        this.project = project;
    }

    public void initRegion() {

        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);

        if (defaultRegion.isPresent()) {
            defaultRegion.ifPresent(regionText -> {
                Optional<RegionModel> regionModelOptional = IntStream.iterate(0, i -> i + 1)
                        .limit(region.getItemCount())
                        .mapToObj(i -> region.getItemAt(i))
                        .filter(r -> r.getRegionId().equals(regionText))
                        .findAny();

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

    public void initAccount() {
        AccountModel model = accountWrapper.getCurrentAccount();
        completed = true;
        accountJComboBox.setSelectedItem(model);
    }

    private void loadAccount() {
        accountWrapper = ServiceManager.getService(AccountStore.class).getModel();
        HashMap<String, AccountModel> accounts = accountWrapper.getAllAccount();

        List<AccountModel> models = new ArrayList<>(accounts.values());

        accountJComboBox.removeAllItems();
        models.forEach((AccountModel value) -> accountJComboBox.addItem(value));
    }

    /**
     * 匹配自定义的中心面板
     */
    @Override
    protected JPanel getCenterPanel() {
        return container;
    }

    //自定义组件的生成
    private void createUIComponents() {

        //定义表头
        List<String> columnName = Arrays.asList("Instance ID/Name", "IP", "Actions");
        table = new CustomPageTable<>(columnName, new ArrayList<EcsInstance>(), CustomPageTable.PAGE_SIZE,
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
                        ips = ips + " / " + ecsInstance.getPublicIps();
                    }
                    if (!"vpc".equals(ecsInstance.getNetType())) {
                        EcsIpAndButtonPanel panel = new EcsIpAndButtonPanel(ecsInstance);
                        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 2, 4);
                        panel.setLayout(layout);
                        panel.setUnSelectable();
                        return panel;
                    } else {
                        String finalIps = ips;
                        return new CopyableJXHyperlink(jxHyperlink -> {
                            jxHyperlink.setText(finalIps);
                            jxHyperlink.setClickedColor(jxHyperlink.getUnclickedColor());
                            jxHyperlink.addActionListener(event -> {
                                PropertiesDialog dialog = new PropertiesDialog(new Machine(ecsInstance), project);
                                dialog.show();
                            });
                            return jxHyperlink;
                        }, finalIps).getPanel();
                    }
                },
                ecsInstance -> new EcsTabTableButtons(ecsInstance, project).getPanel()
        );

        adjustTableStyle();


        scrollPanel = new JBScrollPane(table);
        scrollPanel.setAutoscrolls(true);
        region = new CustomComboBox<>(RegionModel::getRegionName, 150);
        resource = new CustomComboBox<>(ResourceGroup::getDisplayName, 150);

        accountJComboBox = new CustomComboBox<>(AccountModel::getProfileName);

        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach((RegionModel value) -> region.addItem(value));

        loadAccount();

        tips = new JBLabel("等待数据加载...");
    }

    private void adjustTableStyle() {
        TableColumn column = table.getColumnModel().getColumn(2);
        column.setMinWidth(450);
        column.setMaxWidth(550);
    }

    //控件监听器注册
    private void addListeners() {
        //region框事件
        region.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                ExecutionUtils.invokeLater(() -> tips.setText("请先配置ak/sk..."));
            } else {
                //加载region的资源组
                loadResourceList();
            }
        });

        accountJComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                AccountModel model = (AccountModel) accountJComboBox.getSelectedItem();
                if (model != null && completed) {
                    accountWrapper.setDefaultProfile(model.getProfileName());
                    //加载region的资源组
                    loadResourceList();
                }
            }
        });

        resource.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (!AccountUtils.hasAccount()) {
                    ExecutionUtils.invokeLater(() -> tips.setText("请先配置ak/sk..."));
                } else {
                    //加载region的ecs实例
                    loadEcsInstanceList(true);
                }
            }
        });

        //搜索框
        textSearch.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
            loadEcsInstanceList(false);
        });

        //搜索按钮
        buttonSearch.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
            } else {
                PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
                loadEcsInstanceList(false);
            }
        });
        //创建按钮
        buttonCreateInstance.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
            } else {
                UiUtils.openLink("https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
            }
        });

    }

    public void configAkSk() {
        if (AccountUtils.hasAccount()) {
            //加载region的ecs实例
            loadEcsInstanceList(true);
        } else {
            if (AccountUtils.hasAccount()) {
                //加载region的ecs实例
                loadEcsInstanceList(true);
            } else {
                ExecutionUtils.invokeLater(() -> {
                    ((CustomPageTable) table)
                            .reloadTableData((Function<CustomPageTable, List>) customPageTable -> new ArrayList<>());
                    tips.setText("请先配置ak/sk...");
                });
            }
        }
        completed = false;
        loadAccount();
        initAccount();
    }

    //加载resource
    private void loadResourceList() {
        SwingWorker ecsservice = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                synchronized (lock) {
                    RegionModel regionModel = (RegionModel) region.getSelectedItem();
                    if (regionModel == null) {
                        return null;
                    }
                    ExecutionUtils.invokeLater(() -> {
                        tips.setText("数据加载中...");
                    });
                    try {
                        AccountModel account = AccountUtils.getDefaultAccount();

                        //删除
                        resource.removeAllItems();

                        //全部资源
                        ResourceGroup empty = new ResourceGroup();
                        empty.setDisplayName("全部资源");
                        resource.addItem(empty);
                        //加载资源组
                        List<ResourceGroup>
                                resourceGroups = resourceService
                                .listResourceGroups(regionModel.getRegionId(), account.getAk(), account.getSecret());
                        resourceGroups.forEach((ResourceGroup rsgr) -> resource.addItem(rsgr));

                    } catch (ConnectTimeoutException ce) {
                        ExecutionUtils.invokeLater(() -> {
                            ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                            dialog.show();
                        });
                    } catch (ClientException ce) {
                        logger.error("ListResource Error", ce);
                    }

                    if (tips.getText().equals("数据加载中...")) {
                        ExecutionUtils.invokeLater(() -> {
                            tips.setText("数据加载完毕");
                        });
                    }
                    return null;
                }
            }
        };

        ecsservice.execute();
    }

    //加载实例列表
    private void loadEcsInstanceList(boolean isChangeRegion) {
        SwingWorker ecsservice = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                if (regionModel == null) {
                    return null;
                }
                ExecutionUtils.invokeLater(() -> {
                    tips.setText("数据加载中...");
                });
                try {
                    AccountModel account = AccountUtils.getDefaultAccount();
                    String resourceId = null;
                    ResourceGroup resourceGroup = (ResourceGroup) resource.getSelectedItem();
                    if (resourceGroup != null) {
                        resourceId = resourceGroup.getId();
                    }
                    //region框事件
                    if (isChangeRegion) {
                        //region框切换，重新走接口加载，改变默认的regionId

                        // persist the selected region
                        StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());

                        middleResult = ecsInstanceStore = ecsService
                                .getAllEcsInstance(regionModel.getRegionId(), account.getAk(), account.getSecret(), "",
                                        resourceId);
                    } else {
                        String keyWord = textSearch.getText().trim();

                        // from current list filter data
                        middleResult = getEcsInstanceListByFuzzyQuery(keyWord);

                        // nothing loaded yet: query the service by instance id, then fall back to a full query
                        if (null == ecsInstanceStore || ecsInstanceStore.size() == 0) {
                            List<EcsInstance> instances = ecsService
                                    .searchEcsByInstanceId(regionModel.getRegionId(), account.getAk(), account.getSecret(), keyWord);
                            if (instances == null || instances.size() == 0) {
                                middleResult = ecsService
                                        .getAllEcsInstance(regionModel.getRegionId(), account.getAk(), account.getSecret(), "", keyWord);
                            } else {
                                middleResult = instances;
                            }
                        }

                    }
                } catch (ConnectTimeoutException ce) {
                    ExecutionUtils.invokeLater(() -> {
                        ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                        dialog.show();
                    });
                } catch (ClientException e) {
                    logger.debug(e);
                    AliyunClientExceptionUtils.viewContentHandle(e, tips, "请先配置ak/sk...");
                    middleResult = ecsInstanceStore = new ArrayList<>();
                } catch (EcsInstanceException e) {
                    logger.debug(e);
                    AliyunClientExceptionUtils.viewContentHandle(e, tips, "请先配置ak/sk...");
                    middleResult = ecsInstanceStore = new ArrayList<>();
                } finally {
                    ExecutionUtils.invokeLater(() -> {
                        //更新面板的操作
                        if (middleResult.isEmpty()) {
                            logger.warn("middleResult is null");
                        }
                        ((CustomPageTable) table)
                                .reloadTableData((Function<CustomPageTable, List>) customPageTable -> middleResult);
                    });
                }
                if (tips.getText().equals("数据加载中...")) {
                    ExecutionUtils.invokeLater(() -> {
                        tips.setText("数据加载完毕");
                    });
                }
                return null;
            }
        };
        ecsservice.execute();
    }

    //模糊检索
    private List<EcsInstance> getEcsInstanceListByFuzzyQuery(String keyWord) {

        if (StringUtils.isEmpty(keyWord)) {
            return ecsInstanceStore;
        }

        String keyWordUpperCase = keyWord.toUpperCase();

        return ecsInstanceStore.stream().filter(ecsInstance -> {
            //检索ip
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
            //检索实例名
            String instanceName = ecsInstance.getInstanceName();
            if (StringUtils.isNotEmpty(instanceName)) {
                instanceName = instanceName.toUpperCase();
                matchInstanceName = instanceName.contains(keyWordUpperCase);
            }

            boolean matchInstanceId = false;
            //检索实例id
            String instanceId = ecsInstance.getInstanceId();
            if (StringUtils.isNotEmpty(instanceId)) {
                instanceId = instanceId.toUpperCase();
                matchInstanceId = instanceId.contains(keyWordUpperCase);
            }

            return matchPublicIp || matchPrivateIp || matchInstanceName || matchInstanceId;
        }).collect(Collectors.toList());
    }

    /**
     * App Observer on the instance selected in the list: the process chooser of its saved login (the properties
     * dialog when it has none yet), or a tip to select one first.
     */
    public void showObserverTip() {
        int row = table.getSelectedRow();
        if (row < 0) {
            NotificationService.getInstance(project).balloonInfo("应用观测器", "请先在列表中选中要观测的实例，再点应用观测器的 ECS");
            return;
        }
        EcsInstance instance = ((CustomPageTable<EcsInstance>) table).getCustomTableModel().getData().get(row);
        List<Host> hosts;
        try {
            hosts = ServiceManager.getService(PersistService.class).getHostService()
                    .list(MachineType.ECS.id, 1, 10, 0, SshUtils.getPublicOrPrivateIp(instance));
        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }
        if (hosts.isEmpty()) {
            new PropertiesDialog(new Machine(instance), project).show();
            return;
        }
        new ChooseProcessDialog(project, new Machine(hosts.get(0))).show();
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
        final JPanel containerPanel = new JPanel();
        this.container = containerPanel;
        containerPanel.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 5, 10), -1, 5, false, false));
        final JPanel topPanel = new JPanel();
        this.top = topPanel;
        topPanel.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, 1, false, false));
        containerPanel.add(topPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        topPanel.add(this.region, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JTextField searchField = new JTextField();
        this.textSearch = searchField;
        topPanel.add(searchField, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        final JButton searchButton = new JButton();
        this.buttonSearch = searchButton;
        searchButton.setText("Search");
        topPanel.add(searchButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JButton createButton = new JButton();
        this.buttonCreateInstance = createButton;
        createButton.setText("Create Instance");
        topPanel.add(createButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        topPanel.add(this.accountJComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        topPanel.add(this.resource, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel centerPanel = new JPanel();
        this.center = centerPanel;
        centerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        containerPanel.add(centerPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        centerPanel.add(this.scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        this.scrollPanel.setViewportView(this.table);
        final JPanel footerPanel = new JPanel();
        this.footer = footerPanel;
        footerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        containerPanel.add(footerPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel tipsLabel = this.tips;
        tipsLabel.setText("数据加载中...");
        footerPanel.add(tipsLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}

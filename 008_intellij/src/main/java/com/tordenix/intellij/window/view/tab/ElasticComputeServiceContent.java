package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.config.AccountModel;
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
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.EcsTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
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
import org.jdesktop.swingx.JXHyperlink;

public class ElasticComputeServiceContent extends BaseContent {

    private static Logger logger = LogManager.getLogger(ElasticComputeServiceContent.class);

    private static final String DEFAULT_REGION_KEY = "ECS_VIEW_DEFAULT_REGION_ID";
    private JPanel container;
    private JPanel top;
    private JPanel center;
    private JPanel footer;
    private JComboBox<RegionModel> region;
    private JTextField textSearch;
    private JButton buttonSearch;
    private JButton buttonCreateInstance;
    private JScrollPane scrollPanel;
    private JTable table;
    private JLabel tips;

    /**
     * 原始数据缓存
     */
    private List<EcsInstance> ecsInstanceStore;
    private List<EcsInstance> middleResult;
    private EcsService ecsService;

    public ElasticComputeServiceContent() {
        super(null, "Alibaba Cloud ECS", false);

        $$$setupUI$$$();

        ecsInstanceStore = new ArrayList<>();
        middleResult = new ArrayList<>();
        ecsService = new EcsService();

        addListeners();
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

    @Override
    protected JPanel getCenterPanel() {
        return container;
    }

    private void createUIComponents() {
        List<String> columnName = Arrays.asList("Instance ID/Name", "IP", "Actions");
        table = new CustomPageTable<>(columnName,
                new ArrayList<>(),
                CustomPageTable.PAGE_SIZE,
                ecsInstance -> {
                    String text = ecsInstance.getInstanceId() + "/" + ecsInstance.getInstanceName();
                    JBLabel jbLabel = new JBLabel(text);
                    if (!ecsInstance.getNetType().equals("vpc")) {
                        jbLabel.setForeground(JBColor.gray);
                    }
                    return jbLabel;
                },
                ecsInstance -> {
                    String ips = ecsInstance.getPrivateIps();
                    if (!StringUtils.isBlank(ecsInstance.getPublicIps())) {
                        ips += " / " + ecsInstance.getPublicIps();
                    }

                    // 经典网络
                    if (!ecsInstance.getNetType().equals("vpc")) {
                        EcsIpAndButtonPanel panel = new EcsIpAndButtonPanel(ecsInstance);

                        FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 2, 4);
                        panel.setLayout(layout);
                        // 不允许选择
                        panel.setUnSelectable();
                        return panel;
                    }

                    JXHyperlink link = new JXHyperlink();
                    link.setText(ips);

                    // 文本颜色
                    link.setClickedColor(link.getUnclickedColor());
                    link.addActionListener(event -> {
                        PropertiesDialog dialog = new PropertiesDialog(new Machine(ecsInstance),
                                ProjectUtil.guessCurrentProject(container));
                        dialog.show();
                    });
                    return link;
                },
                ecsInstance -> {
                    EcsTabTableButtons ecsTabTableButtons = new EcsTabTableButtons(ecsInstance);
                    return ecsTabTableButtons.getPanel();
                });

        scrollPanel = new JBScrollPane(table);
        scrollPanel.setAutoscrolls(true);

        region = new CustomComboBox<>(RegionModel::getRegionName, 150);
        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach(region::addItem);

        tips = new JBLabel("等待数据加载...");
    }

    /**
     * 添加监听器
     */
    private void addListeners() {
        region.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                ExecutionUtils.invokeLater(() -> tips.setText("请先配置ak/sk..."));
                return;
            }
            loadEcsInstanceList(true);
        });
        textSearch.addActionListener(event -> {
            PluginUtils.stat(RDataModel.RecordPoint.SEARCH_VIEW);
            loadEcsInstanceList(false);
        });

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
            UiUtils.openLink("https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?spm" +
                    "=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
        });
    }

    public void configAkSk() {
        if (AccountUtils.hasAccount()) {
            loadEcsInstanceList(true);
        } else if (AccountUtils.hasAccount()) {
            loadEcsInstanceList(true);
        } else {
            ExecutionUtils.invokeLater(() -> {
                ((CustomPageTable)table).reloadTableData(ts -> new ArrayList<>());
                tips.setText("请先配置ak/sk...");
            });
        }
    }

    private void loadEcsInstanceList(boolean isChangeRegion) {
        SwingWorker<Void, Void> loadListWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                if (regionModel == null) {
                    return null;
                }

                ExecutionUtils.invokeLater(() -> tips.setText("数据加载中..."));
                try {
                    AccountModel account = AccountUtils.getDefaultAccount();
                    if (isChangeRegion) {
                        StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());
                        middleResult = ecsInstanceStore = ecsService.getAllEcsInstance(regionModel.getRegionId(),
                                account.getAk(), account.getSecret(), StringUtils.EMPTY);
                    } else {
                        String keyWord = textSearch.getText();
                        middleResult = getEcsInstanceListByFuzzyQuery(keyWord);
                    }
                } catch (ClientException | EcsInstanceException e) {
                    logger.debug(e);
                    AliyunClientExceptionUtils.viewContentHandle(e, tips, "请先配置ak/sk...");
                    middleResult = ecsInstanceStore = new ArrayList<>();
                } finally {
                    ExecutionUtils.invokeLater(() -> {
                        if (middleResult.isEmpty()) {
                            logger.warn("middleResult is null");
                        }
                        ((CustomPageTable)table).reloadTableData(ts -> middleResult);
                    });
                }

                if (tips.getText().equals("数据加载中...")) {
                    ExecutionUtils.invokeLater(() -> tips.setText("数据加载完毕"));
                }
                return null;
            }
        };

        loadListWorker.execute();
    }

    private List<EcsInstance> getEcsInstanceListByFuzzyQuery(String keyWord) {
        if (StringUtils.isEmpty(keyWord)) {
            return ecsInstanceStore;
        }

        final String keyWordUpperCase = keyWord.toUpperCase();
        return ecsInstanceStore.stream()
                .filter(ecsInstance -> {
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
        top.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        top.add(region, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        textSearch = new JTextField();
        top.add(textSearch, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        buttonSearch = new JButton();
        buttonSearch.setText("Search");
        top.add(buttonSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttonCreateInstance = new JButton();
        buttonCreateInstance.setText("Create Instance");
        top.add(buttonCreateInstance, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        center.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        scrollPanel.setViewportView(table);
        footer = new JPanel();
        footer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(footer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }
}

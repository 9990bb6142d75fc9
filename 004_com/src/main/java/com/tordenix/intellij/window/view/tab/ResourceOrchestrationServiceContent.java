package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.commons.ros.RosStack;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.dialog.RosPropertiesDialog;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.CustomTableModel;
import com.tordenix.intellij.window.view.table.RosTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.GetStackResponse;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import org.jdesktop.swingx.JXHyperlink;

public class ResourceOrchestrationServiceContent extends BaseContent {

    private static final String DEFAULT_REGION_KEY = "ROS_VIEW_DEFAULT_REGION_ID";
    private JPanel containerPanel;
    private JPanel topPanel;
    private JComboBox<RegionModel> region;
    private JTextField searchTextFiled;
    private JButton searchButton;
    private JButton createButton;
    private JTable stacksTable;
    private JScrollPane scrollPanel;
    private JLabel tipsLabel;
    private JPanel tipsPanel;
    private JPanel centerPanel;

    private RosService rosService;

    private List<RosStack> rosStackStore;

    private String accessKey;
    private String accessSecret;

    public RosService getRosService(String ak, String sk, String regionId) throws ClientException {
        if (rosService == null) {
            if(ak==null||sk==null){
                throw new ClientException("account is not configured");
            }
            accessKey = ak;
            accessSecret = sk;
            rosService = new RosService(ak, sk, regionId);
            return rosService;
        } else if (accessKey.equals(ak) && accessSecret.equals(sk)) {
            return rosService;
        } else {
            return new RosService(ak, sk, regionId);
        }
    }

    @Override
    protected JPanel getCenterPanel() {
        return containerPanel;
    }

    public ResourceOrchestrationServiceContent() {
        super(null, "Alibaba Cloud ROS", false);

        this.$$$setupUI$$$();

        rosStackStore = new ArrayList<>();
        addListeners();

    }

    private void addListeners() {

        region.addActionListener(event -> {

            if (!AccountUtils.hasAccount()) {
                ExecutionUtils.invokeLater(() -> tipsLabel.setText("请先配置ak/sk..."));
                return;
            }

            ExecutionUtils.invokeAndWait(()->{
                if(searchTextFiled!=null){
                    searchTextFiled.setText("");
                }
            });

            loadRosStackList("");
        });

        createButton.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }

            PluginUtils.stat(EventTypeEnum.ROS_Stack_Create);
            UiUtils.openLink("https://rosnext.console.aliyun.com/cn-beijing/stacks/create?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
        });

        searchButton.addActionListener(event -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }

            String keyWord = searchTextFiled.getText();
            if(StringUtils.isNotEmpty(keyWord)){
                loadRosStackList(keyWord);
            }else{
                loadRosStackList("");
            }

        });
    }

    public void initRegion() {
        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        if (defaultRegion.isPresent()) {
            defaultRegion.ifPresent(regionText -> {
                Optional<RegionModel> regionModelOptional = IntStream
                        .iterate(0, i -> i + 1)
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

    private void loadRosStackList(String keyWord) {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                if (regionModel == null) {
                    return null;
                }
                ExecutionUtils.invokeLater(() -> tipsLabel.setText("数据加载中..."));
                StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());

                try {
                    AccountModel account = AccountUtils.getDefaultAccount();


                    if(null==account||null==account.getProfileName()){
                        throw new ClientException("account is not configured");
                    }

                    RosService rosService = getRosService(account.getAk(), account.getSecret(), regionModel.getRegionId());

                    if(StringUtils.isEmpty(keyWord)){
                        rosStackStore = rosService.listStacksInstance(regionModel.getRegionId());
                    }else{

                        rosStackStore = rosService.listStacksInstance(regionModel.getRegionId());

                        ArrayList<RosStack> newRosStackStore = new ArrayList<>();

                        String lowerKeyWord = keyWord.toLowerCase();
                        for(RosStack stack:rosStackStore){
                            if(stack.getStackId().toLowerCase().contains(lowerKeyWord)){
                                newRosStackStore.add(stack);
                            } else if(stack.getStackName().toLowerCase().contains(lowerKeyWord)){
                                newRosStackStore.add(stack);
                            }
                        }

                        rosStackStore=newRosStackStore;

                    }


                }catch (ConnectTimeoutException ex){
                    rosStackStore = new ArrayList<>();
                    //表示账号没有该产品权限
                    String msg = ex.getMessage();

                    if(msg.contains("not authorized")){
                        ExecutionUtils.invokeLater(()-> tipsLabel.setText("数据加载完毕"));
                        return null;
                    }
                    ExecutionUtils.invokeLater(()-> ExceptionUtils.showErrorMessage(ex.getMessage()));
                }catch (ClientException e) {
                    AliyunClientExceptionUtils.viewContentHandle(e,tipsLabel,"请先配置ak/sk...");
                    rosStackStore = new ArrayList<>();
                } finally {
                    ExecutionUtils.invokeLater(() -> ((CustomPageTable) stacksTable)
                            .reloadTableData((Function<CustomPageTable, List>) customPageTable -> rosStackStore));
                }
                if (tipsLabel.getText().equals("数据加载中...")) {
                    ExecutionUtils.invokeLater(() -> tipsLabel.setText("数据加载完毕"));
                }
                return null;
            }
        }.execute();
    }

    private void createUIComponents() {

        List<String> columnName = Arrays.asList("Stack ID/Name", "Status", "Create at", "Actions");
        stacksTable = new CustomPageTable<RosStack>(columnName,
                new ArrayList<>(),
                CustomPageTable.PAGE_SIZE,
                rosStack -> {
                    String text = rosStack.getStackId()+"/"+ rosStack.getStackName();
                    JXHyperlink link = new JXHyperlink();
                    link.setText(text);
                    link.setClickedColor(link.getUnclickedColor());
                    link.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseReleased(MouseEvent e) {
                            RosPropertiesDialog rosPropertiesDialog = new RosPropertiesDialog(ProjectUtil.guessCurrentProject(containerPanel),
                                    rosStack.getStackId(),
                                    rosStack.getRegionId());
                            rosPropertiesDialog.show();
                        }
                    });
                    return link;
                },
                rosStack -> {
                    String status = rosStack.getStackStatus();
                    return new JBLabel(status);
                },
                rosStack -> {
                    String createTime = rosStack.getCreateTime();
                    return new JBLabel(createTime);
                },
                rosStack -> new RosTabTableButtons(rosStack, ProjectUtil.guessCurrentProject(containerPanel)).getPanel());

        stacksTable.getColumnModel().getColumn(0).setPreferredWidth(400);
        scrollPanel = new JBScrollPane(stacksTable);
        scrollPanel.setAutoscrolls(true);

        region = new CustomComboBox<>(RegionModel::getRegionName, 150);
        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach(region::addItem);

        tipsLabel = new JBLabel("等待数据加载...");
    }

    private void refreshRow() {
        RegionModel regionModel = (RegionModel) region.getSelectedItem();
        int rowNumber = stacksTable.getSelectedRow();
        int totalRowCount = stacksTable.getRowCount();
        CustomTableModel tableModel = ((CustomPageTable) stacksTable).getCustomTableModel();

        AccountModel account = ((AccountStore) ServiceManager.getService(AccountStore.class)).getModel().getCurrentAccount();
        if(null==account||null==account.getProfileName()){

            try {
                throw new ClientException("account is not configured");
            } catch (ClientException e) {
                e.printStackTrace();
            }
        }
        assert account != null;
        assert regionModel != null;
        try {
            RosService rosService = getRosService(account.getAk(), account.getSecret(), regionModel.getRegionId());
            //查询选中行的资源栈状态，状态是DELETE_COMPLETE的从列表中去除，否则同步状态
            Object rawObj = stacksTable.getValueAt(rowNumber, 1);
            String stackId = ((RosStack) rawObj).getStackId();
            GetStackResponse getStackResponse = rosService.getStack(regionModel.getRegionId(), stackId);
            String stackStatus = getStackResponse.getStatus();
            if (rawObj instanceof RosStack) {
                RosStack newStack = (RosStack) rawObj;
                assert tableModel != null;
                List data = tableModel.getData();
                //数据已经删除
                if ("DELETE_COMPLETE".equals(stackStatus)) {
                    data.remove(rowNumber);
                    tableModel.fireTableRowsUpdated(rowNumber, rowNumber);
                    //删除的是最后一行时需要刷新全部，重画页码的数量
                    if (rowNumber + 1 == totalRowCount) {
                        loadRosStackList("");
                        return;
                    }
                } else {
                    //没有删除则正常同步数据
                    newStack.setStackStatus(stackStatus);
                    data.set(rowNumber, newStack);
                }
                tableModel.fireTableRowsUpdated(rowNumber, rowNumber);
            }
            return;



        } catch (ClientException | ConnectTimeoutException e) {
            e.printStackTrace();
        }
    }

    public void configAkSk() {
        if (AccountUtils.hasAccount()) {
            loadRosStackList("");
        } else if (AccountUtils.hasAccount()) {
            loadRosStackList("");
        } else {
            ExecutionUtils.invokeLater(() -> {
                ((CustomPageTable) stacksTable).reloadTableData((Function<CustomPageTable, List>) customPageTable -> new ArrayList<>());
                tipsLabel.setText("请先配置ak/sk...");
            });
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
        containerPanel = new JPanel();
        containerPanel.setLayout(new GridLayoutManager(3, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, 1, false, false));
        containerPanel.add(topPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, true));
        topPanel.add(region, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        searchTextFiled = new JTextField();
        topPanel.add(searchTextFiled, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        topPanel.add(searchButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        createButton = new JButton();
        createButton.setText("Create Stack");
        topPanel.add(createButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tipsPanel = new JPanel();
        tipsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        containerPanel.add(tipsPanel, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, true));
        tipsLabel.setText("数据加载中...");
        tipsPanel.add(tipsLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        centerPanel = new JPanel();
        centerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        containerPanel.add(centerPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        centerPanel.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        scrollPanel.setViewportView(stacksTable);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return containerPanel;
    }

}

package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.model.sls.SlsProject;
import com.tordenix.intellij.service.sls.SlsService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.window.view.TabContentManager;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.SlsTableButtons;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;

public class SLSContent extends BaseContent {

    private Logger logger;
    private JPanel top;
    private JPanel center;
    private JPanel footer;
    private JComboBox<RegionModel> region;
    private JComboBox<AccountModel> account;
    private JComboBox<SlsProject> project;
    private JScrollPane scrollPanel;
    private JTable table;
    private JLabel tips;
    private JPanel container;

    private List<SlsLogStore> middleResult;
    private AccountWrapper accountWrapper;

    private boolean completed;
    private boolean init;

    private Project myProject;
    private boolean open;

    private static final String DEFAULT_REGION_KEY = "SLS_VIEW_DEFAULT_REGION_ID";
    private static final String DEFAULT_PROJECT_KEY = "SLS_VIEW_DEFAULT_PROJECT_ID";

    public SLSContent(Project myProject) {
        super(null, "Alibaba Cloud SLS",false);
        logger = Logger.getInstance(SLSContent.class);

        middleResult = new ArrayList<>();
        this.myProject = myProject;

        open = false;

        addListeners();
    }

    @Override
    protected JPanel getCenterPanel() {
        return container;
    }

    public void configAkSk() {
        completed = false;
        loadAccount();
        initAccount();
    }

    public void initAccount() {
        AccountModel model = accountWrapper.getCurrentAccount();
        completed = true;
        if (model == null) {
            loadProject();
        } else {
            if (project.getItemCount() == 0 && account.getSelectedItem().equals(model)) {
                loadProject();
            }
            account.setSelectedItem(model);
        }
    }

    public void initRegion() {
        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        if (defaultRegion.isPresent()) {
            defaultRegion.ifPresent((regionText) -> {
                Optional<RegionModel> regionModelOptional = IntStream.iterate(0, (x) -> x + 1).limit(region.getItemCount())
                        .mapToObj((i) -> region.getItemAt(i))
                        .filter((r) -> r.getRegionId().equals(regionText)).findAny();
                if (regionModelOptional.isPresent()) {
                    region.setSelectedItem(regionModelOptional.get());
                } else if (region.getItemCount() > 0) {
                    region.setSelectedIndex(0);
                }
            });
        } else {
            region.setSelectedIndex(0);
        }

    }

    public void initProject() {
        init = false;
        if (!open) {
            PluginUtils.stat(EventTypeEnum.SLS_Tab_Open);
        }
        open = true;
        Optional<String> defaultProject = StorageUtils.getValue(DEFAULT_PROJECT_KEY);
        if (defaultProject.isPresent()) {
            defaultProject.ifPresent((projectText) -> {
                Optional<SlsProject> slsProjectOptional = IntStream.iterate(0, (x) -> x + 1).limit(project.getItemCount())
                        .mapToObj((i) -> project.getItemAt(i))
                        .filter((r) -> r.getName().equals(projectText)).findAny();
                if (slsProjectOptional.isPresent()) {
                    project.setSelectedItem(slsProjectOptional.get());
                } else if (project.getItemCount() > 0) {
                    project.setSelectedIndex(0);
                }
            });
        } else if (project.getItemCount() > 0) {
            project.setSelectedIndex(0);
        }
    }

    /**
     * 加载 ak/sk配置
     */
    private void loadAccount() {
        accountWrapper = ServiceManager.getService(AccountStore.class).getModel();
        HashMap<String, AccountModel> accounts = accountWrapper.getAllAccount();
        List<AccountModel> models = new ArrayList<>(accounts.values());
        account.removeAllItems();
        models.forEach(account::addItem);
    }

    /**
     * 加载 sls project
     */
    private void loadProject() {
        new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                AccountModel accountModel = (AccountModel) account.getSelectedItem();
                RegionModel regionModel = (RegionModel) region.getSelectedItem();

                if (accountModel != null && regionModel != null) {
                    ExecutionUtils.invokeLater(() -> tips.setText("数据加载中..."));
                    try {
                        if (!init) {
                            StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());
                        }

                        String key = SlsService.getKey(accountModel.getAk(), regionModel.getRegionId());
                        SlsService slsService = SlsService.getSlsService(key);
                        if (slsService == null) {
                            slsService = new SlsService(accountModel.getAk(), accountModel.getSecret(), regionModel.getRegionId());
                            SlsService.setSlsService(key, slsService);
                        }

                        project.removeAllItems();
                        List<SlsProject> projects = slsService.listProjects();
                        projects.forEach(project::addItem);

                        if (tips.getText().equals("数据加载中...")) {
                            ExecutionUtils.invokeLater(() -> tips.setText("数据加载完毕"));
                        }
                    } catch (Exception e) {
                        String message = String.format("查询sls失败: %s", ExceptionUtils.translate(e));
                        ExecutionUtils.invokeLater(() -> tips.setText(message));
                    }

                    if (project.getSelectedItem() != null) {
                        loadLogStore();
                    } else {
                        ExecutionUtils.invokeLater(() -> {
                            middleResult = new ArrayList<>();
                            ((CustomPageTable)table).reloadTableData((customPageTable) -> middleResult);
                        });
                    }
                } else {
                    project.removeAllItems();
                    if (accountModel == null) {
                        ExecutionUtils.invokeLater(() -> tips.setText("请先配置ak/sk..."));
                    }
                    loadLogStore();
                }
                return null;
            }
        }.execute();
    }

    /**
     * 加载 logStore
     */
    private void loadLogStore() {
        if (open) {
            PluginUtils.stat(EventTypeEnum.SLS_List_Logstore);
        }

        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                AccountModel accountModel = (AccountModel) account.getSelectedItem();
                RegionModel regionModel = (RegionModel) region.getSelectedItem();
                SlsProject slsProject = (SlsProject) project.getSelectedItem();

                if (accountModel != null && regionModel != null && slsProject != null) {
                    ExecutionUtils.invokeLater(() -> tips.setText("数据加载中..."));
                    try {
                        if (!init) {
                            StorageUtils.setValue(DEFAULT_PROJECT_KEY, slsProject.getName());
                        }

                        String key = SlsService.getKey(accountModel.getAk(), regionModel.getRegionId());
                        SlsService slsService = SlsService.getSlsService(key);
                        if (slsService == null) {
                            slsService = new SlsService(accountModel.getAk(), accountModel.getSecret(), regionModel.getRegionId());
                            SlsService.setSlsService(key, slsService);
                        }

                        middleResult = new ArrayList<>();
                        middleResult = slsService.listLogStores(slsProject.getName());
                        middleResult.forEach((slsLogStore) -> slsLogStore.setProfile(accountModel.getProfileName())
                                .setAccount(accountModel.getAk())
                                .setRegion(regionModel.getRegionId())
                                .setRegionName(regionModel.getRegionName())
                                .setProject(slsProject.getName()));

                        ExecutionUtils.invokeLater(() -> tips.setText("数据加载完毕"));
                    } catch (Exception e) {
                        String message = String.format("查询sls LogStore失败: %s", ExceptionUtils.translate(e));
                        ExecutionUtils.invokeLater(() -> tips.setText(message));
                    } finally {
                        ExecutionUtils.invokeLater(() -> ((CustomPageTable)table).reloadTableData((customPageTable) -> middleResult));
                    }
                } else {
                    middleResult = new ArrayList<>();
                    ExecutionUtils.invokeLater(() -> ((CustomPageTable)table).reloadTableData((customPageTable) -> middleResult));
                }
                return null;
            }
        }.execute();
    }

    private void addListeners() {
        account.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                AccountModel model = (AccountModel) account.getSelectedItem();
                if (model != null && completed) {
                    accountWrapper.setDefaultProfile(model.getProfileName());
                    loadProject();
                }
            }
        });

        region.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                loadProject();
            }
        });

        project.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                loadLogStore();
            }
        });
    }

    private void createUIComponents() {
        init = true;

        List<String> columnName = Arrays.asList("LogStore", "Actions");
        table = new CustomPageTable<SlsLogStore>(columnName, new ArrayList<>(), CustomPageTable.PAGE_SIZE, (slsLogStore) -> {
            JBLabel jbLabel = new JBLabel(slsLogStore.getName());
            jbLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        String key = slsLogStore.getKey();
                        if (!TabContentManager.openWindow(getManager(), key)) {
                            String title = SlsUtils.getTitle(slsLogStore.getProject(), slsLogStore.getName());
                            Content content = new SlsLogContent(myProject, title, slsLogStore, null, null);
                            content.setCloseable(true);
                            TabContentManager.openWindow(getManager(), key, content);
                        }
                    }
                }
            });
            jbLabel.setToolTipText("双击查看日志");
            return jbLabel;
        }, (slsLogStore) -> new SlsTableButtons(myProject, slsLogStore, getManager()).getPanel());

        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setMaxWidth(200);

        scrollPanel = new JBScrollPane(table);
        scrollPanel.setAutoscrolls(true);

        account = new CustomComboBox<>(AccountModel::getProfileName);
        region = new CustomComboBox<>(RegionModel::getRegionName);
        project = new CustomComboBox<>(SlsProject::getName);
        loadAccount();

        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.SLS);
        region.removeAllItems();
        regionModels.forEach(region::addItem);

        loadProject();

        tips = new JBLabel("等待数据加载...");
    }
    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }


    private void $$$setupUI$$$() {
        createUIComponents();
        container = new JPanel();
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 5, 10), -1, -1, false, false));
        container.setEnabled(true);
        top = new JPanel();
        top.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, 1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        top.add(region, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        top.add(account, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        top.add(project, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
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

package com.tordenix.intellij.runner.edas.serviceExam;

import com.alibaba.fastjson.JSON;
import com.tordenix.commons.util.StringUtils;
import com.tordenix.intellij.model.edas.agent.AgentConstants;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestModel;
import com.tordenix.intellij.runner.edas.serviceExam.dubbo.EdasDubboTestDialog;
import com.tordenix.intellij.runner.edas.serviceExam.history.HistoryActionForm;
import com.tordenix.intellij.runner.edas.serviceExam.history.HistoryModel;
import com.tordenix.intellij.runner.edas.serviceExam.hsf.EdasHsfTestDialog;
import com.tordenix.intellij.runner.edas.serviceExam.springcloud.EdasSpringCloudTestDialog;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.window.view.table.CustomTable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasServiceTestDialog extends DialogWrapper {

    private static final String TITLE = "API调试";

    private static final String EMPTY_TEXT_PLACE_HOLDER = "--";

    private static final String HISTORY_DATA_FILE = AgentConstants.MST_DIR + File.separator + "data";

    private static final int MAX_HISTORY_SIZE = 50;
    private JPanel rootPanel;
    private JTabbedPane serviceTypePanel;
    private EdasSpringCloudTestDialog springCloudTestDialog;

    private EdasDubboTestDialog dubboTestDialog;

    private EdasHsfTestDialog hsfTestDialog;

    private OpenEdasForm openEdasForm;
    private JPanel springCloudPanel;
    private JPanel dubboPanel;
    private JPanel historyPanel;
    private JScrollPane historyScrollPanel;
    private JTable historyTable;
    private JPanel openTipsPanel;
    private JPanel hsfPanel;

    private ThreadPoolExecutor threadPool;

    private static volatile EdasServiceTestModel serviceTestModel;

    private EdasApiService edasApiService;

    private List<HistoryModel> historyModels;

    private Project project;

    public EdasServiceTestDialog(Project project) {
        super(project, true);
        this.project = project;
        $$$setupUI$$$();
        setTitle(TITLE);
        init();
        addListener();
        selectTab();
        checkIfOpenEdas();
    }

    @Override
    protected void dispose() {
        saveHistoryToLocal();
        super.dispose();
    }

    private void checkIfOpenEdas() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean isOpen = edasApiService.checkIfAccountIfOpen();
                if (!isOpen) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            openTipsPanel.setVisible(true);
                        }
                    }, ModalityState.any());
                }
            }

        });
    }

    private void selectTab() {
        chooseTab(serviceTestModel.getCurrentServiceType());
    }

    private void addListener() {
        serviceTypePanel.addChangeListener(event -> {
            int index = serviceTypePanel.getSelectedIndex();
            switch (index) {
                case 0:
                    serviceTestModel.setCurrentServiceType(ServiceType.springCloud);
                    break;
                case 1:
                    serviceTestModel.setCurrentServiceType(ServiceType.dubbo);
                    break;
                case 2:
                    serviceTestModel.setCurrentServiceType(ServiceType.hsf);
                    break;
            }
        });
    }


    /**
     * 加载历史数据
     */
    public void reloadHistory(EdasServiceTestModel testModel, ServiceType serviceType) {
        serviceTestModel = testModel;
        switch (serviceType) {
            case springCloud:
                springCloudTestDialog.reloadHistory(testModel);
                break;
            case dubbo:
                dubboTestDialog.reloadHistory(testModel);
                break;
            case hsf:
                hsfTestDialog.reloadHistory(testModel);
                break;
        }
    }

    /**
     * 切换tab
     */
    public void chooseTab(ServiceType serviceType) {
        switch (serviceType) {
            case springCloud:
                serviceTypePanel.setSelectedIndex(0);
                break;
            case dubbo:
                serviceTypePanel.setSelectedIndex(1);
                break;
            case hsf:
                serviceTypePanel.setSelectedIndex(2);
                break;
        }
    }

    /**
     * 保存历史记录
     */
    public void saveHistory(ServiceType serviceType) {
        //深拷贝数据
        String json = JSON.toJSONString(serviceTestModel);
        EdasServiceTestModel history = JSON.parseObject(json, EdasServiceTestModel.class);
        historyModels.add(0, new HistoryModel(serviceType, history));
        while (historyModels.size() > MAX_HISTORY_SIZE) {
            historyModels.remove(historyModels.size() - 1);
        }
        CustomTable<HistoryModel> table = (CustomTable<HistoryModel>) historyTable;
        table.getCustomTableModel().getData().clear();
        table.getCustomTableModel().getData().addAll(historyModels);
        table.getCustomTableModel().fireTableDataChanged();
    }

    /**
     * 保存历史记录到本地
     */
    private void saveHistoryToLocal() {
        try {
            File dir = new File(AgentConstants.MST_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String content = JSON.toJSONString(historyModels);
            File file = new File(HISTORY_DATA_FILE);
            if (file.exists()) {
                file.delete();
            }
            Files.write(Paths.get(HISTORY_DATA_FILE), content.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 从磁盘加载历史记录
     */
    private void loadHistoryFromDisk() {
        File file = new File(HISTORY_DATA_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            String content = new String(Files.readAllBytes(Paths.get(HISTORY_DATA_FILE)), StandardCharsets.UTF_8);
            if (StringUtils.isNotEmpty(content)) {
                List<HistoryModel> models = JSON.parseArray(content, HistoryModel.class);
                this.historyModels = new ArrayList<>(models);
                CustomTable<HistoryModel> table = (CustomTable<HistoryModel>) historyTable;
                table.getCustomTableModel().getData().clear();
                table.getCustomTableModel().getData().addAll(historyModels);
                table.getCustomTableModel().fireTableDataChanged();
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected Action @NotNull [] createActions() {
        return new Action[0];
    }

    private List<HistoryModel> loadHistoryDataFromDisk() {
        historyModels = new ArrayList<>();
        File file = new File(HISTORY_DATA_FILE);
        if (!file.exists()) {
            return historyModels;
        }

        try {
            String content = new String(Files.readAllBytes(Paths.get(HISTORY_DATA_FILE)), StandardCharsets.UTF_8);
            if (StringUtils.isNotEmpty(content)) {
                List<HistoryModel> models = JSON.parseArray(content, HistoryModel.class);
                this.historyModels = new ArrayList<>(models);
            }
        } catch (IOException e) {
        }
        return historyModels;
    }


    /**
     * 需要自定义的组件在这个方法中声明
     */
    private void createUIComponents() {
        edasApiService = new EdasApiService();

        // 自定义pool
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            AtomicInteger ai = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ServiceTest worker thread-" + ai.incrementAndGet());
                return thread;
            }
        };
        threadPool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.DAYS,
                new LinkedBlockingQueue<Runnable>(65535), namedThreadFactory,
                new ThreadPoolExecutor.AbortPolicy());

        openEdasForm = new OpenEdasForm();
        openTipsPanel = openEdasForm.getRootPanel();
        openTipsPanel.setVisible(false);

        //初始化数据
        if (serviceTestModel == null) {
            serviceTestModel = new EdasServiceTestModel();
            serviceTestModel.setSpringCloudModel(new EdasServiceTestModel.SpringCloudModel());
            serviceTestModel.setDubboModel(new EdasServiceTestModel.DubboModel());
            serviceTestModel.setHsfModel(new EdasServiceTestModel.HsfModel());
            serviceTestModel.setCurrentServiceType(ServiceType.springCloud);
        }

        loadHistoryDataFromDisk();
        springCloudTestDialog = new EdasSpringCloudTestDialog(project, this, serviceTestModel, threadPool);
        springCloudPanel = springCloudTestDialog.getRootPanel();
        dubboTestDialog = new EdasDubboTestDialog(project, this, serviceTestModel, threadPool);
        dubboPanel = dubboTestDialog.getRootPanel();
        hsfTestDialog = new EdasHsfTestDialog(project, this, serviceTestModel, threadPool);
        hsfPanel = hsfTestDialog.getRootPanel();
        this.historyScrollPanel = new JBScrollPane();
        List<String> columnName = Arrays.asList("时间", "类型", "地址", "操作");
        historyTable = new CustomTable<HistoryModel>(columnName, new ArrayList<>(historyModels), historyModel -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long timestamp = 0;
            switch (historyModel.getServiceType()) {
                case springCloud:
                    timestamp = historyModel.getTestModel().getSpringCloudModel() != null ? historyModel.getTestModel().getSpringCloudModel().getCreateTime() : 0;
                    break;
                case dubbo:
                    timestamp = historyModel.getTestModel().getDubboModel() != null ? historyModel.getTestModel().getDubboModel().getCreateTime() : 0;
                    break;
                case hsf:
                    timestamp = historyModel.getTestModel().getHsfModel() != null ? historyModel.getTestModel().getHsfModel().getCreateTime() : 0;
                    break;
            }
            return new JBLabel(format.format(new Date(timestamp)));
        }, historyModel -> {
            String type;
            switch (historyModel.getServiceType()) {
                case springCloud:
                    type = "Spring Cloud";
                    break;
                case dubbo:
                    type = "Dubbo";
                    break;
                case hsf:
                    type = "HSF";
                    break;
                default:
                    type = "";
            }
            return new JBLabel(type);
        }, historyModel -> {
            // 地址：Spring Cloud 为 URL，Dubbo/HSF 为方法
            switch (historyModel.getServiceType()) {
                case springCloud:
                    return new JBLabel(historyModel.getTestModel().getSpringCloudModel() != null ? historyModel.getTestModel().getSpringCloudModel().getUrl() : "");
                case dubbo:
                    return new JBLabel(historyModel.getTestModel().getDubboModel() != null ? historyModel.getTestModel().getDubboModel().getMethod().toString() : "");
                case hsf:
                    return new JBLabel(historyModel.getTestModel().getHsfModel() != null ? historyModel.getTestModel().getHsfModel().getMethod().toString() : "");
            }
            return new JBLabel("");
        }, historyModel -> {
            // 渲染
            HistoryActionForm actionForm = new HistoryActionForm(this, historyModel);
            return actionForm.getRootPanel();
        });
        historyTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        historyTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        historyTable.getColumnModel().getColumn(2).setPreferredWidth(450);
        historyTable.getColumnModel().getColumn(3).setPreferredWidth(150);
        this.historyScrollPanel.add(historyTable);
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
        rootPanel = new JPanel();
        rootPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setPreferredSize(new Dimension(895, 600));
        serviceTypePanel = new JTabbedPane();
        rootPanel.add(serviceTypePanel, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        serviceTypePanel.addTab("Spring Cloud", null, springCloudPanel, null);
        serviceTypePanel.addTab("Dubbo", null, dubboPanel, null);
        serviceTypePanel.addTab("HSF", null, hsfPanel, null);
        historyPanel = new JPanel();
        historyPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        serviceTypePanel.addTab("历史记录", null, historyPanel, null);
        historyPanel.add(historyScrollPanel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        historyScrollPanel.setViewportView(historyTable);
        rootPanel.add(openTipsPanel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

}

/*
 * Each tab keeps its selections and texts in its own part of a shared EdasServiceTestModel,
 * reached through model(). Subclasses supply that part, the service and method objects, the tips
 * and the test call. Lookups run on the caller's thread pool and post their results to the UI
 * thread, where replaceItems refills a combo and reselects the stored value. The combo listeners
 * then write selections back into the model and start the next lookup: region leads to namespaces,
 * service to methods.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceMethodPageResponse;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppInstanceModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRpcInterfaceModel;
import com.tordenix.intellij.model.edas.EdasRpcMethodModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.servicetest.EdasRunApiTestModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestModel;
import com.tordenix.intellij.runner.edas.EdasJsonUtils;
import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestExceptionUtils;
import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestUtils;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * A Dubbo or HSF tab of the service test dialog: pick a region, namespace, service and method, give
 * the arguments (a JSON array) and attachments, and call a provider through the cloud test engine.
 * The tabs differ in their service type, their models and the test call.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractRpcTestDialog<S extends EdasRpcInterfaceModel, M extends EdasRpcMethodModel,
        C extends ServiceTestRpcContext<S, M>> {
    private static final String TITLE = ServiceTestUtils.TITLE;

    private final JPanel rootPanel = new JPanel(new BorderLayout());
    private final JComboBox<EdasRegionModel> regionCombo = new JComboBox<>();
    private final JComboBox<EdasNamespaceModel> namespaceCombo = new JComboBox<>();
    /**
     * Holds subclass service objects; reselection and de-duplication both rely on their equals.
     */
    private final JComboBox<S> serviceCombo = new JComboBox<>();
    private final JComboBox<M> methodCombo = new JComboBox<>();
    private final JButton searchServiceBtn = new JButton("查询");
    private final JButton sendBtn = new JButton("测试");
    private final JTextArea bodyTxt = new JTextArea();
    private final JTextArea attachmentsTxt = new JTextArea();
    private final JTextArea respBody = new JTextArea();

    private final ServiceType serviceType;
    private final String serviceLabel;
    private final EventTypeEnum testEvent;
    private final Project project;
    private final EdasServiceTestDialog serviceTestDialog;
    /**
     * Supplied and owned by the caller; this class only submits tasks to it.
     */
    private final ThreadPoolExecutor threadPool;
    private final EdasApiService edasApiService = new EdasApiService();
    /**
     * Replaced by reloadHistory; volatile so a replacement is visible to any thread that later
     * calls model().
     */
    private volatile EdasServiceTestModel serviceTestModel;

    protected AbstractRpcTestDialog(Project project, EdasServiceTestDialog serviceTestDialog, EdasServiceTestModel serviceTestModel,
                                    ThreadPoolExecutor threadPool, ServiceType serviceType, String serviceLabel,
                                    EventTypeEnum testEvent) {
        this.serviceType = serviceType;
        this.serviceLabel = serviceLabel;
        this.testEvent = testEvent;
        this.project = project;
        this.serviceTestDialog = serviceTestDialog;
        this.serviceTestModel = serviceTestModel;
        this.threadPool = threadPool;
        // Order matters: setupUI needs the tips and creates the widgets that reset fills.
        // Listeners come last, so the synchronous combo refills in reset do not write back into
        // the model or start a method lookup.
        setupUI();
        resetFromPersistModel();
        addListeners();
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    public void reloadHistory(EdasServiceTestModel testModel) {
        // Unlike the constructor, this runs with the listeners attached, so a stored service is
        // selected through its listener, written back to the model and its methods loaded.
        this.serviceTestModel = testModel;
        resetFromPersistModel();
    }

    /** This tab's part of the test model, made when it has none. */
    protected abstract EdasServiceTestModel.RpcModel<S, M> model(EdasServiceTestModel testModel);

    protected abstract S newService(String serviceName, String group, String version, String appId, String appName, String namespaceId);

    /**
     * paramTypes is the parsed list and originalParamTypesStr the JSON text it came from, "[]"
     * when the listing gave none.
     */
    protected abstract M newMethod(String methodName, List<String> paramTypes, String originalParamTypesStr);

    /** The placeholder that heads the method list. */
    protected abstract M selectTips();

    protected abstract String paramsTips();

    /**
     * Serves as the attachments tooltip and as their initial text when the stored attachments are
     * empty.
     */
    protected abstract String keyValueTips();

    protected abstract C newContext();

    /**
     * May be called up to 20 times with the same context while the engine reports it is still
     * starting.
     */
    protected abstract EdasRunApiTestModel test(EdasApiService edasApiService, C context) throws Exception;

    private EdasServiceTestModel.RpcModel<S, M> model() {
        return model(serviceTestModel);
    }

    private void setupUI() {
        JPanel selectors = new JPanel(new GridLayout(0, 2, 4, 4));
        selectors.add(new JLabel("区域"));
        selectors.add(regionCombo);
        selectors.add(new JLabel("微服务空间"));
        selectors.add(namespaceCombo);
        selectors.add(new JLabel("服务"));
        JPanel service = new JPanel(new BorderLayout());
        service.add(serviceCombo, BorderLayout.CENTER);
        service.add(searchServiceBtn, BorderLayout.EAST);
        selectors.add(service);
        selectors.add(new JLabel("方法"));
        JPanel method = new JPanel(new BorderLayout());
        method.add(methodCombo, BorderLayout.CENTER);
        method.add(sendBtn, BorderLayout.EAST);
        selectors.add(method);
        bodyTxt.setToolTipText(paramsTips());
        attachmentsTxt.setToolTipText(keyValueTips());
        respBody.setEditable(false);
        JTabbedPane request = new JTabbedPane();
        request.addTab("参数", new JScrollPane(bodyTxt));
        request.addTab("Attachments", new JScrollPane(attachmentsTxt));
        JTabbedPane response = new JTabbedPane();
        response.addTab("响应", new JScrollPane(respBody));
        rootPanel.add(selectors, BorderLayout.NORTH);
        rootPanel.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, request, response), BorderLayout.CENTER);
    }

    /**
     * The service and method combos get only the stored item, so they show it before any lookup;
     * region and namespace are reselected by id once loadRegions finishes.
     */
    private void resetFromPersistModel() {
        EdasServiceTestModel.RpcModel<S, M> model = model();
        bodyTxt.setText(StringUtils.isEmpty(model.getBody()) ? "[]" : model.getBody());
        attachmentsTxt.setText(StringUtils.isEmpty(model.getAttachments()) ? keyValueTips() : model.getAttachments());
        respBody.setText(model.getRespBody());
        replaceItems(serviceCombo, model.getService() == null ? Collections.emptyList() : List.of(model.getService()), model.getService());
        replaceItems(methodCombo, model.getMethod() == null ? Collections.emptyList() : List.of(model.getMethod()), model.getMethod());
        loadRegions(model.getRegion() == null ? null : model.getRegion().getRegionId(),
                model.getNamespace() == null ? null : model.getNamespace().getNamespaceId());
    }

    private void addListeners() {
        // A region with id "-1" is ignored, so picking the placeholder neither changes the model
        // nor loads namespaces. The stored namespace id is passed on so that namespace is
        // reselected when present.
        regionCombo.addItemListener(e -> {
            EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
            if (e.getStateChange() == ItemEvent.SELECTED && region != null && !"-1".equals(region.getRegionId())) {
                model().setRegion(region);
                loadNamespaces(region.getRegionId(), model().getNamespace() == null ? null : model().getNamespace().getNamespaceId());
            }
        });
        namespaceCombo.addItemListener(e -> {
            // Whatever ends up selected is stored, placeholder included, since replaceItems first
            // selects the list's first item.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model().setNamespace((EdasNamespaceModel) namespaceCombo.getSelectedItem());
            }
        });
        serviceCombo.addItemListener(e -> {
            // Each selection, including the automatic one when the combo is refilled, starts a
            // method lookup.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model().setService((S) serviceCombo.getSelectedItem());
                loadMethods();
            }
        });
        methodCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model().setMethod((M) methodCombo.getSelectedItem());
            }
        });
        searchServiceBtn.addActionListener(e -> loadServices());
        // runTest runs on the UI thread and blocks in its progress dialog, so the button stays
        // disabled for the whole call; finally re-enables it after errors too.
        sendBtn.addActionListener(e -> {
            try {
                sendBtn.setEnabled(false);
                runTest();
            } catch (Throwable t) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(t.getMessage()));
            } finally {
                sendBtn.setEnabled(true);
            }
        });
    }

    private void loadRegions(String selectedRegionId, String selectedNamespaceId) {
        // The placeholder goes first, so it is what the refilled combo selects when no stored
        // region matches.
        threadPool.execute(() -> {
            List<EdasRegionModel> items = new ArrayList<>();
            items.add(EdasRegionModel.SELECT_TIPS);
            EdasRegionModel target = null;
            for (RegionModel region : RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS)) {
                EdasRegionModel item = new EdasRegionModel(region.getRegionId(), region.getRegionName());
                // Matching is by region id; with no match, target stays null.
                if (region.getRegionId() != null && region.getRegionId().equals(selectedRegionId)) {
                    target = item;
                }
                items.add(item);
            }
            EdasRegionModel selected = target;
            invokeLater(() -> replaceItems(regionCombo, items, selected));
            // Namespaces are requested from here instead of waiting for the region combo to
            // refill.
            if (selected != null) {
                loadNamespaces(selected.getRegionId(), selectedNamespaceId);
            }
        });
    }

    private void loadNamespaces(String regionId, String selectedNamespaceId) {
        threadPool.execute(() -> {
            // Copied so the inserts below never touch the list the service returned.
            List<EdasNamespaceModel> namespaces = new ArrayList<>(edasApiService.getNamespaceByRegionId(regionId, false));
            // Two inserts at 0 give placeholder, default namespace, then the fetched ones. The
            // default namespace uses the region id as its id: region cn-hangzhou gives id
            // cn-hangzhou.
            namespaces.add(0, new EdasNamespaceModel(regionId, "默认"));
            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
            EdasNamespaceModel target = namespaces.stream()
                    .filter(n -> n.getNamespaceId() != null && n.getNamespaceId().equals(selectedNamespaceId)).findFirst().orElse(null);
            invokeLater(() -> replaceItems(namespaceCombo, namespaces, target));
        });
    }

    private void loadServices() {
        EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
        EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        // Checked on the UI thread before any request; an id of "-1" marks a placeholder.
        if (region == null || "-1".equals(region.getRegionId())) {
            ServiceTestUtils.alertError(TITLE, "区域未选择");
            return;
        }
        if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
            ServiceTestUtils.alertError(TITLE, "微服务空间未选择");
            return;
        }
        threadPool.execute(() -> {
            try {
                GetServiceListPageResponse response = edasApiService.getServiceListPage(region.getRegionId(), namespace.getNamespaceId(),
                        serviceType.name(), "service", "", 1, 50);
                // A missing code is accepted; any code other than 200 aborts with the response
                // message.
                if (response.getCode() != null && response.getCode() != 200) {
                    throw new Exception("查询" + serviceLabel + "服务失败: " + response.getMessage());
                }
                List<S> services = new ArrayList<>();
                if (response.getData() != null && response.getData().getContent() != null) {
                    for (GetServiceListPageResponse.Data.MseServiceResponse s : response.getData().getContent()) {
                        S item = newService(s.getServiceName(), s.getGroup(), s.getVersion(),
                                s.getEdasAppId(), s.getEdasAppName(), namespace.getNamespaceId());
                        if (!services.contains(item)) {
                            services.add(item);
                        }
                    }
                }
                // The stored service is reselected if it is in the new list; otherwise the first
                // service stays selected and triggers a method lookup.
                invokeLater(() -> replaceItems(serviceCombo, services, model().getService()));
            } catch (Exception ex) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(ex.getMessage()));
            }
        });
    }

    private void loadMethods() {
        EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
        S service = (S) serviceCombo.getSelectedItem();
        if (region == null || service == null || StringUtils.isEmpty(service.getServiceName())) {
            return;
        }
        threadPool.execute(() -> {
            try {
                GetServiceMethodPageResponse response = edasApiService.getServiceMethodPage(region.getRegionId(), service.getNamespaceId(),
                        serviceType.name(), service.getServiceName(), service.getGroup(), service.getVersion(), service.getAppId(), 1, 100);
                List<M> methods = new ArrayList<>();
                methods.add(selectTips());
                if (response != null && response.getData() != null && response.getData().getResult() != null) {
                    for (GetServiceMethodPageResponse.Data.Method m : response.getData().getResult()) {
                        // Example: ["java.lang.String","int"] parses to a two-element list, and a
                        // blank value becomes an empty list; malformed text makes parseArray
                        // throw, which the catch reports.
                        String types = StringUtils.isEmpty(m.getParameterTypes()) ? "[]" : m.getParameterTypes();
                        methods.add(newMethod(m.getName(), JSON.parseArray(types, String.class), types));
                    }
                }
                invokeLater(() -> replaceItems(methodCombo, methods, model().getMethod()));
            } catch (Exception ex) {
                ServiceTestUtils.alertError(TITLE, ServiceTestExceptionUtils.transformExceptionMessage(ex.getMessage()));
            }
        });
    }

    private void runTest() throws Exception {
        // Recorded before validation, so attempts that fail the checks are counted too.
        PluginUtils.stat(testEvent);
        C context = newContext();
        EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
        EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        S service = (S) serviceCombo.getSelectedItem();
        M method = (M) methodCombo.getSelectedItem();
        if (region == null || "-1".equals(region.getRegionId())) {
            ServiceTestUtils.alertError(TITLE, "区域未选择");
            return;
        }
        if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
            ServiceTestUtils.alertError(TITLE, "微服务空间未选择");
            return;
        }
        if (service == null || StringUtils.isEmpty(service.getServiceName())) {
            ServiceTestUtils.alertError(TITLE, "服务未选择");
            return;
        }
        if (method == null || selectTips().getMethodName().equals(method.getMethodName())) {
            ServiceTestUtils.alertError(TITLE, "方法未选择");
            return;
        }
        // Provider instances are looked up by the service's app id; if none are found, the
        // exception is shown by the button's handler.
        List<EdasAppInstanceModel> instances = ServiceTestUtils.getAppInstance(region.getRegionId(), namespace.getNamespaceId(), service.getAppId(), serviceType);
        if (instances.isEmpty()) {
            throw new Exception("当前服务未发现注册Provider，请检查应用是否正常.");
        }
        context.setRegionId(region.getRegionId());
        context.setNamespaceId(namespace.getNamespaceId());
        context.setAppId(service.getAppId());
        context.setAppName(service.getAppName());
        context.setInterfaceModel(service);
        context.setMethodModel(method);
        context.setUrl(serviceType.name() + "://" + instances.get(0).getIp() + ":" + instances.get(0).getPort());
        context.setBody(bodyTxt.getText());
        context.setAttachments(attachmentsTxt.getText());
        // Stored before the call, so the arguments and attachments are kept even if the test then
        // fails.
        model().setBody(bodyTxt.getText());
        model().setAttachments(attachmentsTxt.getText());

        // One-element arrays carry the result and any error out of the lambda, whose captured
        // variables must be effectively final.
        EdasRunApiTestModel[] result = new EdasRunApiTestModel[1];
        Throwable[] error = new Throwable[1];
        // While the cloud test engine starts, the call is repeated for up to 20 seconds.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
            try {
                // The loop stops at the first answer that is missing, not 200, without data, or
                // not WAITING. If all 20 answers say WAITING, the last one is kept and the SUCCESS
                // check below rejects it.
                for (int i = 0; i < 20; i++) {
                    result[0] = test(edasApiService, context);
                    if (result[0] == null || result[0].getCode() != 200 || result[0].getData() == null
                            || !ServiceTestEngineStatus.WAITING.name().equals(result[0].getData().getEngineStatus())) {
                        return;
                    }
                    Thread.sleep(1000);
                }
            } catch (Throwable t) {
                // Errors, an interrupted sleep included, are stored and rethrown on the calling
                // thread after the dialog closes.
                error[0] = t;
            }
        }, "正在发起请求", false, project);
        if (error[0] != null) {
            throw new Exception("测试异常: " + error[0].getMessage());
        }
        if (result[0] == null || result[0].getCode() != 200) {
            throw new Exception("测试失败: " + (result[0] == null ? "" : result[0].getMessage()));
        }
        if (result[0].getData() == null || !ServiceTestEngineStatus.SUCCESS.name().equals(result[0].getData().getEngineStatus())) {
            throw new Exception("接口响应异常: " + JSON.toJSONString(result[0]));
        }
        // Only on success is the content shown and stored with its create time, and history saved
        // for this service type.
        String content = EdasJsonUtils.prettyPrintJson(result[0].getData().getContent());
        respBody.setText(content);
        model().setRespBody(content);
        model().setCreateTime(result[0].getData().getCreateTime());
        serviceTestDialog.saveHistory(serviceType);
    }

    /**
     * removeAllItems clears the selection, and adding to the emptied combo selects its first item,
     * firing the SELECTED listeners; setSelectedItem then switches only if an equal item is in the
     * list.
     */
    private static <T> void replaceItems(JComboBox<T> combo, List<T> items, T selected) {
        combo.removeAllItems();
        for (T item : items) {
            combo.addItem(item);
        }
        if (selected != null) {
            combo.setSelectedItem(selected);
        }
    }

    private static void invokeLater(Runnable runnable) {
        // ModalityState.any lets the update run while the service test dialog or another modal
        // dialog is open; the default modality would wait until they close.
        ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any());
    }
}

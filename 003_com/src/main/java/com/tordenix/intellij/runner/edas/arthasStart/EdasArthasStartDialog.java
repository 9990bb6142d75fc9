package com.tordenix.intellij.runner.edas.arthasStart;

import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasCnkitEntryPointModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasPodModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.utils.MicroserviceExceptionUtils;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.cnkit.CnkitManager;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.aliyuncs.edas.model.v20170801.DescribeAppInstanceListResponse;
import com.aliyuncs.edas.model.v20170801.GetClusterResponse;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nullable;

public class EdasArthasStartDialog extends DialogWrapper {

    private static final String TITLE = "Start Arthas";

    enum Status {
        ERROR_REGION,
        ERROR_NAMESPACE,
        ERROR_APP,
        ERROR_POD,
        ERROR_CMD,
        OK,
    }

    private static volatile EdasArtharStartModel edasArtharStartModel = null;

    private Project project;

    private PsiElement element;

    private EdasApiService edasApiService;

    private JPanel rootPanel;
    private JComboBox<EdasRegionModel> regionComboBox;
    private JComboBox<EdasNamespaceModel> namespaceComboBox;
    private JComboBox<EdasAppModel> applicationComboBox;
    private JComboBox<EdasPodModel> podComboBox;
    private JTextField preCmdTextField;
    private JTextArea cmdTipsText;

    public EdasArthasStartDialog(@Nullable Project project, @Nullable PsiElement element) {
        super(project, true);
        this.project = project;
        this.element = element;
        $$$setupUI$$$();
        setTitle(TITLE);
        init();
        initCmdTips();
        resetFromPersistModel();
        addListener();
    }

    private boolean checkEdasAvailable() {
        if (!edasApiService.checkIfAccountIfOpen()) {
            alertErrorAndGoToLink("尚未开通EDAS服务", "https://edasnext.console.aliyun.com");
            return false;
        }
        return true;
    }

    private boolean checkCnkitAvailable() {
        // 生成应用治理链接，弹窗执行前往按钮后会前往相关链接
        EdasRegionModel region = (EdasRegionModel) this.regionComboBox.getSelectedItem();
        EdasNamespaceModel namespace = (EdasNamespaceModel) this.namespaceComboBox.getSelectedItem();
        EdasAppModel app = (EdasAppModel) this.applicationComboBox.getSelectedItem();
        GetK8sApplicationResponse.Applcation appInfo = null;
        GetClusterResponse.Cluster cluster = null;
        try {
            appInfo = edasApiService.getK8sApplication(region.getRegionId(), app.getAppId());
            cluster = edasApiService.getCluster(region.getRegionId(), app.getClusterId());
        } catch (Exception e) {
            alertErrorAndGoToLink("尚未开通EDAS服务", "https://edasnext.console.aliyun.com");
            return false;
        }
        EdasPodModel pod = (EdasPodModel) this.podComboBox.getSelectedItem();
        String link = generateConsoleDeveloperPaneLink(region, namespace, app, pod, appInfo, cluster);
        // 解析当前地域和命名空间是否开启了微服务调试
        try {
            if (!checkIfNamespaceDebugIfEnable(region.getRegionId(), namespace.getNamespaceId())) {
                alertErrorAndGoToLink("尚未开启微服务空间调试开关", link);
                return false;
            }
        } catch (Exception e) {
            alertError("获取微服务空间调试开关状态失败");
            return false;
        }
        // 解析当前集群是否绑定了访问入口
        try {
            List<EdasCnkitEntryPointModel> entries = getCnkitEntries(region.getRegionId(), app.getClusterId());
            if (CollectionUtils.isEmpty(entries)) {
                alertErrorAndGoToLink("Cnkit未绑定访问入口", link);
                return false;
            }
        } catch (Exception e) {
            alertError("获取Cnkit访问入口失败");
            return false;
        }
        return true;
    }

    void alertErrorAndGoToLink(String message, String link) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                int result = Messages.showOkCancelDialog(message, "EDAS", "前去操作", "取消", null);
                if (result == Messages.OK) {
                    UiUtils.openLink(link);
                }
            }
        }, ModalityState.defaultModalityState());
    }

    private void initCmdTips() {
        String cmdExample = "";
        if (element instanceof PsiMethod) {
            PsiMethod method = (PsiMethod) element;
            String methodName = method.getName();
            cmdExample += String.format("stack %s %s\n", method.getContainingClass().getQualifiedName(), methodName);
            cmdExample += String.format("trace %s %s\n", method.getContainingClass().getQualifiedName(), methodName);
            cmdExample += String.format("watch %s %s \"{params, throwExp, returnObj}\"\n", method.getContainingClass().getQualifiedName(), methodName);
        } else {
            cmdExample += "stack <class> <method>\n";
            cmdExample += "trace <class> <method>\n";
            cmdExample += "watch <class> <method> \"{params, throwExp, returnObj}\"\n";
        }

        String text = "命令用法示例:\n";
        text += cmdExample;
        text += "\n";
        text += "命令解释:\n";
        text += "stack - 输出当前方法被调用的调用路径\n";
        text += "trace - 方法内部调用路径，并输出方法路径上的每个节点上耗时\n";
        text += "watch - 方法执行数据观测,params、throwExp和returnObj分别代表观测传入参数,抛出异常和返回结果\n";
        text += "ps:更多arthas命令用法请查看 https://arthas.aliyun.com/doc/";

        cmdTipsText.setText(text);
        cmdTipsText.setLineWrap(true);
        cmdTipsText.setWrapStyleWord(true);
        cmdTipsText.setEditable(false);
    }

    @Override
    protected void init() {
        super.init();
        edasApiService = new EdasApiService();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        Status status = checkStatus();
        if (!status.equals(Status.OK)) {
            alert(status);
            return;
        }
        if (!checkEdasAvailable() || !checkCnkitAvailable()) {
            return;
        }
        setPersistModel();
        super.doOKAction();
        String initCmd = "/bin/sh /tmp/appctl.sh -a arthas";
        String regex = "^\\[arthas@\\d+\\]\\$";
        Pattern pattern = Pattern.compile(regex);
        openTerminal(
                (EdasRegionModel) this.regionComboBox.getSelectedItem(),
                (EdasNamespaceModel) this.namespaceComboBox.getSelectedItem(),
                (EdasAppModel) this.applicationComboBox.getSelectedItem(),
                (EdasPodModel) this.podComboBox.getSelectedItem(),
                "arthas",
                initCmd,
                preCmdTextField.getText(),
                pattern);
    }

    private Status checkStatus() {
        if (this.regionComboBox.getSelectedItem() == null) {
            return Status.ERROR_REGION;
        }
        if (this.namespaceComboBox.getSelectedItem() == null) {
            return Status.ERROR_NAMESPACE;
        }
        if (this.applicationComboBox.getSelectedItem() == null) {
            return Status.ERROR_APP;
        }
        if (this.podComboBox.getSelectedItem() == null) {
            return Status.ERROR_POD;
        }
        String cmd = this.preCmdTextField.getText();
        if (cmd == null || cmd.isBlank()) {
            return Status.ERROR_CMD;
        }
        return Status.OK;
    }

    private void alert(Status status) {
        switch (status){
            case ERROR_REGION:
                Messages.showMessageDialog(project, "请选择地域", "提示", Messages.getErrorIcon());
                break;
            case ERROR_NAMESPACE:
                Messages.showMessageDialog(project, "请选择命名空间", "提示", Messages.getErrorIcon());
                break;
            case ERROR_APP:
                Messages.showMessageDialog(project, "请选择应用", "提示", Messages.getErrorIcon());
                break;
            case ERROR_POD:
                Messages.showMessageDialog(project, "请选择实例", "提示", Messages.getErrorIcon());
                break;
            case ERROR_CMD:
                Messages.showMessageDialog(project, "请输入命令", "提示", Messages.getErrorIcon());
                break;
        }
    }

    private void resetFromPersistModel() {
        if (edasArtharStartModel == null) {
            List<RegionModel> regions = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
            for (RegionModel region : regions) {
                regionComboBox.addItem(EdasRegionModel.transformFromActRegion(region));
            }
        } else {
            for (EdasRegionModel region : edasArtharStartModel.getRegions()) {
                regionComboBox.addItem(region);
            }
            for (EdasNamespaceModel namespace : edasArtharStartModel.getNamespaces()) {
                namespaceComboBox.addItem(namespace);
            }
            for (EdasAppModel app : edasArtharStartModel.getApps()) {
                applicationComboBox.addItem(app);
            }
            for (EdasPodModel pod : edasArtharStartModel.getPods()) {
                podComboBox.addItem(pod);
            }
            regionComboBox.setSelectedItem(edasArtharStartModel.getRegion());
            namespaceComboBox.setSelectedItem(edasArtharStartModel.getNamespace());
            applicationComboBox.setSelectedItem(edasArtharStartModel.getApp());
            podComboBox.setSelectedItem(edasArtharStartModel.getPod());
            preCmdTextField.setText(edasArtharStartModel.getCmd());
        }

    }

    private void setPersistModel() {
        ComboBoxModel<EdasRegionModel> regionComboBoxModel = regionComboBox.getModel();
        List<EdasRegionModel> regions = new ArrayList<>();
        for (int i = 0; i < regionComboBoxModel.getSize(); i++) {
            regions.add(regionComboBoxModel.getElementAt(i));
        }
        ComboBoxModel<EdasNamespaceModel> namespaceComboBoxModel = namespaceComboBox.getModel();
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        for (int i = 0; i < namespaceComboBoxModel.getSize(); i++) {
            namespaces.add(namespaceComboBoxModel.getElementAt(i));
        }
        ComboBoxModel<EdasAppModel> applicationComboBoxModel = applicationComboBox.getModel();
        List<EdasAppModel> apps = new ArrayList<>();
        for (int i = 0; i < applicationComboBoxModel.getSize(); i++) {
            apps.add(applicationComboBoxModel.getElementAt(i));
        }
        ComboBoxModel<EdasPodModel> podComboBoxModel = podComboBox.getModel();
        List<EdasPodModel> pods = new ArrayList<>();
        for (int i = 0; i < podComboBoxModel.getSize(); i++) {
            pods.add(podComboBoxModel.getElementAt(i));
        }
        edasArtharStartModel = new EdasArtharStartModel();
        edasArtharStartModel.setRegions(regions);
        edasArtharStartModel.setNamespaces(namespaces);
        edasArtharStartModel.setApps(apps);
        edasArtharStartModel.setPods(pods);
        edasArtharStartModel.setRegion((EdasRegionModel) regionComboBox.getSelectedItem());
        edasArtharStartModel.setNamespace((EdasNamespaceModel) namespaceComboBox.getSelectedItem());
        edasArtharStartModel.setApp((EdasAppModel) applicationComboBox.getSelectedItem());
        edasArtharStartModel.setPod((EdasPodModel) podComboBox.getSelectedItem());
        edasArtharStartModel.setCmd(preCmdTextField.getText());
    }

    private void addListener() {
        this.regionComboBox.addPopupMenuListener(new PopupMenuListener() {
            private String preRegionId = null;
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                preRegionId = ((EdasRegionModel) EdasArthasStartDialog.this.regionComboBox.getSelectedItem()).getRegionId();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                String nowRegionId = ((EdasRegionModel) EdasArthasStartDialog.this.regionComboBox.getSelectedItem()).getRegionId();
                if ((preRegionId != null && !preRegionId.equals(nowRegionId)) ||
                    EdasArthasStartDialog.this.namespaceComboBox.getItemCount() == 0) {
                    EdasArthasStartDialog.this.namespaceComboBox.removeAllItems();
                    EdasArthasStartDialog.this.applicationComboBox.removeAllItems();
                    EdasArthasStartDialog.this.podComboBox.removeAllItems();
                    loadNamespace();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
        this.namespaceComboBox.addPopupMenuListener(new PopupMenuListener() {
            private String preNamespaceId;

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                preNamespaceId = ((EdasNamespaceModel) EdasArthasStartDialog.this.namespaceComboBox.getSelectedItem()).getNamespaceId();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                String nowNamespaceId = ((EdasNamespaceModel) EdasArthasStartDialog.this.namespaceComboBox.getSelectedItem()).getNamespaceId();
                if ((preNamespaceId != null && !preNamespaceId.equals(nowNamespaceId)) ||
                    EdasArthasStartDialog.this.applicationComboBox.getItemCount() == 0) {
                    EdasArthasStartDialog.this.applicationComboBox.removeAllItems();
                    EdasArthasStartDialog.this.podComboBox.removeAllItems();
                    loadApp();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
        this.applicationComboBox.addPopupMenuListener(new PopupMenuListener() {
            private String preAppId;

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                preAppId = ((EdasAppModel) EdasArthasStartDialog.this.applicationComboBox.getSelectedItem()).getAppId();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                String nowAppId = ((EdasAppModel) EdasArthasStartDialog.this.applicationComboBox.getSelectedItem()).getAppId();
                if (
                    (preAppId != null && !preAppId.equals(nowAppId)) ||
                    EdasArthasStartDialog.this.podComboBox.getItemCount() == 0) {
                    EdasArthasStartDialog.this.podComboBox.removeAllItems();
                    loadPod();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    private void loadNamespace() {
        ApplicationManager.getApplication().invokeLater(
                () -> {
                    if (!checkEdasAvailable()) {
                        return;
                    }
                    if (this.regionComboBox.getSelectedItem() == null) {
                        alertError("请选择区域");
                        return;
                    }
                    EdasRegionModel region = (EdasRegionModel) this.regionComboBox.getSelectedItem();
                    List<EdasNamespaceModel> namespaces = edasApiService.getNamespaceByRegionId(region.getRegionId(), false);
                    for (EdasNamespaceModel namespace : namespaces) {
                        namespaceComboBox.addItem(namespace);
                    }
                }
                , ModalityState.any());
    }

    private void loadApp() {
        ApplicationManager.getApplication().invokeLater(
                () -> {
                    if (!checkEdasAvailable()) {
                        return;
                    }
                    if (this.regionComboBox.getSelectedItem() == null) {
                        alertError("请选择区域");
                        return;
                    }
                    if (this.namespaceComboBox.getSelectedItem() == null) {
                        alertError("请选择微服务空间");
                        return;
                    }
                    EdasRegionModel region = (EdasRegionModel) this.regionComboBox.getSelectedItem();
                    EdasNamespaceModel namespace = (EdasNamespaceModel) this.namespaceComboBox.getSelectedItem();
                    List<EdasAppModel> apps = null;
                    try {
                        apps = edasApiService.getNamespaceApps(
                                region.getRegionId(), namespace.getNamespaceId()
                        );
                    } catch (Exception ex) {
                        throw new RuntimeException("未能获取应用信息", ex);
                    }
                    for (EdasAppModel app : apps) {
                        applicationComboBox.addItem(app);
                    }
                }
                , ModalityState.any());
    }

    private void loadPod() {
        ApplicationManager.getApplication().invokeLater(
                () -> {
                    if (!checkEdasAvailable()) {
                        return;
                    }
                    if (this.regionComboBox.getSelectedItem() == null) {
                        alertError("请选择区域");
                        return;
                    }
                    if (this.namespaceComboBox.getSelectedItem() == null) {
                        alertError("请选择微服务空间");
                        return;
                    }
                    if (this.applicationComboBox.getSelectedItem() == null) {
                        alertError("请选择应用");
                        return;
                    }
                    EdasRegionModel region = (EdasRegionModel) this.regionComboBox.getSelectedItem();
                    EdasNamespaceModel namespace = (EdasNamespaceModel) this.namespaceComboBox.getSelectedItem();
                    EdasAppModel app = (EdasAppModel) this.applicationComboBox.getSelectedItem();
                    List<DescribeAppInstanceListResponse.Instance> instances = null;
                    try {
                        instances = edasApiService.describeAppInstanceList(
                                region.getRegionId(), app.getAppId());
                    } catch (Exception ex) {
                        throw new RuntimeException("未能获取实例信息", ex);
                    }
                    List<EdasPodModel> podModels = toPods(instances);
                    for (EdasPodModel pod : podModels) {
                        podComboBox.addItem(pod);
                    }
                }
                , ModalityState.any());
    }

    // ===================================== Terminal Relative =====================================
    private void openTerminal(
            EdasRegionModel region,
            EdasNamespaceModel namespace,
            EdasAppModel app,
            EdasPodModel pod,
            String terninalName,
            String initCmd,
            String preCmd,
            Pattern pattern) {

        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            public void run() {
                try {
                    if (!pod.isRunning()) {
                        throw new Exception("Pod is not running.");
                    }
                    GetK8sApplicationResponse.Applcation appInfo = edasApiService.getK8sApplication(region.getRegionId(), app.getAppId());
                    List<EdasCnkitEntryPointModel> entries = getCnkitEntries(region.getRegionId(), app.getClusterId());
                    String entrypointUrl = getCnkitLoginUrlPrefix(entries);
                    String sessionId = CnkitManager.getSessionId(entrypointUrl, app.getClusterId(), region.getRegionId());
                    String ws = getWebShellUrl(region, namespace, app, pod, sessionId, appInfo, entries);
                    TerminalUtils.openWebSocketTerminal(project, pod.getPodName() + "-" + terninalName, new WebSocketSettings(ws, false), initCmd, preCmd, pattern);
                } catch (Throwable t) {
                    t.printStackTrace();
                    alertError(t.getMessage());
                }
            }
        }, "正在打开" + terninalName, false, project);
    }

    private void alertError(String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(MicroserviceExceptionUtils.transformExceptionMessage(msg), "EDAS");
            }
        }, ModalityState.defaultModalityState());
    }

    private String getWebShellUrl(EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app, EdasPodModel pod,
                                  String sessionId, GetK8sApplicationResponse.Applcation appInfo, List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = getTargetEntry(entries);
        String websocketProtocol = "ws";
        String host = usedEntry.getIp();
        int port = 80;
        if (usedEntry.getType() == EdasCnkitEntryPointModel.Type.PublicLoadBalancer && "https".equalsIgnoreCase(usedEntry.getProtocol())) {
            websocketProtocol = "wss";
        }
        switch (usedEntry.getType()) {
            case Ingress:
                host = usedEntry.getHost();
                port = 80;
                break;
            case PublicLoadBalancer:
            default:
                host = usedEntry.getIp();
                port = (int) usedEntry.getPort();
                if ("https".equalsIgnoreCase(usedEntry.getProtocol())) {
                    websocketProtocol = "wss";
                }
                break;
        }

        return String.format(
                "%s://%s:%d/cnkit/oam/webshell/%s/%s?keepAlive=true&regionId=%s&appId=%s&mode=app&podName=%s&sessionId=%s",
                websocketProtocol,
                host,
                port,
                appInfo.getApp().getK8sNamespace(),
                appInfo.getApp().getApplicationName(),
                namespace.getNamespaceId(),
                appInfo.getApp().getAppId(),
                pod.getPodName(),
                sessionId);
    }

    private String getCnkitLoginUrlPrefix(List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = getTargetEntry(entries);
        String entrypointUrl;
        switch (usedEntry.getType()) {
            case Ingress:
                entrypointUrl = "http://" + usedEntry.getHost();
                break;
            case PublicLoadBalancer:
            default:
                entrypointUrl = String.format("%s://%s:%d", usedEntry.getProtocol(), usedEntry.getIp(), usedEntry.getPort());
                break;
        }
        return entrypointUrl;
    }

    private EdasCnkitEntryPointModel getTargetEntry(List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = null;
        for (EdasCnkitEntryPointModel entry : entries) {
            if ((usedEntry == null) || (entry.getType() == EdasCnkitEntryPointModel.Type.PublicLoadBalancer)) {
                usedEntry = entry;
            }
        }
        return usedEntry;
    }

    private void showConditionNotFulfillMessage(EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app,
                                                EdasPodModel pod, GetK8sApplicationResponse.Applcation appInfo, String msg) throws Exception {
        GetClusterResponse.Cluster cluster = edasApiService.getCluster(region.getRegionId(), app.getClusterId());
        String link = generateConsoleDeveloperPaneLink(region, namespace, app, pod, appInfo, cluster);
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                int result = Messages.showOkCancelDialog(msg, "EDAS", "前去操作", "取消", null);
                if (result == Messages.OK) {
                    UiUtils.openLink(link);
                }
            }
        }, ModalityState.defaultModalityState());
    }

    private String generateConsoleDeveloperPaneLink(EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app,
                                                    EdasPodModel pod, GetK8sApplicationResponse.Applcation appInfo, GetClusterResponse.Cluster cluster) {
        String appId = appInfo.getApp().getAppId();
        String appName = appInfo.getApp().getApplicationName();
        String clusterId = appInfo.getApp().getClusterId();
        String developType = appInfo.getApp().getDevelopType();
        String applicationType = appInfo.getApp().getApplicationType();
        String k8sNamespace = appInfo.getApp().getK8sNamespace();
        int clusterType = app.getNewClusterType() == null ? 0 : app.getNewClusterType();
        String physicalRegionId = region.getRegionId();
        String namespaceId = namespace.getNamespaceId();
        String clusterName = cluster.getClusterName();
        String domain = "edasnext.console.aliyun.com";
        String originalDomain = "edas.console.aliyun.com";
        return String.format("https://%s/edas-ops?pid=%s&regionIdSplitFront=%s&regionNo=%s&regionId=%s&dockerize=false&namespaceId=%s&appName=%s&clusterType=%d&developType=%s&applicationType=%s&clusterId=%s&k8sNamespace=%s&clusterName=%s&curdomain=%s&channel=OFFICIAL&url=%s#/%s/developerPanel",
                domain, appId, physicalRegionId, namespaceId, namespaceId, namespaceId, appName, clusterType,
                developType, applicationType, clusterId, k8sNamespace, clusterName, domain, originalDomain, appId);
    }

    private FutureTask<List<EdasCnkitEntryPointModel>> getEntryPoints(String regionId, String clusterId, EdasCnkitEntryPointModel.Type type) {
        FutureTask<List<EdasCnkitEntryPointModel>> futureTask = new FutureTask<>(
                () -> edasApiService.getCnkitEntryPoint(regionId, clusterId, type));
        Thread t = new Thread(futureTask);
        t.start();
        return futureTask;
    }

    private List<EdasCnkitEntryPointModel> getCnkitEntries(String regionId, String clusterId) throws Exception {
        List<EdasCnkitEntryPointModel> entries = new ArrayList<>();
        FutureTask<List<EdasCnkitEntryPointModel>> publicLoadBalancerFutureTask = getEntryPoints(regionId, clusterId, EdasCnkitEntryPointModel.Type.PublicLoadBalancer);
        FutureTask<List<EdasCnkitEntryPointModel>> ingressFutureTask = getEntryPoints(regionId, clusterId, EdasCnkitEntryPointModel.Type.Ingress);
        entries.addAll(publicLoadBalancerFutureTask.get());
        entries.addAll(ingressFutureTask.get());
        return entries;
    }

    private boolean checkIfNamespaceDebugIfEnable(String regionId, String namespaceId) throws Exception {
        return edasApiService.checkCnkitNamespace(regionId, namespaceId);
    }

    private List<EdasPodModel> toPods(List<DescribeAppInstanceListResponse.Instance> instances) {
        if (CollectionUtils.isEmpty(instances)) {
            return Collections.emptyList();
        }
        List<EdasPodModel> pods = new ArrayList<>();
        for (DescribeAppInstanceListResponse.Instance instance : instances) {
            String podRaw = instance.getPodRaw();
            String podName = getNameFromPod(podRaw);
            String podIp = getIpFromPod(podRaw);
            String phase = getPhaseFromPod(podRaw);
            EdasPodModel pod = new EdasPodModel();
            pod.setPodIp(podIp);
            pod.setPodName(podName);
            pod.setPhase(phase);
            pods.add(pod);
        }
        return pods;
    }

    private String getNameFromPod(String podRaw) {
        Pattern pattern = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
        java.util.regex.Matcher matcher = pattern.matcher(podRaw);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "unknown";
    }

    private String getPhaseFromPod(String podRaw) {
        Pattern pattern = Pattern.compile("\"phase\"\\s*:\\s*\"([^\"]+)\"");
        java.util.regex.Matcher matcher = pattern.matcher(podRaw);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    private String getIpFromPod(String podRaw) {
        Pattern pattern = Pattern.compile("\"ip\"\\s*:\\s*\"([^\"]+)\"");
        java.util.regex.Matcher matcher = pattern.matcher(podRaw);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    // ==================================== UI Relative ====================================
    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void $$$setupUI$$$() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(8, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setMinimumSize(new Dimension(233, 194));
        rootPanel.setPreferredSize(new Dimension(800, 600));
        final JLabel label1 = new JLabel();
        label1.setText("区域:");
        rootPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        regionComboBox = new JComboBox();
        rootPanel.add(regionComboBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("微服务空间:");
        rootPanel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("应用:");
        rootPanel.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("实例:");
        rootPanel.add(label4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        namespaceComboBox = new JComboBox();
        rootPanel.add(namespaceComboBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        applicationComboBox = new JComboBox();
        rootPanel.add(applicationComboBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        podComboBox = new JComboBox();
        rootPanel.add(podComboBox, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        preCmdTextField = new JTextField();
        rootPanel.add(preCmdTextField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label5 = new JLabel();
        label5.setText("预执行命令:");
        rootPanel.add(label5, new GridConstraints(5, 0, 2, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        cmdTipsText = new JTextArea();
        cmdTipsText.setText("命令提示");
        panel1.add(cmdTipsText, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
        final JLabel label6 = new JLabel();
        label6.setForeground(new Color(-7434610));
        label6.setText("当前功能只支持EDAS的Kubernetes应用,并且需要开启云端调试功能");
        rootPanel.add(label6, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(300, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    @Data
    class EdasArtharStartModel {
        private EdasRegionModel region;

        private EdasNamespaceModel namespace;

        private EdasAppModel app;

        private EdasPodModel pod;

        private String cmd;

        private List<EdasRegionModel> regions;

        private List<EdasNamespaceModel> namespaces;

        private List<EdasAppModel> apps;

        private List<EdasPodModel> pods;
    }

}

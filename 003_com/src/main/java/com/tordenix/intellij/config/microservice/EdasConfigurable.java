package com.tordenix.intellij.config.microservice;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneGroupModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectDebugTipsModel;
import com.tordenix.intellij.model.edas.LocalRegistry;
import com.tordenix.intellij.model.edas.MicroserivceProductModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.SeataGroupModel;
import com.tordenix.intellij.model.edas.SeataInstanceModel;
import com.tordenix.intellij.model.edas.UserCancelException;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.registry.local.LocalRegistryContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.common.EdasCommonUtils;
import com.tordenix.intellij.service.edas.common.EdasRegionManager;
import com.tordenix.intellij.ui.RemoteConfigDialog;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.cloud.ConnectAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.service.edas.registry.local.LocalRegistryManager;
import com.tordenix.intellij.service.mse.MseApiService;
import com.tordenix.intellij.service.sae.SaeApiService;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.edas.model.v20170801.GetApplicationResponse;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.apache.commons.collections.CollectionUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class EdasConfigurable extends AbstractConfigurable {
    private static final String TITLE = "Microservice";
    private static final String ADD_SSH_RULE = "Add SSH Rule";
    private static final String LOCAL_REGISTRY = "Local Registry";

    private static final String START_NOW_TEXT = "启动";
    private static final String STOP_NOW_TEXT = "停止";

    private ThreadPoolExecutor threadPool;
    private Thread accessInfoChangedDetectThread;
    private Thread proxyProfileChangedDetectThread;

    private volatile String projectName;
    private volatile EdasPreferenceModel preferenceModel;
    private volatile EdasPreferenceModel.WorkSpace workSpace;
    private volatile EdasPreferenceModel.EdasServiceConnectModel connectModel;
    private Map<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> workspaceCacheMap;
    private volatile List<EdasProxyProfile> proxyProfiles;

    private volatile EdasApiService edasApiService;
    private volatile SaeApiService saeApiService;
    private volatile MseApiService mseApiService;
    private volatile Project project;

    private JPanel rootPanel;
    private JComboBox<EdasRegionModel> regionCombo;
    private JComboBox<EdasNamespaceModel> namespaceCombo;
    private JButton addSSHRuleBtn;
    private JTextField serverPortTxt;
    private JTextField customRegistryTxt;
    private JButton startNowButton;
    private JButton stopNowButton;
    private JCheckBox subscribeOnlyCheckBox;
    private JCheckBox enableFlowControl;
    private JComboBox<EdasAppModel> appCombox;
    private JComboBox<EdasAppGroupModel> grayGroupCombox;
    private JLabel appTitle;
    private JLabel groupTitle;
    private JComboBox<MicroserivceProductModel> productCombo;
    private JComboBox<EdasPreferenceModel.WorkSpace> workspaceCombo;
    private JCheckBox noRegistryCheckBox;
    private JCheckBox useLocalRegistryCheckBox;
    private JCheckBox joinCustomRegistryCheckBox;
    private JCheckBox joinEDASRegistryCheckBox;
    private JButton helpLinkButton;
    private JButton debugButton;
    private JComboBox<EdasProxyProfile> proxyCombo;
    private JLabel regionNamespaceLabel;
    private JComboBox<EdasRegionModel> mseRegionCombo;
    private JComboBox<MseClusterTypeModel> mseClusterTypeCombo;
    private JComboBox<MseClusterModel> mseClusterCombo;
    private JComboBox<EdasNamespaceModel> mseNamespaceCombo;
    private JLabel mseRegionLabel;
    private JLabel mseClusterLabel;
    private JLabel mseNamespaceLabel;
    private JButton advanceButton;
    private JRadioButton lightweightRegistryCheckbox;
    private JRadioButton nacosCheckbox;
    private JComboBox<EdasK8sSwimLaneGroupModel> swimGroupCombo;
    private volatile boolean swimGroupComboUpdating = false;
    private JComboBox<EdasK8sSwimLaneModel> swimCombo;
    private volatile boolean swimComboUpdating = false;
    private JLabel swimTitle;
    private JComboBox<SeataInstanceModel> seataInstanceCombo;
    private JComboBox<SeataGroupModel> seataGroupCombo;
    private JLabel seataInstanceLabel;
    private JLabel seataGroupLabel;

    private static volatile List<String> products;

    public EdasConfigurable() {
        $$$setupUI$$$();
    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Title)
    public String getDisplayName() {
        return TITLE;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        initialize();
        initPreference();
        isModified = true;
        return rootPanel;
    }

    private void createUIComponents() {
        serverPortTxt = new JBTextField();
        ((JBTextField) serverPortTxt).getEmptyText().setText("Spring Cloud应用必填项，其他服务类型忽略");

        customRegistryTxt = new JBTextField();
        ((JBTextField) customRegistryTxt).getEmptyText().setText("请填写注册中心的域名或IP");

        helpLinkButton = new JXHyperlink();
        helpLinkButton.setText("帮助文档");

        try {
            ((JXHyperlink) helpLinkButton).setURI(URI.create("https://help.aliyun.com/document_detail/131052.html"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        debugButton = new JXHyperlink();
        debugButton.setText("一键诊断");
        debugButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        EdasProxyProfile proxyProfile = (EdasProxyProfile) proxyCombo.getSelectedItem();
                        if (proxyProfile == null || proxyProfile.getId().equals(EdasProxyProfile.EMPTY_TIPS.getId()) || proxyProfile.getId().equals(EdasProxyProfile.SELECT_TIPS.getId())) {
                            alertError(ADD_SSH_RULE, "代理未设置");
                            return;
                        } else if (CollectionUtils.isEmpty(proxyProfile.getProxyList())) {
                            alertError(ADD_SSH_RULE, "此代理未设置任何SSH或SOCKS通道");
                            return;
                        } else if (proxyProfile.isKubernetesProxy()) {
                            alertError(ADD_SSH_RULE, "一键诊断暂不支持Kubernetes代理");
                            return;
                        } else if (!proxyProfile.endsWithSsh()) {
                            alertError(ADD_SSH_RULE, "端云互联需以SSH代理作为最后一级代理");
                            return;
                        }
                        EdasServiceConnectDiagnoseDialog debugDialog = new EdasServiceConnectDiagnoseDialog(project, proxyProfile);
                        debugDialog.show();
                    }
                }, ModalityState.any());
            }
        });


        advanceButton = new JXHyperlink();
        advanceButton.setText("高级配置");
        advanceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        EdasServiceConnectAdvanceDialog advanceDialog = new EdasServiceConnectAdvanceDialog(project, connectModel.getAdvanceModel());
                        boolean ok = advanceDialog.showAndGet();
                        if (ok) {
                            connectModel.setAdvanceModel(advanceDialog.getNewAdvanceModel());
                        }
                    }
                }, ModalityState.any());
            }
        });
    }

    @Override
    public void reset() {
        resetWorkspaceCombo(workSpace);
        resetWorkspaceConfiguration();
        startCheckEndpointThread();
        startProxyProfileDetectThread();
    }


    private void resetWorkspaceCombo(EdasPreferenceModel.WorkSpace workSpace) {
        cleanListenerForWorkspaceCombo();
        setWorkSpaceCombo(workSpace);
        addListenerForWorkspaceCombo();
    }

    private void resetWorkspaceConfiguration() {
        cleanListener();
        resetFromPersistModel();
        addListener();
        loadComponentValues();
    }

    @Override
    public void apply() throws ConfigurationException {
        cacheConnectModel(workSpace);
        validate();
        if (preferenceModel.getServiceConnectMap() == null) {
            preferenceModel.setServiceConnectMap(new ConcurrentHashMap<>());
        }
        if (preferenceModel.getModuleServiceConnectMap() == null) {
            preferenceModel.setModuleServiceConnectMap(new ConcurrentHashMap<>());
        }
        for (Map.Entry<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> entry : workspaceCacheMap.entrySet()) {
            workSpace = entry.getKey();
            connectModel = entry.getValue();
            if (workSpace.getType() == EdasPreferenceModel.Type.PROJECT) {
                preferenceModel.getServiceConnectMap().put(projectName, connectModel);
            } else if (workSpace.getType() == EdasPreferenceModel.Type.MODULE) {
                String key = EdasPreferenceModel.generateModuleConfigKey(projectName, workSpace.getName());
                preferenceModel.getModuleServiceConnectMap().put(key, connectModel);
            }
        }
        EdasStore edasStore = ServiceManager.getService(EdasStore.class);
        edasStore.setModel(preferenceModel);
    }

    private void cacheConnectModel(EdasPreferenceModel.WorkSpace workSpace) {
        if (useLocalRegistryCheckBox.isSelected()) {
            this.connectModel.setEnable(false);
            this.connectModel.setRegistryType(1);
        } else if (joinCustomRegistryCheckBox.isSelected()) {
            this.connectModel.setEnable(false);
            this.connectModel.setRegistryType(2);
        } else if (joinEDASRegistryCheckBox.isSelected()) {
            this.connectModel.setRegistryType(3);
        } else if (noRegistryCheckBox.isSelected()) {
            this.connectModel.setEnable(false);
            this.connectModel.setRegistryType(0);
        } else {
            this.connectModel.setEnable(false);
            this.connectModel.setRegistryType(-1);
        }

        if (lightweightRegistryCheckbox.isSelected()) {
            this.connectModel.setLocalRegistry(LocalRegistry.LIGHT_WEIGHT);
        } else if (nacosCheckbox.isSelected()) {
            this.connectModel.setLocalRegistry(LocalRegistry.NACOS);
        }

        String customRegistryAddress = customRegistryTxt.getText() == null ? "" : customRegistryTxt.getText().trim();
        this.connectModel.setCustomRegistryAddress(customRegistryAddress);

        if (productCombo.getSelectedItem() != null) {
            this.connectModel.setProduct((MicroserivceProductModel) productCombo.getSelectedItem());
        }
        if (isEdasOrSaeSelected()) {
            if (regionCombo.getSelectedItem() != null) {
                this.connectModel.setRegion((EdasRegionModel) regionCombo.getSelectedItem());
            }
            if (namespaceCombo.getSelectedItem() != null) {
                this.connectModel.setNamespace((EdasNamespaceModel) namespaceCombo.getSelectedItem());
            }
        } else if (isMseSelected()) {
            if (mseRegionCombo.getSelectedItem() != null) {
                this.connectModel.setRegion((EdasRegionModel) mseRegionCombo.getSelectedItem());
            }
            if (mseClusterTypeCombo.getSelectedItem() != null) {
                this.connectModel.setMseClusterType((MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem());
            }
            if (mseClusterCombo.getSelectedItem() != null) {
                this.connectModel.setMseCluster((MseClusterModel) mseClusterCombo.getSelectedItem());
            }
            if (mseNamespaceCombo.getSelectedItem() != null) {
                this.connectModel.setNamespace((EdasNamespaceModel) mseNamespaceCombo.getSelectedItem());
            }
        } else if (isSeataSelected()) {
            this.connectModel.setSeataInstance((SeataInstanceModel) seataInstanceCombo.getSelectedItem());
            this.connectModel.setSeataGroup((SeataGroupModel) seataGroupCombo.getSelectedItem());
            String vmOptions = generateSeataVmOption();
            this.connectModel.setVmOption(vmOptions);
        }

        this.connectModel.setApp((EdasAppModel) appCombox.getSelectedItem());

        if (proxyCombo.getSelectedItem() != null) {
            this.connectModel.setProxyProfileId(((EdasProxyProfile) proxyCombo.getSelectedItem()).getId());
        }
        String serverPort = serverPortTxt.getText() == null ? "" : serverPortTxt.getText().trim();
        this.connectModel.setServerPort(serverPort);
        this.connectModel.setSubscribeOnly(subscribeOnlyCheckBox.isSelected());
        this.connectModel.setEnableFlowControl(enableFlowControl.isSelected());
        if (enableFlowControl.isSelected()) {
            this.connectModel.setAppGroup((EdasAppGroupModel) grayGroupCombox.getSelectedItem());
            this.connectModel.setSwimLaneGroup((EdasK8sSwimLaneGroupModel) swimGroupCombo.getSelectedItem());
            this.connectModel.setSwimLane((EdasK8sSwimLaneModel) swimCombo.getSelectedItem());
        }
        workspaceCacheMap.put(workSpace, this.connectModel);
    }


    @Override
    public void disposeUIResources() {
        try {
            threadPool.shutdownNow();
            accessInfoChangedDetectThread.interrupt();
            proxyProfileChangedDetectThread.interrupt();
        } catch (Throwable e) {
            // ignore
        }
        super.disposeUIResources();
    }

    private void downloadEtransAndPandora() {
        new Thread(() -> {
            try {
                if (!EtransManager.isEtransDownloaded()) {
                    EtransManager.downloadEtrans();
                }
                if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
                    SocksPandoraManager.downloadSocksPandora(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void downloadConnectAgent() {
        new Thread(() -> {
            try {
                if (!ConnectAgentManager.isAgentDownloaded()) {
                    ConnectAgentManager.downloadAgent(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void startProxyProfileDetectThread() {
        proxyProfileChangedDetectThread = new Thread(() -> {
            try {
                EdasStore edasStore = ServiceManager.getService(EdasStore.class);
                while (true) {
                    Thread.sleep(200);
                    Set<EdasProxyProfile> currentSet = new HashSet<>(proxyProfiles);
                    currentSet.remove(EdasProxyProfile.EMPTY_TIPS);
                    currentSet.remove(EdasProxyProfile.SELECT_TIPS);
                    List<EdasProxyProfile> latestProfiles = edasStore.getModel().getProxyProfilesFromCache();
                    Set<EdasProxyProfile> latestSet = latestProfiles == null ? new HashSet<>() : new HashSet<>(latestProfiles);
                    if (!latestSet.equals(currentSet)) {
                        EdasPreferenceModel latestModel = edasStore.getModel();
                        ApplicationManager.getApplication().invokeLater(() -> reloadProxyProfiles(latestModel), ModalityState.any());
                    }
                }
            } catch (Throwable e) {
                // stops when interrupted on dispose
            }
        });
        proxyProfileChangedDetectThread.start();
    }

    private void startCheckEndpointThread() {
        accessInfoChangedDetectThread = new Thread(() -> {
            try {
                EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
                EndpointModel endpointModel = endpointStore.getModel();
                String beforeEndpoint = "";
                boolean beforeUseProxy = false;
                String beforeProxyHost = "";
                Integer beforeProxyPort = null;
                if (endpointModel != null) {
                    if (endpointModel.getEdasEndpoint() != null) {
                        beforeEndpoint = endpointModel.getEdasEndpoint();
                    }
                    beforeUseProxy = endpointModel.isUseProxy();
                    if (endpointModel.getProxyHost() != null) {
                        beforeProxyHost = endpointModel.getProxyHost();
                    }
                    if (endpointModel.getProxyPort() != null) {
                        beforeProxyPort = endpointModel.getProxyPort();
                    }
                }
                AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                AccountModel accountModel = accountStore.getModel().getCurrentAccount();
                String beforeAK = "";
                String beforeSK = "";
                if (accountModel != null) {
                    if (accountModel.getAk() != null) {
                        beforeAK = accountModel.getAk();
                    }
                    if (accountModel.getSecret() != null) {
                        beforeSK = accountModel.getSecret();
                    }
                }
                while (true) {
                    Thread.sleep(1000);
                    endpointModel = endpointStore.getModel();
                    String curEndpoint = "";
                    boolean curUseProxy = false;
                    String curProxyHost = "";
                    Integer curProxyPort = null;
                    if (endpointModel != null) {
                        if (endpointModel.getEdasEndpoint() != null) {
                            curEndpoint = endpointModel.getEdasEndpoint();
                        }
                        curUseProxy = endpointModel.isUseProxy();
                        if (endpointModel.getProxyHost() != null) {
                            curProxyHost = endpointModel.getProxyHost();
                        }
                        if (endpointModel.getProxyPort() != null) {
                            curProxyPort = endpointModel.getProxyPort();
                        }
                    }
                    accountModel = accountStore.getModel().getCurrentAccount();
                    String curAK = "";
                    String curSK = "";
                    if (accountModel != null) {
                        if (accountModel.getAk() != null) {
                            curAK = accountModel.getAk();
                        }
                        if (accountModel.getSecret() != null) {
                            curSK = accountModel.getSecret();
                        }
                    }
                    boolean unchanged = curEndpoint.equals(beforeEndpoint) && curAK.equals(beforeAK) && curSK.equals(beforeSK)
                            && curUseProxy == beforeUseProxy && curProxyHost.equals(beforeProxyHost)
                            && EdasCommonUtils.eq(curProxyPort, beforeProxyPort);
                    if (unchanged) {
                        continue;
                    }
                    // endpoint or account changed: reload regions and namespaces
                    setRegion();
                    String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
                    loadNamespace(regionId, null);
                    beforeEndpoint = curEndpoint;
                    beforeAK = curAK;
                    beforeSK = curSK;
                    beforeUseProxy = curUseProxy;
                    beforeProxyHost = curProxyHost;
                    beforeProxyPort = curProxyPort;
                }
            } catch (Throwable e) {
                // stops when interrupted on dispose
            }
        });
        accessInfoChangedDetectThread.start();
    }

    private void validateWorkspace(EdasPreferenceModel.WorkSpace workSpace, EdasPreferenceModel.EdasServiceConnectModel connectModel) throws ConfigurationException {
        if (connectModel.joinEdasRegistryEnable()) {
            if (isEdasOrSaeSelected(connectModel.getProduct())) {
                if (connectModel.getNamespace() == null || "-1".equals(connectModel.getNamespace().getNamespaceId())) {
                    throw new ConfigurationException("云端互联环境命名空间未选择");
                }
            } else if (isMseSelected(connectModel.getProduct())) {
                if (connectModel.getMseCluster() == null || "-1".equals(connectModel.getMseCluster().getId())) {
                    throw new ConfigurationException("云端互联集群未选择");
                }
                boolean registerClusterSelected = connectModel.getMseCluster() != null && !"-1".equals(connectModel.getMseCluster().getId());
                boolean namespaceEmpty = connectModel.getNamespace() == null || "-1".equals(connectModel.getNamespace().getNamespaceId());
                if ("Nacos-Ans".equals(connectModel.getMseClusterType().getId()) && registerClusterSelected && namespaceEmpty) {
                    throw new ConfigurationException("云端互联命名空间未选择");
                }
            } else if (isSeataSelected(connectModel.getProduct())) {
                if (connectModel.getSeataInstance() == null || SeataInstanceModel.SELECT_TIPS.generateIdentifier().equals(connectModel.getSeataInstance().generateIdentifier())) {
                    throw new ConfigurationException("实例未选择");
                }
                if (connectModel.getSeataGroup() == null || SeataGroupModel.SELECT_TIPS.generateIdentifier().equals(connectModel.getSeataGroup().generateIdentifier())) {
                    throw new ConfigurationException("事务分组未选择");
                }
            }

            EdasProxyProfile profile = preferenceModel.getProxyProfileById(connectModel.getProxyProfileId());
            if (profile == null) {
                throw new ConfigurationException("代理未设置");
            }
            if (!profile.isKubernetesProxy() && !profile.endsWithSsh()) {
                throw new ConfigurationException("端云互联需以SSH代理作为最后一级代理");
            }

            MicroserivceProductModel product = connectModel.getProduct();
            if (product != null && MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId())) {

                EdasAppModel app = connectModel.getApp();
                if (EdasAppModel.SELECT_TIPS.equals(app)) {
                    throw new ConfigurationException("本地服务归属应用未选择");
                }

                if (connectModel.isEnableFlowControl()) {
                    boolean checkK8sSwim = false;
                    if (app.getNewClusterType() == null) {
                        checkK8sSwim = showK8sSwim();
                    } else {
                        checkK8sSwim = (2 != app.getNewClusterType().intValue());
                    }
                    if (checkK8sSwim) {
                        EdasK8sSwimLaneGroupModel swimLaneGroupModel = connectModel.getSwimLaneGroup();
                        if (swimLaneGroupModel == null || EdasK8sSwimLaneGroupModel.SELECT_TIPS.getId().equals(swimLaneGroupModel.getId())) {
                            throw new ConfigurationException("泳道组未选择");
                        }
                        EdasK8sSwimLaneModel swimLaneModel = connectModel.getSwimLane();
                        if (swimLaneModel == null || EdasK8sSwimLaneModel.SELECT_TIPS.getId().equals(swimLaneModel.getId())) {
                            throw new ConfigurationException("泳道未选择");
                        }
                    } else {
                        EdasAppGroupModel appGroup = connectModel.getAppGroup();
                        if (EdasAppGroupModel.SELECT_TIPS.equals(appGroup)) {
                            throw new ConfigurationException("本地服务归属灰度分组未选择");
                        }
                    }
                }
            }

        }
        if (connectModel.joinCustomRegistryEnable()) {
            if (StringUtils.isBlank(connectModel.getCustomRegistryAddress())) {
                throw new ConfigurationException("Registry address is empty");
            } else {
                String host = connectModel.getCustomRegistryAddress();
                if (host.contains("http://") || host.contains("https://")) {
                    throw new ConfigurationException("Registry address should be a hostname or ip");
                }
            }
        }
        if (connectModel.useLocalRegistryEnable()) {
            if (!lightweightRegistryCheckbox.isSelected() && !nacosCheckbox.isSelected()) {
                throw new ConfigurationException("请选择本地注册中心类型");
            }
        }
    }

    private void validate() throws ConfigurationException {
        validateWorkspace(workSpace, connectModel);
        if (workspaceCacheMap.isEmpty() || workspaceCacheMap.size() == 1) {
            return;
        }
        EdasPreferenceModel.WorkSpace workSpace = null;
        EdasPreferenceModel.EdasServiceConnectModel connectModel = null;
        try {
            for (Map.Entry<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> entry : workspaceCacheMap.entrySet()) {
                workSpace = entry.getKey();
                connectModel = entry.getValue();
                validateWorkspace(workSpace, connectModel);
            }
        } catch (Throwable t) {
            this.workSpace = workSpace;
            this.connectModel = connectModel;
            resetWorkspaceCombo(this.workSpace);
            resetWorkspaceConfiguration();
            throw t;
        }
    }

    private void loadComponentValues() {
        loadProducts();
    }

    private void cleanListener() {
        cleanListenerForNoRegistry();
        cleanListenerForLocalRegistry();
        cleanListenerForCustomRegistry();
        cleanListenerForEdasRegistry();
    }

    private void addListener() {
        addListenerForNoRegistry();
        addListenerForLocalRegistry();
        addListenerForCustomRegistry();
        addListenerForEdasRegistry();
    }

    private void cleanListenerForWorkspaceCombo() {
        for (ItemListener l : workspaceCombo.getItemListeners()) {
            workspaceCombo.removeItemListener(l);
        }
    }

    private void addListenerForWorkspaceCombo() {
        workspaceCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            cacheConnectModel(workSpace);
                            workSpace = (EdasPreferenceModel.WorkSpace) workspaceCombo.getSelectedItem();
                            resetConnectModel(workSpace);
                            resetWorkspaceConfiguration();
                        }
                    }, ModalityState.any());
                }
            }
        });
    }

    private void cleanListenerForNoRegistry() {
        for (ItemListener l : noRegistryCheckBox.getItemListeners()) {
            noRegistryCheckBox.removeItemListener(l);
        }
    }

    private void addListenerForNoRegistry() {
        noRegistryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    useLocalRegistryCheckBox.setSelected(false);
                    joinCustomRegistryCheckBox.setSelected(false);
                    joinEDASRegistryCheckBox.setSelected(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);

                    lightweightRegistryCheckbox.setEnabled(false);
                    nacosCheckbox.setEnabled(false);
                }
            }
        });
    }

    private void cleanListenerForLocalRegistry() {
        for (ItemListener l : useLocalRegistryCheckBox.getItemListeners()) {
            useLocalRegistryCheckBox.removeItemListener(l);
        }
        for (ItemListener l : startNowButton.getItemListeners()) {
            startNowButton.removeItemListener(l);
        }
        for (ItemListener l : stopNowButton.getItemListeners()) {
            stopNowButton.removeItemListener(l);
        }
    }

    private void addListenerForLocalRegistry() {
        useLocalRegistryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    startNowButton.setEnabled(true);
                    stopNowButton.setEnabled(true);

                    lightweightRegistryCheckbox.setEnabled(true);
                    nacosCheckbox.setEnabled(true);

                    noRegistryCheckBox.setSelected(false);
                    joinCustomRegistryCheckBox.setSelected(false);
                    joinEDASRegistryCheckBox.setSelected(false);
                } else {
                    lightweightRegistryCheckbox.setEnabled(false);
                    nacosCheckbox.setEnabled(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);
                }
            }
        });
        lightweightRegistryCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    nacosCheckbox.setSelected(false);
                }
            }
        });
        nacosCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    lightweightRegistryCheckbox.setSelected(false);
                }
            }
        });

        startNowButton.addActionListener(e -> {
            if (!lightweightRegistryCheckbox.isSelected() && !nacosCheckbox.isSelected()) {
                alertError("本地注册中心", "请选择注册中心");
                return;
            }
            final LocalRegistry registry = lightweightRegistryCheckbox.isSelected() ? LocalRegistry.LIGHT_WEIGHT : LocalRegistry.NACOS;
            startNowButton.setText("Starting...");
            startNowButton.setEnabled(false);
            stopNowButton.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LocalRegistryContext registryContext = new LocalRegistryContext();
                        registryContext.setRegistry(registry);
                        LocalRegistryManager.startRegistryFromPreferencePage(registryContext);
                        InetAddress.getLocalHost().getHostAddress();
                        String address = registry == LocalRegistry.LIGHT_WEIGHT ? "http://127.0.0.1:8080/" : "http://127.0.0.1:8848/nacos/index.html";
                        if (registryContext.getStartedByOtherOwner()) {
                            alertInfo(LOCAL_REGISTRY, "本地注册中心已启动\n访问地址: " + address);
                        } else {
                            alertInfo(LOCAL_REGISTRY, "启动本地注册中心成功\n访问地址: " + address);
                        }
                        EdasServiceConnectUtils.reportLocalRegistry();
                    } catch (UserCancelException e) {
                        try {
                            LocalRegistryManager.stopRegistry(registry);
                        } catch (Throwable ignore) {
                        }
                    } catch (Throwable t) {
                        alertError(LOCAL_REGISTRY, "Exception occurs: " + t.getMessage());
                    } finally {
                        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                startNowButton.setText(START_NOW_TEXT);
                                startNowButton.setEnabled(true);
                                stopNowButton.setEnabled(true);
                            }
                        }, ModalityState.any());
                    }
                }
            }).start();
        });
        stopNowButton.addActionListener(e -> {
            if (!lightweightRegistryCheckbox.isSelected() && !nacosCheckbox.isSelected()) {
                alertError("本地注册中心", "请选择注册中心");
                return;
            }
            final LocalRegistry registry = lightweightRegistryCheckbox.isSelected() ? LocalRegistry.LIGHT_WEIGHT : LocalRegistry.NACOS;
            if (!LocalRegistryManager.isRegisterDownloaded(registry)) {
                alertInfo(LOCAL_REGISTRY, "本地注册中心环境未初始化");
                return;
            }
            if (!LocalRegistryManager.localRegistryStarted(registry)) {
                alertInfo(LOCAL_REGISTRY, "本地注册中心未启动");
                return;
            }

            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    stopNowButton.setText("Stopping...");
                    stopNowButton.setEnabled(false);
                }
            }, ModalityState.any());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LocalRegistryManager.stopRegistry(registry);
                        alertInfo(LOCAL_REGISTRY, "停止本地注册中心成功");
                    } catch (Throwable t) {
                        alertError(LOCAL_REGISTRY, "Exception occurs: " + t.getMessage());
                    } finally {
                        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                stopNowButton.setText(STOP_NOW_TEXT);
                                stopNowButton.setEnabled(true);
                                stopNowButton.setSelected(true);
                            }
                        }, ModalityState.any());
                    }
                }
            }).start();
        });
    }

    private void cleanListenerForCustomRegistry() {
        for (ItemListener l : joinCustomRegistryCheckBox.getItemListeners()) {
            joinCustomRegistryCheckBox.removeItemListener(l);
        }
    }

    private void addListenerForCustomRegistry() {
        joinCustomRegistryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    customRegistryTxt.setEnabled(true);
                    noRegistryCheckBox.setSelected(false);
                    useLocalRegistryCheckBox.setSelected(false);
                    joinEDASRegistryCheckBox.setSelected(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);

                    lightweightRegistryCheckbox.setEnabled(false);
                    nacosCheckbox.setEnabled(false);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    customRegistryTxt.setEnabled(false);
                }
            }
        });
    }

    private void cleanListenerForEdasRegistry() {
        Object[] itemListenerComponents = {
                this.joinEDASRegistryCheckBox,
                this.productCombo,
                this.regionCombo,
                this.enableFlowControl,
                this.namespaceCombo,
                this.appCombox,
                this.mseRegionCombo,
                mseClusterTypeCombo, mseClusterCombo, mseNamespaceCombo,
                seataInstanceCombo, seataGroupCombo
        };
        for (Object obj : itemListenerComponents) {
            if(obj instanceof AbstractButton) {
                AbstractButton btn = (AbstractButton) obj;
                for (ItemListener l : btn.getItemListeners()) {
                    btn.removeItemListener(l);
                }
            } else if(obj instanceof JComboBox) {
                JComboBox comboBox = (JComboBox) obj;
                for (ItemListener l : comboBox.getItemListeners()) {
                    comboBox.removeItemListener(l);
                }
            }
        }

        for (ActionListener l : this.addSSHRuleBtn.getActionListeners()) {
            this.addSSHRuleBtn.removeActionListener(l);
        }
    }

    private void setCloudRegistryComponentsEnable(boolean enable) {
        subscribeOnlyCheckBox.setEnabled(enable);
        productCombo.setEnabled(enable);
        regionCombo.setEnabled(enable);
        namespaceCombo.setEnabled(enable);
        appCombox.setEnabled(enable);
        mseRegionCombo.setEnabled(enable);
        mseNamespaceCombo.setEnabled(enable);
        mseClusterTypeCombo.setEnabled(enable);
        mseClusterCombo.setEnabled(enable);
        serverPortTxt.setEnabled(enable);
        proxyCombo.setEnabled(enable);
        addSSHRuleBtn.setEnabled(enable);
        enableFlowControl.setEnabled(enable);
        grayGroupCombox.setEnabled(enable);
        swimGroupCombo.setEnabled(enable);
        swimCombo.setEnabled(enable);
        seataInstanceCombo.setEnabled(enable);
        seataGroupCombo.setEnabled(enable);
    }

    private void addListenerForEdasRegistry() {
        joinEDASRegistryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setCloudRegistryComponentsEnable(true);
                    if (isEdasSelected()) {
                        setSaeComponentsVisible(false);
                        setMseComponentsVisible(false);
                        setSeataComponentsVisible(false);
                        setEdasComponentsVisible(true);
                    } else if (isSaeSelected()) {
                        setEdasComponentsVisible(false);
                        setMseComponentsVisible(false);
                        setSeataComponentsVisible(false);
                        setSaeComponentsVisible(true);
                    } else if (isMseSelected()) {
                        setEdasComponentsVisible(false);
                        setSaeComponentsVisible(false);
                        setSeataComponentsVisible(false);
                        setMseComponentsVisible(true);
                    } else if (isSeataSelected()) {
                        setSaeComponentsVisible(false);
                        setEdasComponentsVisible(false);
                        setMseComponentsVisible(false);
                        setSeataComponentsVisible(true);
                    }
                    noRegistryCheckBox.setSelected(false);
                    useLocalRegistryCheckBox.setSelected(false);
                    joinCustomRegistryCheckBox.setSelected(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);

                    lightweightRegistryCheckbox.setEnabled(false);
                    nacosCheckbox.setEnabled(false);
                    downloadEtransAndPandora();
                    downloadConnectAgent();
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setCloudRegistryComponentsEnable(false);
                    if (!enableFlowControl.isSelected()) {
                        appCombox.setVisible(false);
                        grayGroupCombox.setVisible(false);
                        appTitle.setVisible(false);
                        groupTitle.setVisible(false);
                        swimTitle.setVisible(false);
                        swimGroupCombo.setVisible(false);
                        swimCombo.setVisible(false);
                    }
                }
            }
        });
        productCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                            EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                            String selectedRegionId = region != null ? region.getRegionId() : null;
                            if (product == null) {
                                return;
                            }
                            if (isEdasSelected()) {
                                setSaeComponentsVisible(false);
                                setMseComponentsVisible(false);
                                setSeataComponentsVisible(false);
                                setEdasComponentsVisible(true);
                            } else if (isSaeSelected()) {
                                setEdasComponentsVisible(false);
                                setMseComponentsVisible(false);
                                setSeataComponentsVisible(false);
                                setSaeComponentsVisible(true);
                            } else if (isMseSelected()) {
                                region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                selectedRegionId = region != null ? region.getRegionId() : null;
                                setEdasComponentsVisible(false);
                                setSaeComponentsVisible(false);
                                setSeataComponentsVisible(false);
                                setMseComponentsVisible(true);
                                MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                                String selectedClusterType = clusterType != null ? clusterType.getId() : null;
                                if (product != null && region != null) {
                                    loadMseClusterType(product, region, selectedClusterType);
                                }
                            } else if (isSeataSelected()) {
                                setEdasComponentsVisible(false);
                                setSaeComponentsVisible(false);
                                setMseComponentsVisible(false);
                                setSeataComponentsVisible(true);
                            }
                            loadRegion(product, selectedRegionId);
                        }
                    }, ModalityState.any());
                }
            }
        });
        regionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                            EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                            String selectedNamespacedId = selectedModel != null ? selectedModel.getNamespaceId() : null;
                            if (region != null) {
                                loadNamespace(region.getRegionId(), selectedNamespacedId);
                            }
                        }
                    }, ModalityState.any());
                }
            }
        });

        mseRegionCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        if (regionUpdating) {
                            return;
                        }
                        MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                        EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                        if (isMseSelected()) {
                            MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                            String selectedClusterType = clusterType != null ? clusterType.getId() : null;
                            if (product != null && region != null) {
                                loadMseClusterType(product, region, selectedClusterType);
                            }
                        } else if (isSeataSelected()) {
                            SeataInstanceModel seataInstance = (SeataInstanceModel) seataInstanceCombo.getSelectedItem();
                            String selectedInstanceIdentifier = seataInstance != null ? seataInstance.generateIdentifier() : null;
                            loadSeataInstance(product, region, selectedInstanceIdentifier);
                        }
                    }
                }, ModalityState.any());
            }
        });
        seataInstanceCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                        EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                        SeataInstanceModel seataInstance = (SeataInstanceModel) seataInstanceCombo.getSelectedItem();
                        SeataGroupModel seataGroupModel = (SeataGroupModel) seataGroupCombo.getSelectedItem();
                        String selectedGroupIdentifier = seataGroupModel != null ? seataGroupModel.generateIdentifier() : null;
                        if (seataInstance == null || seataInstance.generateIdentifier().equals(SeataInstanceModel.SELECT_TIPS.generateIdentifier())) {
                            return;
                        }
                        loadSeataGroup(product, region, seataInstance, selectedGroupIdentifier);
                    }
                }, ModalityState.any());
            }
        });
        addSSHRuleBtn.addActionListener(e -> {
            EdasProxyProfile proxyProfile = (EdasProxyProfile) proxyCombo.getSelectedItem();
            if (proxyProfile == null || proxyProfile.getId().equals(EdasProxyProfile.EMPTY_TIPS.getId()) || proxyProfile.getId().equals(EdasProxyProfile.SELECT_TIPS.getId())) {
                alertError(ADD_SSH_RULE, "代理未设置");
                return;
            } else if (CollectionUtils.isEmpty(proxyProfile.getProxyList())) {
                alertError(ADD_SSH_RULE, "此代理未设置任何SSH或SOCKS通道");
                return;
            } else if (proxyProfile.isKubernetesProxy()) {
                alertError(ADD_SSH_RULE, "Kubernetes代理无需初始化");
                return;
            } else if (!proxyProfile.endsWithSsh()) {
                alertError(ADD_SSH_RULE, "端云互联需以SSH代理作为最后一级代理");
                return;
            }

            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    addSSHRuleBtn.setText("Connecting...");
                    addSSHRuleBtn.setEnabled(false);
                }
            }, ModalityState.any());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EdasEtransExecResultModel result = EtransManager.testEtransTunel(proxyProfile);
                        if ("0".equals(result.getStatus())) {
                            alertInfo(ADD_SSH_RULE, "通道已初始化");
                        } else if ("1009".equals(result.getStatus())) {
                            // add remote config
                            showRemoteConfigDialog(proxyProfile);
                        } else {
                            EdasServiceConnectDebugTipsModel tipsModel = result.transform();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(tipsModel.getResult());
                            for (String tip : tipsModel.getTips()) {
                                stringBuilder.append("\n").append(tip);
                            }
                            alertError(ADD_SSH_RULE, stringBuilder.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        alertError(ADD_SSH_RULE, "Exception occurs: " + ex.getMessage());
                    } finally {
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                addSSHRuleBtn.setText("初始化代理...");
                                addSSHRuleBtn.setEnabled(true);
                            }
                        }, ModalityState.any());
                    }
                }
            }).start();
        });

        enableFlowControl.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                setFlowControlGroupVisible(false);
            } else if (e.getStateChange() == ItemEvent.SELECTED) {
                setFlowControlGroupVisible(true);

                EdasRegionModel regionModel = (EdasRegionModel) regionCombo.getSelectedItem();
                EdasNamespaceModel namespaceModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                EdasAppModel appModel = (EdasAppModel) appCombox.getSelectedItem();
                String selectedNamespacedId = namespaceModel != null ? namespaceModel.getNamespaceId() : null;
                String selectedAppId = appModel != null ? appModel.getAppId() : null;
                if (regionModel != null && namespaceModel != null) {
                    if (showK8sSwim()) {
                        loadK8sSwimLaneGroup(regionModel.getRegionId(), namespaceModel.getNamespaceId());
                    } else {
                        loadAppGroup(selectedNamespacedId, selectedAppId);
                    }

                }
            }
        });
        mseClusterTypeCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                    MseClusterModel cluster = (MseClusterModel) mseClusterCombo.getSelectedItem();
                    if (product == null || region == null || clusterType == null) {
                        return;
                    }
                    String selectedClusterId = cluster != null ? cluster.getId() : null;
                    loadMseCluster(product.getProductId(), region.getRegionId(), clusterType.getId(), selectedClusterId);
                }, ModalityState.any());
            }
        });
        mseClusterCombo.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                    MseClusterModel cluster = (MseClusterModel) mseClusterCombo.getSelectedItem();
                    if (clusterType == null || cluster == null) {
                        return;
                    }
                    if ("Nacos-Ans".equals(clusterType.getId())) {
                        mseNamespaceLabel.setVisible(true);
                        mseNamespaceCombo.setVisible(true);
                        if (product == null || region == null) {
                            return;
                        }
                        EdasNamespaceModel namespace = (EdasNamespaceModel) mseNamespaceCombo.getSelectedItem();
                        String namespaceId = namespace != null ? namespace.getNamespaceId() : null;
                        loadMseNamespace(product.getProductId(), region.getRegionId(), clusterType.getId(), cluster.getInstanceId(), namespaceId);
                    } else {
                        mseNamespaceLabel.setVisible(false);
                        mseNamespaceCombo.setVisible(false);
                    }
                }, ModalityState.any());
            }
        });
        namespaceCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            try {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                    EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    if (region == null || namespace == null) {
                        return;
                    }
                    if (product == null || !MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId())) {
                        return;
                    }
                    loadApplications(region.getRegionId(), namespace.getNamespaceId());
                }, ModalityState.any());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        appCombox.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                EdasAppModel app = (EdasAppModel) appCombox.getSelectedItem();
                String selectedAppId = app != null ? app.getAppId() : null;
                String selectedNamespaceId = namespace != null ? namespace.getNamespaceId() : null;
                if (region == null || namespace == null) {
                    return;
                }
                if (enableFlowControl.isSelected() && showFlowControlGroup((MicroserivceProductModel) productCombo.getSelectedItem())) {
                    setFlowControlGroupVisible(true);
                    if (showK8sSwim()) {
                        loadK8sSwimLaneGroup(region.getRegionId(), namespace.getNamespaceId());
                    } else {
                        loadAppGroup(selectedNamespaceId, selectedAppId);
                    }

                }
            }, ModalityState.any());
        });
        swimGroupCombo.addItemListener(e -> {
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            ApplicationManager.getApplication().invokeAndWait(() -> {
                if (swimGroupComboUpdating) {
                    return;
                }
                EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                EdasK8sSwimLaneGroupModel swimGroup = (EdasK8sSwimLaneGroupModel) swimGroupCombo.getSelectedItem();
                if (region == null || namespace == null || swimGroup == null) {
                    return;
                }
                loadK8sSwimLane(region.getRegionId(), namespace.getNamespaceId(), swimGroup.getId());
            }, ModalityState.any());
        });
    }

    private boolean showFlowControlGroup(MicroserivceProductModel product) {
        if (product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
            return false;
        }
        return true;
    }


    private void setFlowControlGroupVisible(boolean visible) {
        if (visible) {
            if (!enableFlowControl.isSelected()) {
                return;
            }
            if (showK8sSwim()) {
                swimTitle.setVisible(true);
                swimGroupCombo.setVisible(true);
                swimCombo.setVisible(true);

                grayGroupCombox.setVisible(false);
                groupTitle.setVisible(false);
            } else {
                swimTitle.setVisible(false);
                swimGroupCombo.setVisible(false);
                swimCombo.setVisible(false);

                grayGroupCombox.setVisible(true);
                groupTitle.setVisible(true);
            }
        } else {
            grayGroupCombox.setVisible(false);
            groupTitle.setVisible(false);

            swimTitle.setVisible(false);
            swimGroupCombo.setVisible(false);
            swimCombo.setVisible(false);
        }
    }

    private boolean showK8sSwim() {
        EdasAppModel app = (EdasAppModel) appCombox.getSelectedItem();
        if (app == null) {
            return true;
        }
        if ("-1".equals(app.getAppId())) {
            return true;
        }
        if (app.getNewClusterType() != null) {
            return 2 != app.getNewClusterType();
        } else {
            if (app.getAppId() != null && app.getRegionId() != null) {
                GetApplicationResponse.Applcation application = edasApiService.getApplication(app.getRegionId(), app.getAppId());
                if (application != null) {
                    app.setNewClusterType(application.getClusterType());
                    return 2 != application.getClusterType();
                }
            }
        }
        return true;
    }

    private void loadApplications(String regionId, String selectedNamespaceId) {
        if (selectedNamespaceId == null) {
            return;
        }
        EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
        threadPool.execute(() -> {
            try {
                List<EdasAppModel> apps;
                if ("-1".equals(selectedNamespaceId)) {
                    apps = new ArrayList<>();
                } else {
                    apps = edasApiService.getNamespaceApps(regionId, selectedNamespaceId);
                }
                Iterator<EdasAppModel> iterator = apps.iterator();
                while (iterator.hasNext()) {
                    EdasAppModel m = iterator.next();
                    if (m.getRegionId() == null || !m.getRegionId().equals(selectedNamespaceId)) {
                        iterator.remove();
                    }
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    if (!targetWorkspace.equals(workSpace) || currentNamespace == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId)) {
                        return;
                    }
                    EdasAppModel selectedAppModel = (EdasAppModel) appCombox.getSelectedItem();
                    String selectedAppId = selectedAppModel != null ? selectedAppModel.getAppId() : null;
                    EdasAppModel target = null;
                    for (EdasAppModel app : apps) {
                        if (app.getAppId() != null && app.getAppId().equals(selectedAppId)) {
                            target = app;
                            break;
                        }
                    }
                    if (target == null) {
                        apps.add(0, EdasAppModel.SELECT_TIPS);
                    }
                    appCombox.removeAllItems();
                    for (EdasAppModel app : apps) {
                        appCombox.addItem(app);
                    }
                    if (target != null) {
                        appCombox.setSelectedItem(target);
                    } else {
                        appCombox.setSelectedIndex(0);
                    }
                }, ModalityState.any());
            } catch (Exception e) {
                ApplicationManager.getApplication().invokeLater(
                        () -> alertError("端云互联", e.getMessage()),
                        ModalityState.any());
            }
        });
    }

    private void loadAppGroup(String targetNamespaceId, String targetAppId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            threadPool.execute(() -> {
                try {
                    List<EdasAppGroupModel> groups;
                    if (targetAppId == null || "-1".equals(targetAppId)) {
                        groups = new ArrayList<>();
                    } else {
                        groups = edasApiService.getAppGroups(targetNamespaceId, targetAppId);
                    }

                    for (int i = 0; i < groups.size(); i++) {
                        if ("默认分组".equals(groups.get(i).getGroupName())) {
                            groups.remove(i);
                            break;
                        }
                    }
                    ApplicationManager.getApplication().invokeLater(() -> {
                        EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                        EdasAppModel currentApp = (EdasAppModel) appCombox.getSelectedItem();
                        if (!targetWorkspace.equals(workSpace) || currentNamespace == null || currentApp == null
                                || !currentNamespace.getNamespaceId().equals(targetNamespaceId) || !currentApp.getAppId().equals(targetAppId)) {
                            return;
                        }
                        EdasAppGroupModel selectedAppGroupModel = (EdasAppGroupModel) grayGroupCombox.getSelectedItem();
                        String selectedAppGroup = selectedAppGroupModel != null ? selectedAppGroupModel.getGroupId() : null;
                        EdasAppGroupModel target = null;
                        for (EdasAppGroupModel group : groups) {
                            if (group.getGroupId() != null && group.getGroupId().equals(selectedAppGroup)) {
                                target = group;
                                break;
                            }
                        }
                        if (target == null) {
                            groups.add(0, EdasAppGroupModel.SELECT_TIPS);
                        }
                        grayGroupCombox.removeAllItems();
                        for (EdasAppGroupModel appGroup : groups) {
                            grayGroupCombox.addItem(appGroup);
                        }
                        if (target != null) {
                            grayGroupCombox.setSelectedItem(target);
                        } else {
                            grayGroupCombox.setSelectedIndex(0);
                        }
                    }, ModalityState.any());
                } catch (Throwable t1) {
                    t1.printStackTrace();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadK8sSwimLaneGroup(String regionId, String namespaceId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            threadPool.execute(() -> {
                List<EdasK8sSwimLaneGroupModel> groups = edasApiService.listSwimmingLaneGroup(regionId, namespaceId);
                ApplicationManager.getApplication().invokeLater(() -> {
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    if (!targetWorkspace.equals(workSpace) || currentNamespace == null
                            || !currentNamespace.getNamespaceId().equals(namespaceId)) {
                        return;
                    }
                    EdasK8sSwimLaneGroupModel selectedGroupModel = (EdasK8sSwimLaneGroupModel) swimGroupCombo.getSelectedItem();
                    Long selectedLaneGroupId = selectedGroupModel != null ? selectedGroupModel.getId() : null;
                    EdasK8sSwimLaneGroupModel target = null;
                    for (EdasK8sSwimLaneGroupModel group : groups) {
                        if (group.getId() != null && group.getId().equals(selectedLaneGroupId)) {
                            target = group;
                            break;
                        }
                    }
                    if (target == null) {
                        groups.add(0, EdasK8sSwimLaneGroupModel.SELECT_TIPS);
                    }

                    swimGroupComboUpdating = true;
                    swimGroupCombo.removeAllItems();
                    for (EdasK8sSwimLaneGroupModel group : groups) {
                        swimGroupCombo.addItem(group);
                    }
                    swimGroupComboUpdating = false;

                    if (target != null) {
                        swimGroupCombo.setSelectedItem(target);
                    } else {
                        swimGroupCombo.setSelectedIndex(0);
                    }
                }, ModalityState.any());
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadK8sSwimLane(String regionId, String namespaceId, Long swimLaneGroupId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            threadPool.execute(() -> {
                List<EdasK8sSwimLaneModel> lanes = edasApiService.listSwimmingLane(regionId, swimLaneGroupId);
                ApplicationManager.getApplication().invokeLater(() -> {
                    EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    if (!targetWorkspace.equals(workSpace) || currentNamespace == null
                            || !currentNamespace.getNamespaceId().equals(namespaceId)) {
                        return;
                    }
                    EdasK8sSwimLaneModel selectedLaneModel = (EdasK8sSwimLaneModel) swimCombo.getSelectedItem();
                    Long selectedLaneId = selectedLaneModel != null ? selectedLaneModel.getId() : null;
                    EdasK8sSwimLaneModel target = null;
                    for (EdasK8sSwimLaneModel lane : lanes) {
                        if (lane.getId() != null && lane.getId().equals(selectedLaneId)) {
                            target = lane;
                            break;
                        }
                    }
                    if (target == null) {
                        lanes.add(0, EdasK8sSwimLaneModel.SELECT_TIPS);
                    }

                    swimComboUpdating = true;
                    swimCombo.removeAllItems();
                    for (EdasK8sSwimLaneModel lane : lanes) {
                        swimCombo.addItem(lane);
                    }
                    swimComboUpdating = false;

                    if (target != null) {
                        swimCombo.setSelectedItem(target);
                    } else {
                        swimCombo.setSelectedIndex(0);
                    }
                }, ModalityState.any());
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void showRemoteConfigDialog(EdasProxyProfile proxyProfile) {
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("root".equals(proxyProfile.getLastProxyUser())) {
                        EtransManager.addRemoteConfig(proxyProfile, proxyProfile.getLastProxyPassword(), "root", proxyProfile.getLastProxyPassword());
                        alertInfo(ADD_SSH_RULE, "通道已初始化成功");
                    } else {
                        String ip = proxyProfile.getLastProxyHost();
                        String user = proxyProfile.getLastProxyUser();
                        String password = proxyProfile.getLastProxyPassword();
                        RemoteConfigDialog dialog = new RemoteConfigDialog(project, ADD_SSH_RULE, ip, user, password);
                        if (dialog.showAndGet()) {
                            addSSHRuleBtn.setText("Adding...");
                            String rootPassword = dialog.getRootPassword();
                            if (StringUtils.isBlank(rootPassword)) {
                                throw new Exception("root password is empty");
                            } else {
                                EtransManager.addRemoteConfig(proxyProfile, rootPassword.trim(), user, password);
                                alertInfo(ADD_SSH_RULE, "通道已初始化成功");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    alertError(ADD_SSH_RULE, ex.getMessage());
                }
            }
        }, ModalityState.any());
    }

    private void alertInfo(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    private void initialize() {
        edasApiService = new EdasApiService();
        saeApiService = new SaeApiService();
        mseApiService = new MseApiService();
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            AtomicInteger ai = new AtomicInteger();

            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "EdasConfigurable worker thread-" + ai.incrementAndGet());
                return thread;
            }
        };
        threadPool = new ThreadPoolExecutor(
                1,
                1,
                30,
                TimeUnit.DAYS,
                new LinkedBlockingQueue<>(65535),
                namedThreadFactory,
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    private void initPreference() {
        EdasStore edasStore = ServiceManager.getService(EdasStore.class);
        preferenceModel = edasStore.getModel();
        workspaceCacheMap = new ConcurrentHashMap<>();
        projectName = "";
        try {
            DataContext dataContext = DataManager.getInstance().getDataContextFromFocusAsync().blockingGet(3000, TimeUnit.MILLISECONDS);
            if (dataContext == null) {
                dataContext = DataManager.getInstance().getDataContext(IdeFocusManager.getGlobalInstance().getLastFocusedIdeWindow());
            }
            project = dataContext.getData(PlatformDataKeys.PROJECT);
            if (project != null) {
                projectName = project.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (preferenceModel != null && preferenceModel.getProjectLastConfigTargetMap() != null) {
            workSpace = (EdasPreferenceModel.WorkSpace) preferenceModel.getProjectLastConfigTargetMap().get(projectName);
        }
        if (workSpace == null) {
            workSpace = new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.PROJECT, projectName);
        }
        resetConnectModel(workSpace);
    }

    private void resetConnectModel(EdasPreferenceModel.WorkSpace workSpace) {
        if (workspaceCacheMap.get(workSpace) != null) {
            this.connectModel = workspaceCacheMap.get(workSpace);
        } else if (preferenceModel != null) {
            EdasPreferenceModel.EdasServiceConnectModel model = null;
            if (workSpace.getType() == EdasPreferenceModel.Type.PROJECT) {
                if (preferenceModel.getServiceConnectMap() != null) {
                    model = (EdasPreferenceModel.EdasServiceConnectModel) preferenceModel.getServiceConnectMap().get(projectName);
                }
            } else if (workSpace.getType() == EdasPreferenceModel.Type.MODULE) {
                if (preferenceModel.getModuleServiceConnectMap() != null) {
                    String moduleName = workSpace.getName();
                    String moduleConfigKey = EdasPreferenceModel.generateModuleConfigKey(projectName, moduleName);
                    model = (EdasPreferenceModel.EdasServiceConnectModel) preferenceModel.getModuleServiceConnectMap().get(moduleConfigKey);
                }
            }
            if (model == null) {
                connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
                connectModel.setRegistryType(-1);
            } else {
                connectModel = model;
            }
        }
        workspaceCacheMap.put(workSpace, this.connectModel);
    }

    private void loadRegion(MicroserivceProductModel product, String selectedRegionId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            MicroserivceProductModel targetProduct = product;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<RegionModel> regions = getRegions(product);
                        List<EdasRegionModel> items = new ArrayList<>();
                        EdasRegionModel target = null;
                        for (RegionModel region : regions) {
                            EdasRegionModel item = new EdasRegionModel(region.getRegionId(), region.getRegionName());
                            if (region.getRegionId() != null && region.getRegionId().equals(selectedRegionId)) {
                                target = item;
                            }
                            items.add(item);
                        }
                        EdasRegionModel finalTarget = target;
                        if (items.isEmpty()) {
                            return;
                        }
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentProduct == null || !targetProduct.getProductId().equals(currentProduct.getProductId())) {
                                    return;
                                }

                                JComboBox<EdasRegionModel> targetRegionCombo;
                                if (isEdasOrSaeSelected()) {
                                    targetRegionCombo = regionCombo;
                                } else if (isMseSelected() || isSeataSelected()) {
                                    targetRegionCombo = mseRegionCombo;
                                } else {
                                    return;
                                }
                                regionUpdating = true;
                                targetRegionCombo.removeAllItems();
                                for (EdasRegionModel item : items) {
                                    targetRegionCombo.addItem(item);
                                }
                                regionUpdating = false;
                                if (finalTarget != null) {
                                    targetRegionCombo.setSelectedItem(finalTarget);
                                } else {
                                    targetRegionCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private String generateSeataVmOption() {
        SeataInstanceModel seataInstanceModel = (SeataInstanceModel) seataInstanceCombo.getSelectedItem();
        SeataGroupModel seataGroupModel = (SeataGroupModel) seataGroupCombo.getSelectedItem();
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        String ak = accountModel.getAk();
        String sk = accountModel.getSecret();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-Dseata.enabled=true\n")
                .append("-Dseata.application-id=seata-test\n")
                .append("-Dseata.tx-service-group=" + seataGroupModel.getName() + "\n")
                .append("-Dseata.registry.type=nacos\n")
                .append("-Dseata.registry.nacos.server-addr=" + seataInstanceModel.getNameServer() + "\n")
                .append("-Dseata.registry.nacos.group=" + seataInstanceModel.getSeataServerUniqueId() + "\n")
                .append("-Dseata.config.type=nacos\n")
                .append("-Dseata.config.nacos.server-addr=" + seataInstanceModel.getNameServer() + "\n")
                .append("-Dseata.config.nacos.group=" + seataInstanceModel.getSeataServerUniqueId() + "\n")
                .append("-Dseata.access-key=" + ak + "\n")
                .append("-Dseata.secret-key=" + sk);
        return stringBuilder.toString();
    }

    private void loadSeataGroup(MicroserivceProductModel product, EdasRegionModel region, SeataInstanceModel seataInstanceModel, String selectedIdentifier) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            MicroserivceProductModel targetProduct = product;
            EdasRegionModel targetRegion = region;
            SeataInstanceModel targetInstance = seataInstanceModel;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<SeataGroupModel> seataGroups = mseApiService.listVgroups(region.getRegionId(), targetInstance.getSeataServerUniqueId());
                        SeataGroupModel target = null;
                        for (SeataGroupModel group : seataGroups) {
                            if (group.generateIdentifier() == null) {
                                continue;
                            }
                            if (group.generateIdentifier().equals(selectedIdentifier)) {
                                target = group;
                                break;
                            }
                        }
                        if (target == null) {
                            seataGroups.add(0, SeataGroupModel.SELECT_TIPS);
                        }
                        SeataGroupModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                SeataInstanceModel currentInstance = (SeataInstanceModel) seataInstanceCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                                        !targetRegion.getRegionId().equals(currentRegion.getRegionId()) ||
                                        currentProduct == null ||
                                        !targetProduct.getProductId().equals(currentProduct.getProductId()) ||
                                        currentInstance == null ||
                                        !targetInstance.generateIdentifier().equals(currentInstance.generateIdentifier())
                                ) {
                                    return;
                                }
                                seataGroupCombo.removeAllItems();
                                for (SeataGroupModel groupModel : seataGroups) {
                                    seataGroupCombo.addItem(groupModel);
                                }
                                if (finalTarget != null) {
                                    seataGroupCombo.setSelectedItem(finalTarget);
                                } else {
                                    seataGroupCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadSeataInstance(MicroserivceProductModel product, EdasRegionModel region, String selectedInstanceIdentifier) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            MicroserivceProductModel targetProduct = product;
            EdasRegionModel targetRegion = region;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<SeataInstanceModel> seataInstances = mseApiService.listInstances(region.getRegionId());
                        SeataInstanceModel target = null;
                        for (SeataInstanceModel instanceModel : seataInstances) {
                            if (instanceModel.generateIdentifier() == null) {
                                continue;
                            }
                            if (instanceModel.generateIdentifier().equals(selectedInstanceIdentifier)) {
                                target = instanceModel;
                                break;
                            }
                        }
                        if (target == null) {
                            seataInstances.add(0, SeataInstanceModel.SELECT_TIPS);
                        }
                        SeataInstanceModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                                        !targetRegion.getRegionId().equals(currentRegion.getRegionId()) ||
                                        currentProduct == null ||
                                        !targetProduct.getProductId().equals(currentProduct.getProductId())
                                ) {
                                    return;
                                }
                                seataInstanceCombo.removeAllItems();
                                for (SeataInstanceModel instanceModel : seataInstances) {
                                    seataInstanceCombo.addItem(instanceModel);
                                }
                                if (finalTarget != null) {
                                    seataInstanceCombo.setSelectedItem(finalTarget);
                                } else {
                                    seataInstanceCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadMseClusterType(MicroserivceProductModel product, EdasRegionModel region, String selectedClusterType) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            MicroserivceProductModel targetProduct = product;
            EdasRegionModel targetRegion = region;
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                            !targetRegion.getRegionId().equals(currentRegion.getRegionId()) ||
                            currentProduct == null ||
                            !targetProduct.getProductId().equals(currentProduct.getProductId())) {
                        return;
                    }
                    List<MseClusterTypeModel> clusterTypes = mseApiService.getMseClusterTypes();
                    mseClusterTypeCombo.removeAllItems();
                    MseClusterTypeModel finalTarget = null;
                    for (MseClusterTypeModel type : clusterTypes) {
                        mseClusterTypeCombo.addItem(type);
                        if (type.getId().equals(selectedClusterType)) {
                            finalTarget = type;
                        }
                    }
                    if (finalTarget != null) {
                        mseClusterTypeCombo.setSelectedItem(finalTarget);
                    } else {
                        mseClusterTypeCombo.setSelectedIndex(0);
                    }
                }
            }, ModalityState.any());

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadMseCluster(String productId, String regionId, String clusterType, String selectedClusterId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<MseClusterModel> clusters;
                        if (StringUtils.equals(clusterType, "XXL-JOB")) {
                            clusters = mseApiService.getMseXxlJobClusters(regionId);
                        } else {
                            clusters = mseApiService.getMseClusters(regionId, clusterType);
                        }
                        MseClusterModel target = null;
                        for (MseClusterModel cluster : clusters) {
                            if (cluster.getId() != null && cluster.getId().equals(selectedClusterId)) {
                                target = cluster;
                                break;
                            }
                        }
                        if (target == null) {
                            clusters.add(0, MseClusterModel.SELECT_TIPS);
                        }
                        MseClusterModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                MseClusterTypeModel currentClusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                                        !regionId.equals(currentRegion.getRegionId()) ||
                                        currentProduct == null ||
                                        !productId.equals(currentProduct.getProductId()) ||
                                        currentClusterType == null ||
                                        !clusterType.equals(currentClusterType.getId())
                                ) {
                                    return;
                                }
                                mseClusterCombo.removeAllItems();
                                for (MseClusterModel cluster : clusters) {
                                    mseClusterCombo.addItem(cluster);
                                }
                                if (finalTarget != null) {
                                    mseClusterCombo.setSelectedItem(finalTarget);
                                } else {
                                    mseClusterCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadMseNamespace(String productId, String regionId, String clusterType, String instanceId, String selectedNamespaceId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<EdasNamespaceModel> namespaces = new ArrayList<>();
                        if (StringUtils.isNotEmpty(instanceId) && !"-1".equals(instanceId)) {
                            namespaces = mseApiService.getNamespaces(regionId, instanceId);
                        }
                        EdasNamespaceModel target = null;
                        for (EdasNamespaceModel namespace : namespaces) {
                            if (namespace.getNamespaceId() != null && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }
                        if (target == null) {
                            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        }
                        EdasNamespaceModel finalTarget = target;
                        List<EdasNamespaceModel> finalNamespaces = namespaces;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                MseClusterTypeModel currentClusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                                MseClusterModel currentCluster = (MseClusterModel) mseClusterCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                                        !regionId.equals(currentRegion.getRegionId()) ||
                                        currentProduct == null ||
                                        !productId.equals(currentProduct.getProductId()) ||
                                        currentClusterType == null ||
                                        !clusterType.equals(currentClusterType.getId()) ||
                                        currentCluster == null ||
                                        !instanceId.equals(currentCluster.getInstanceId())

                                ) {
                                    return;
                                }
                                mseNamespaceCombo.removeAllItems();
                                for (EdasNamespaceModel namespace : finalNamespaces) {
                                    mseNamespaceCombo.addItem(namespace);
                                }
                                if (finalTarget != null) {
                                    mseNamespaceCombo.setSelectedItem(finalTarget);
                                } else {
                                    mseNamespaceCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void loadProducts() {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    products = edasApiService.getToolkitProducts();
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            setProduct(connectModel);
                        }
                    }, ModalityState.any());
                }
            }).start();


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private void loadNamespace(String targetRegionId, String selectedNamespaceId) {
        try {
            EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<EdasNamespaceModel> namespaces;

                        MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                        if (product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
                            namespaces = saeApiService.getNamespaceByRegionId(targetRegionId);
                        } else {
                            namespaces = edasApiService.getNamespaceByRegionId(targetRegionId, true);
                            namespaces.add(0, new EdasNamespaceModel(targetRegionId, "默认"));
                        }
                        EdasNamespaceModel target = null;
                        for (EdasNamespaceModel namespace : namespaces) {
                            if (namespace.getNamespaceId() != null && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }
                        if (target == null) {
                            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        }
                        EdasNamespaceModel finalTarget = target;
                        if (namespaces.isEmpty()) {
                            return;
                        }
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                EdasRegionModel currentRegion = (EdasRegionModel) regionCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null ||
                                        !targetRegionId.equals(currentRegion.getRegionId())
                                ) {
                                    return;
                                }
                                namespaceCombo.removeAllItems();
                                for (EdasNamespaceModel namespace : namespaces) {
                                    namespaceCombo.addItem(namespace);
                                }
                                if (finalTarget != null) {
                                    namespaceCombo.setSelectedItem(finalTarget);
                                } else {
                                    namespaceCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void resetFromPersistModel() {
        noRegistryCheckBox.setSelected(false);
        useLocalRegistryCheckBox.setSelected(false);
        startNowButton.setEnabled(false);
        stopNowButton.setEnabled(false);
        lightweightRegistryCheckbox.setEnabled(false);
        nacosCheckbox.setEnabled(false);
        joinCustomRegistryCheckBox.setSelected(false);
        customRegistryTxt.setText("");
        joinEDASRegistryCheckBox.setSelected(false);

        productCombo.removeAllItems();
        regionCombo.removeAllItems();
        namespaceCombo.removeAllItems();
        proxyCombo.removeAllItems();
        serverPortTxt.setText("");
        subscribeOnlyCheckBox.setSelected(false);
        enableFlowControl.setSelected(false);
        appCombox.removeAllItems();
        grayGroupCombox.removeAllItems();
        swimGroupCombo.removeAllItems();
        swimCombo.removeAllItems();

        setCloudRegistryComponentsEnable(false);

        setEdasComponentsVisible(false);
        setSaeComponentsVisible(false);
        appCombox.setVisible(false);
        grayGroupCombox.setVisible(false);
        appTitle.setVisible(false);
        groupTitle.setVisible(false);
        swimTitle.setVisible(false);
        swimGroupCombo.setVisible(false);
        swimCombo.setVisible(false);
        setEdasComponentsVisible(false);
        setSaeComponentsVisible(false);

        mseClusterTypeCombo.removeAllItems();
        mseClusterCombo.removeAllItems();
        mseNamespaceCombo.removeAllItems();
        setMseComponentsVisible(false);

        seataInstanceCombo.removeAllItems();
        seataGroupCombo.removeAllItems();
        setSeataComponentsVisible(false);

        if (this.connectModel.getRegistryType() == 1) {
            useLocalRegistryCheckBox.setSelected(true);
        } else if (this.connectModel.getRegistryType() == 2) {
            joinCustomRegistryCheckBox.setSelected(true);
        } else if (this.connectModel.getRegistryType() == 3 || this.connectModel.isEnable()) {
            joinEDASRegistryCheckBox.setSelected(true);
        } else if (this.connectModel.getRegistryType() == 0) {
            noRegistryCheckBox.setSelected(true);
        }
        setProduct(connectModel);
        if (isEdasSelected()) {
            setEdasComponentsVisible(true);
        } else if (isSaeSelected()) {
            setSaeComponentsVisible(true);
        } else if (isMseSelected()) {
            setMseComponentsVisible(true);
        } else if (isSeataSelected()) {
            setSeataComponentsVisible(true);
        }
        setRegion();
        setNamespace();
        setSeataInstanceGroup();
        if (this.connectModel.getApp() != null) {
            appCombox.addItem(this.connectModel.getApp());
        } else {
            appCombox.addItem(EdasAppModel.SELECT_TIPS);
        }
        appCombox.setSelectedIndex(0);

        reloadProxyProfiles(preferenceModel);

        if (this.connectModel.getServerPort() != null) {
            serverPortTxt.setText(this.connectModel.getServerPort());
        }
        if (this.connectModel.getCustomRegistryAddress() != null) {
            customRegistryTxt.setText(this.connectModel.getCustomRegistryAddress());
        }
        if (this.connectModel.getLocalRegistry() != null) {
            if (this.connectModel.getLocalRegistry() == LocalRegistry.LIGHT_WEIGHT) {
                lightweightRegistryCheckbox.setSelected(true);
            } else if (this.connectModel.getLocalRegistry() == LocalRegistry.NACOS) {
                nacosCheckbox.setSelected(true);
            }
        }
        if (this.connectModel.isSubscribeOnly()) {
            subscribeOnlyCheckBox.setSelected(true);
        }
        if (this.connectModel.isEnableFlowControl()) {
            enableFlowControl.setSelected(true);
        }
        if (this.connectModel.getAppGroup() != null) {
            grayGroupCombox.addItem(this.connectModel.getAppGroup());
            grayGroupCombox.setSelectedIndex(0);
        }

        if (this.connectModel.getSwimLaneGroup() != null) {
            swimGroupCombo.addItem(this.connectModel.getSwimLaneGroup());
        } else {
            swimGroupCombo.addItem(EdasK8sSwimLaneGroupModel.SELECT_TIPS);
        }
        if (this.connectModel.getSwimLane() != null) {
            swimCombo.addItem(this.connectModel.getSwimLane());
        } else {
            swimCombo.addItem(EdasK8sSwimLaneModel.SELECT_TIPS);
        }

        if (joinEDASRegistryCheckBox.isSelected()) {
            setCloudRegistryComponentsEnable(true);
            if (isEdasOrSaeSelected()) {
                if (isEdasSelected()) {
                    enableFlowControl.setVisible(true);
                    setFlowControlGroupVisible(true);
                }
            }
        }
        if (joinCustomRegistryCheckBox.isSelected()) {
            customRegistryTxt.setEnabled(true);
        }
        if (useLocalRegistryCheckBox.isSelected()) {
            startNowButton.setEnabled(true);
            stopNowButton.setEnabled(true);

            lightweightRegistryCheckbox.setEnabled(true);
            nacosCheckbox.setEnabled(true);
        }
    }

    private void setWorkSpaceCombo(EdasPreferenceModel.WorkSpace workSpace) {
        workspaceCombo.removeAllItems();
        workspaceCombo.addItem(new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.PROJECT, projectName));
        boolean showModuleSetting = true;
        if (GradleProjectUtils.isGradleProject(project)) {
            showModuleSetting = false;
        }
        com.intellij.openapi.module.Module[] modules = ModuleManager.getInstance(project).getModules();
        if (showModuleSetting && modules.length == 1) {
            String moduleName = modules[0].getName();
            String moduleConfigKey = EdasPreferenceModel.generateModuleConfigKey(projectName, moduleName);
            if (preferenceModel == null || preferenceModel.getModuleServiceConnectMap() == null || preferenceModel.getModuleServiceConnectMap().get(moduleConfigKey) == null) {
                showModuleSetting = false;
            }
        }
        if (showModuleSetting) {
            for (com.intellij.openapi.module.Module module : modules) {
                String name = module.getName();
                workspaceCombo.addItem(new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.MODULE, name));
            }
        }
        workspaceCombo.setSelectedItem(workSpace);
    }

    private void setEdasComponentsVisible(boolean visible) {
        this.regionNamespaceLabel.setVisible(visible);
        this.regionCombo.setVisible(visible);
        this.namespaceCombo.setVisible(visible);
        this.appTitle.setVisible(visible);
        this.appCombox.setVisible(visible);

        this.enableFlowControl.setVisible(visible);
        this.setFlowControlGroupVisible(visible);
    }

    private void setSaeComponentsVisible(boolean visible) {
        this.regionNamespaceLabel.setVisible(visible);
        this.regionCombo.setVisible(visible);
        this.namespaceCombo.setVisible(visible);
    }

    private void setSeataComponentsVisible(boolean visible) {
        this.mseRegionLabel.setVisible(visible);
        this.mseRegionCombo.setVisible(visible);

        this.seataInstanceLabel.setVisible(visible);
        this.seataGroupLabel.setVisible(visible);
        this.seataInstanceCombo.setVisible(visible);
        this.seataGroupCombo.setVisible(visible);
    }

    private void setMseComponentsVisible(boolean visible) {
        this.mseRegionLabel.setVisible(visible);
        this.mseRegionCombo.setVisible(visible);

        this.mseClusterLabel.setVisible(visible);
        this.mseClusterTypeCombo.setVisible(visible);
        this.mseClusterCombo.setVisible(visible);

        MseClusterTypeModel clusterTypeModel = (MseClusterTypeModel) this.mseClusterTypeCombo.getSelectedItem();
        if (visible) {
            if (clusterTypeModel != null && "Nacos-Ans".equals(clusterTypeModel.getId())) {
                this.mseNamespaceLabel.setVisible(true);
                this.mseNamespaceCombo.setVisible(true);
            }
        } else {
            this.mseNamespaceLabel.setVisible(false);
            this.mseNamespaceCombo.setVisible(false);
        }
    }


    private void setEdasSaeComponentsVisible(boolean visible) {
        this.regionNamespaceLabel.setVisible(visible);
        this.regionCombo.setVisible(visible);
        this.namespaceCombo.setVisible(visible);

        this.enableFlowControl.setVisible(visible);
        this.setFlowControlGroupVisible(visible);
    }

    private void setEdasSaeComponentsEnable(boolean enable) {
        this.regionCombo.setEnabled(enable);
        this.namespaceCombo.setEnabled(enable);
    }

    private void reloadProxyProfiles(EdasPreferenceModel preferenceModel) {
        List<EdasProxyProfile> profiles = preferenceModel.getProxyProfilesFromCache();
        if (profiles == null) {
            proxyProfiles = Collections.synchronizedList(new ArrayList<EdasProxyProfile>());
        } else {
            proxyProfiles = Collections.synchronizedList(new ArrayList<EdasProxyProfile>(profiles));
        }
        if (proxyProfiles.isEmpty()) {
            proxyProfiles.add(EdasProxyProfile.EMPTY_TIPS);
        } else {
            proxyProfiles.add(0, EdasProxyProfile.SELECT_TIPS);
        }
        EdasProxyProfile target = null;
        proxyCombo.removeAllItems();
        for (EdasProxyProfile proxyProfile : proxyProfiles) {
            proxyCombo.addItem(proxyProfile);
            if (proxyProfile.getId().equals(connectModel.getProxyProfileId())) {
                target = proxyProfile;
            }
        }
        if (target == null) {
            proxyCombo.setSelectedItem(0);
        } else {
            proxyCombo.setSelectedItem(target);
        }
    }


    private void setProduct(EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        MicroserivceProductModel product = connectModel.getProduct();
        productCombo.removeAllItems();
        if (CollectionUtils.isNotEmpty(products)) {
            for (String p : products) {
                if (p == null) {
                    continue;
                }
                switch (p) {
                    case "edas":
                        productCombo.addItem(MicroserivceProductModel.EDAS);
                        break;
                    case "sae":
                        productCombo.addItem(MicroserivceProductModel.SAE);
                        break;
                    case "mse":
                        productCombo.addItem(MicroserivceProductModel.MSE);
                        break;
                    case "seata":
                        productCombo.addItem(MicroserivceProductModel.SEATA);
                        break;
                }
            }
            MicroserivceProductModel targetItem = MicroserivceProductModel.EDAS;
            if (product != null) {
                MicroserivceProductModel productModel = MicroserivceProductModel.getModelByProductId(product.getProductId());
                if (productModel != null) {
                    targetItem = productModel;
                }
            }
            productCombo.setSelectedItem(targetItem);
        } else {
            MicroserivceProductModel targetItem = MicroserivceProductModel.EDAS;
            if (product != null) {
                MicroserivceProductModel productModel = MicroserivceProductModel.getModelByProductId(product.getProductId());
                if (productModel != null) {
                    targetItem = productModel;
                }
            }
            productCombo.addItem(targetItem);
            productCombo.setSelectedIndex(0);
        }
    }

    List<RegionModel> getRegions(MicroserivceProductModel product) {
        List<RegionModel> regionModels;
        if (product != null) {
            if (MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
                try {
                    return saeApiService.getRegionByRegionId("cn-hangzhou");
                } catch (ClientException e) {
                    e.printStackTrace();
                    return RegionWrapper.getAllRegion(RegionWrapper.RegionType.SAE);
                }
            } else if (MicroserivceProductModel.MSE.getProductId().equals(product.getProductId())) {
                return RegionWrapper.getAllRegion(RegionWrapper.RegionType.MSE);
            } else if (MicroserivceProductModel.SEATA.getProductId().equals(product.getProductId())) {
                List<RegionModel> seataRegions = new ArrayList<>();
                RegionModel regionModel = new RegionModel();
                regionModel.setRegionId("cn-beijing");
                regionModel.setRegionName("华北 2 (北京)");
                seataRegions.add(regionModel);
                return seataRegions;
            }
        }
        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();
        regionModels = null;
        if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
            regionModels = EdasRegionManager.getRegionModelsByEndpoint(endpointModel.getEdasEndpoint(), "Microservice", project);
        }
        if (regionModels == null) {
            regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
        }
        return regionModels;
    }

    private volatile boolean regionUpdating = false;

    private void setRegion() {
        List<RegionModel> regionModels = getRegions((MicroserivceProductModel) productCombo.getSelectedItem());
        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel defaultRegionModel = regionStore.getModel();
        int selectindex = 0;
        JComboBox<EdasRegionModel> targetRegionCombo = isEdasOrSaeSelected() ? regionCombo : mseRegionCombo;
        targetRegionCombo.removeAllItems();
        for (RegionModel model : regionModels) {
            targetRegionCombo.addItem(new EdasRegionModel(model.getRegionId(), model.getRegionName()));
            if (this.connectModel.getRegion() != null) {
                if (model.getRegionId().equals(this.connectModel.getRegion().getRegionId())) {
                    selectindex = targetRegionCombo.getItemCount() - 1;
                }
            } else if (defaultRegionModel != null && model.getRegionId().equals(defaultRegionModel.getRegionId())) {
                selectindex = targetRegionCombo.getItemCount() - 1;
            }
        }
        targetRegionCombo.setSelectedIndex(selectindex);
    }


    private void setSeataInstanceGroup() {
        if (this.connectModel.getSeataInstance() != null) {
            seataInstanceCombo.addItem(this.connectModel.getSeataInstance());
        } else {
            seataInstanceCombo.addItem(SeataInstanceModel.SELECT_TIPS);
        }
        seataInstanceCombo.setSelectedIndex(0);
        if (this.connectModel.getSeataGroup() != null) {
            seataGroupCombo.addItem(this.connectModel.getSeataGroup());
        } else {
            seataGroupCombo.addItem(SeataGroupModel.SELECT_TIPS);
        }
        seataGroupCombo.setSelectedIndex(0);
    }

    private void setNamespace() {
        if (isEdasOrSaeSelected()) {
            setEdasSaeNamespace();
        } else if (isMseSelected()) {
            setMseNamespace();
        }
    }

    private void setMseNamespace() {
        if (this.connectModel.getMseClusterType() != null) {
            this.mseClusterTypeCombo.addItem(this.connectModel.getMseClusterType());
        } else {
            this.mseClusterTypeCombo.addItem(MseClusterTypeModel.SELECT_TIPS);
        }
        this.mseClusterTypeCombo.setSelectedIndex(0);
        if (this.connectModel.getMseCluster() != null) {
            this.mseClusterCombo.addItem(this.connectModel.getMseCluster());
        } else {
            this.mseClusterCombo.addItem(MseClusterModel.SELECT_TIPS);
        }
        this.mseClusterCombo.setSelectedIndex(0);
        if (this.connectModel.getNamespace() != null) {
            this.mseNamespaceCombo.addItem(this.connectModel.getNamespace());
        } else {
            this.mseNamespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
        }
        this.mseNamespaceCombo.setSelectedIndex(0);
    }

    private void setEdasSaeNamespace() {
        if (this.connectModel.getNamespace() != null) {
            this.namespaceCombo.addItem(this.connectModel.getNamespace());
        } else {
            this.namespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
        }
        this.namespaceCombo.setSelectedIndex(0);
    }

    private boolean isEdasOrSaeSelected(MicroserivceProductModel product) {
        return product == null || MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId())
                || MicroserivceProductModel.SAE.getProductId().equals(product.getProductId());
    }

    private boolean isMseSelected(MicroserivceProductModel product) {
        return product != null && MicroserivceProductModel.MSE.getProductId().equals(product.getProductId());
    }

    private boolean isSeataSelected(MicroserivceProductModel product) {
        return product != null && MicroserivceProductModel.SEATA.getProductId().equals(product.getProductId());
    }

    private boolean isEdasOrSaeSelected() {
        return isEdasSelected() || isSaeSelected();
    }


    private boolean isEdasSelected() {
        MicroserivceProductModel product = (MicroserivceProductModel) this.productCombo.getSelectedItem();
        return product == null || MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId());
    }

    private boolean isSaeSelected() {
        MicroserivceProductModel product = (MicroserivceProductModel) this.productCombo.getSelectedItem();
        return product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId());
    }

    private boolean isMseSelected() {
        MicroserivceProductModel product = (MicroserivceProductModel) this.productCombo.getSelectedItem();
        return product != null && MicroserivceProductModel.MSE.getProductId().equals(product.getProductId());
    }

    private boolean isSeataSelected() {
        MicroserivceProductModel product = (MicroserivceProductModel) this.productCombo.getSelectedItem();
        return product != null && MicroserivceProductModel.SEATA.getProductId().equals(product.getProductId());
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
        rootPanel.setLayout(new GridLayoutManager(15, 6, new Insets(10, 10, 10, 10), -1, -1, false, false));
        rootPanel.setAutoscrolls(false);
        rootPanel.setMinimumSize(new Dimension(570, -1));
        rootPanel.setPreferredSize(new Dimension(570, -1));
        final JLabel label1 = new JLabel();
        label1.setIconTextGap(4);
        label1.setText("支持微服务、分布式事务、任务调度、消息队列、数据库等组件框架进行端云联调；");
        rootPanel.add(label1, new GridConstraints(10, 0, 1, 6, 8, 0, 0, 0, null, null, null, 2));
        final JLabel label2 = new JLabel();
        label2.setText("比如：本机Consumer可以调用云端微服务；云端Consumer可以调用本机微服务；");
        rootPanel.add(label2, new GridConstraints(11, 0, 1, 6, 8, 0, 0, 0, null, null, null, 2));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(7, 0, 1, 6, 0, 3, 3, 3, null, null, null));
        startNowButton = new JButton();
        startNowButton.setText("启动");
        panel1.add(startNowButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null, 2));
        stopNowButton = new JButton();
        stopNowButton.setText("停止");
        panel1.add(stopNowButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        subscribeOnlyCheckBox = new JCheckBox();
        subscribeOnlyCheckBox.setText("只订阅云端服务，不注册本地服务（适用于EDAS/MSE/SAE产品）");
        rootPanel.add(subscribeOnlyCheckBox, new GridConstraints(12, 0, 1, 6, 8, 0, 3, 0, null, null, null, 2));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(0, 0, 1, 6, 0, 3, 3, 3, null, null, null));
        workspaceCombo = new JComboBox();
        panel2.add(workspaceCombo, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("配置粒度：");
        panel2.add(label3, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        final JSeparator separator1 = new JSeparator();
        rootPanel.add(separator1, new GridConstraints(2, 0, 1, 6, 0, 3, 6, 0, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("您只需配置项目粒度即可使用。对于多模块工程，可以单独设置模块粒度以覆盖项目粒度配置。");
        rootPanel.add(label4, new GridConstraints(1, 0, 1, 6, 8, 0, 0, 0, null, null, null));
        final Spacer spacer3 = new Spacer();
        rootPanel.add(spacer3, new GridConstraints(8, 4, 1, 2, 0, 1, 6, 1, null, null, null));
        rootPanel.add(customRegistryTxt, new GridConstraints(8, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        final Spacer spacer4 = new Spacer();
        rootPanel.add(spacer4, new GridConstraints(9, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(13, 5, new Insets(5, 5, 5, 5), -1, -1, false, false));
        rootPanel.add(panel3, new GridConstraints(13, 0, 1, 6, 1, 1, 7, 7, null, null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", 0, 0, null, null));
        regionNamespaceLabel = new JLabel();
        regionNamespaceLabel.setText("云端互联环境：");
        panel3.add(regionNamespaceLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 7, null, null, null, 1));
        regionCombo = new JComboBox();
        panel3.add(regionCombo, new GridConstraints(1, 1, 1, 1, 0, 1, 0, 7, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("本地SpringCloud服务端口：");
        panel3.add(label5, new GridConstraints(8, 0, 1, 1, 8, 0, 0, 7, null, null, null, 1));
        enableFlowControl = new JCheckBox();
        enableFlowControl.setText("加入全链路流控");
        panel3.add(enableFlowControl, new GridConstraints(10, 0, 1, 1, 8, 0, 3, 7, null, null, null, 1));
        namespaceCombo = new JComboBox();
        panel3.add(namespaceCombo, new GridConstraints(1, 2, 1, 1, 0, 1, 0, 7, null, null, null));
        serverPortTxt.setText("");
        panel3.add(serverPortTxt, new GridConstraints(8, 1, 1, 2, 8, 1, 6, 7, null, new Dimension(150, -1), null));
        grayGroupCombox = new JComboBox();
        panel3.add(grayGroupCombox, new GridConstraints(11, 1, 1, 2, 0, 1, 0, 7, null, null, null));
        groupTitle = new JLabel();
        groupTitle.setText("本地服务归属灰度分组（铂金版适用）");
        panel3.add(groupTitle, new GridConstraints(11, 0, 1, 1, 8, 0, 0, 7, null, null, null, 3));
        final JLabel label6 = new JLabel();
        label6.setText("产品：");
        panel3.add(label6, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 7, null, null, null, 1));
        productCombo = new JComboBox();
        panel3.add(productCombo, new GridConstraints(0, 1, 1, 2, 8, 1, 2, 7, null, null, null));
        proxyCombo = new JComboBox();
        panel3.add(proxyCombo, new GridConstraints(9, 1, 1, 2, 8, 1, 2, 7, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("代理:");
        panel3.add(label7, new GridConstraints(9, 0, 1, 1, 8, 0, 0, 7, null, null, null, 1));
        addSSHRuleBtn = new JButton();
        addSSHRuleBtn.setText("初始化代理...");
        panel3.add(addSSHRuleBtn, new GridConstraints(9, 3, 1, 2, 0, 1, 3, 7, null, null, null));
        mseRegionLabel = new JLabel();
        mseRegionLabel.setText("区域:");
        panel3.add(mseRegionLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        mseRegionCombo = new JComboBox();
        panel3.add(mseRegionCombo, new GridConstraints(3, 1, 1, 2, 8, 1, 2, 0, null, null, null));
        mseClusterLabel = new JLabel();
        mseClusterLabel.setText("实例:");
        panel3.add(mseClusterLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        mseClusterTypeCombo = new JComboBox();
        panel3.add(mseClusterTypeCombo, new GridConstraints(4, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        mseClusterCombo = new JComboBox();
        panel3.add(mseClusterCombo, new GridConstraints(4, 2, 1, 1, 8, 1, 2, 0, null, null, null));
        mseNamespaceLabel = new JLabel();
        mseNamespaceLabel.setText("命名空间:");
        panel3.add(mseNamespaceLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        mseNamespaceCombo = new JComboBox();
        panel3.add(mseNamespaceCombo, new GridConstraints(5, 1, 1, 2, 8, 1, 2, 0, null, null, null));
        appTitle = new JLabel();
        appTitle.setText("本地服务归属应用");
        panel3.add(appTitle, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 7, null, null, null, 1));
        appCombox = new JComboBox();
        panel3.add(appCombox, new GridConstraints(2, 1, 1, 2, 0, 1, 0, 7, null, null, null));
        swimTitle = new JLabel();
        swimTitle.setText("泳道环境");
        panel3.add(swimTitle, new GridConstraints(12, 0, 1, 1, 8, 0, 0, 7, null, null, null, 3));
        swimGroupCombo = new JComboBox();
        panel3.add(swimGroupCombo, new GridConstraints(12, 1, 1, 1, 8, 1, 2, 7, null, null, null));
        swimCombo = new JComboBox();
        panel3.add(swimCombo, new GridConstraints(12, 2, 1, 1, 8, 1, 2, 7, null, null, null));
        seataInstanceLabel = new JLabel();
        seataInstanceLabel.setText("实例:");
        panel3.add(seataInstanceLabel, new GridConstraints(6, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        seataInstanceCombo = new JComboBox();
        panel3.add(seataInstanceCombo, new GridConstraints(6, 1, 1, 2, 8, 1, 2, 0, null, null, null));
        seataGroupLabel = new JLabel();
        seataGroupLabel.setText("事务分组:");
        panel3.add(seataGroupLabel, new GridConstraints(7, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        seataGroupCombo = new JComboBox();
        panel3.add(seataGroupCombo, new GridConstraints(7, 1, 1, 2, 8, 1, 2, 0, null, null, null));
        noRegistryCheckBox = new JCheckBox();
        noRegistryCheckBox.setText("无");
        rootPanel.add(noRegistryCheckBox, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        useLocalRegistryCheckBox = new JCheckBox();
        useLocalRegistryCheckBox.setText("使用本地注册中心");
        rootPanel.add(useLocalRegistryCheckBox, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        joinCustomRegistryCheckBox = new JCheckBox();
        joinCustomRegistryCheckBox.setText("加入自建Nacos注册中心");
        rootPanel.add(joinCustomRegistryCheckBox, new GridConstraints(8, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        joinEDASRegistryCheckBox = new JCheckBox();
        joinEDASRegistryCheckBox.setText("端云互联");
        rootPanel.add(joinEDASRegistryCheckBox, new GridConstraints(9, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        helpLinkButton.setText("帮助文档");
        rootPanel.add(helpLinkButton, new GridConstraints(9, 5, 1, 1, 4, 0, 3, 0, null, null, null));
        debugButton.setText("一键诊断");
        rootPanel.add(debugButton, new GridConstraints(9, 4, 1, 1, 4, 0, 3, 0, null, null, null));
        final Spacer spacer5 = new Spacer();
        rootPanel.add(spacer5, new GridConstraints(14, 1, 1, 1, 0, 2, 1, 6, null, null, null));
        advanceButton.setText("高级配置");
        rootPanel.add(advanceButton, new GridConstraints(9, 3, 1, 1, 0, 1, 3, 0, null, null, null));
        final JLabel label8 = new JLabel();
        label8.setText("本地注册中心会随着应用自动启停，您也可以通过下面操作按钮来对本地注册中心进行手动管理：");
        rootPanel.add(label8, new GridConstraints(6, 0, 1, 6, 8, 0, 0, 0, null, null, null, 2));
        lightweightRegistryCheckbox = new JRadioButton();
        lightweightRegistryCheckbox.setText("轻量级注册中心（HSF）");
        rootPanel.add(lightweightRegistryCheckbox, new GridConstraints(5, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));
        nacosCheckbox = new JRadioButton();
        nacosCheckbox.setText("开源Nacos（Dubbo/SpringCloud）");
        rootPanel.add(nacosCheckbox, new GridConstraints(5, 1, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}

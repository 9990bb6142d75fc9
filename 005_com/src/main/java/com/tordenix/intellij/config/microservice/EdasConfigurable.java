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
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectDebugTipsModel;
import com.tordenix.intellij.model.edas.LocalRegistry;
import com.tordenix.intellij.model.edas.MicroserivceProductModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.UserCancelException;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.registry.local.LocalRegistryContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.common.EdasCommonUtils;
import com.tordenix.intellij.service.edas.common.EdasRegionManager;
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
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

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
import javax.swing.border.TitledBorder;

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
    // 当前需要修改的配置改变缓存
    private volatile EdasPreferenceModel.EdasServiceConnectModel connectModel;
    // 用缓存优化交互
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

    public EdasConfigurable() {
        $$$setupUI$$$();
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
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
        ((JBTextField)serverPortTxt).getEmptyText().setText("Spring Cloud应用必填项，其他服务类型忽略");
        customRegistryTxt = new JBTextField();
        ((JBTextField)customRegistryTxt).getEmptyText().setText("请填写注册中心的域名或IP");
        helpLinkButton = new JXHyperlink();
        helpLinkButton.setText("帮助文档");
        try {
            ((JXHyperlink)helpLinkButton).setURI(URI.create("https://help.aliyun.com/document_detail/131052.html"));
        }catch (Throwable t) {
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
                        EdasProxyProfile proxyProfile = (EdasProxyProfile)proxyCombo.getSelectedItem();
                        if (proxyProfile == null || proxyProfile.getId().equals(EdasProxyProfile.EMPTY_TIPS.getId()) || proxyProfile.getId().equals(EdasProxyProfile.SELECT_TIPS.getId())) {
                            alertError(ADD_SSH_RULE, "代理未设置");
                            return;
                        }

                        if (CollectionUtils.isEmpty(proxyProfile.getProxyList())) {
                            alertError(ADD_SSH_RULE, "此代理未设置任何SSH或SOCKS通道");
                        }

                        if (!proxyProfile.endsWithSsh()) {
                            alertError(ADD_SSH_RULE, "端云互联需以SSH代理作为最后一级代理");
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

    private void resetWorkspaceCombo(final EdasPreferenceModel.WorkSpace workSpace) {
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

        if (null == preferenceModel.getServiceConnectMap()) {
            preferenceModel.setServiceConnectMap(new ConcurrentHashMap<String, EdasPreferenceModel.EdasServiceConnectModel>());
        }
        if (null == preferenceModel.getModuleServiceConnectMap()) {
            preferenceModel.setModuleServiceConnectMap(new ConcurrentHashMap<String, EdasPreferenceModel.EdasServiceConnectModel>());
        }

        for (Map.Entry<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> entry: workspaceCacheMap.entrySet()) {
            workSpace = entry.getKey();
            connectModel = entry.getValue();
            if (workSpace.getType() == EdasPreferenceModel.Type.PROJECT) {
                preferenceModel.getServiceConnectMap().put(projectName, connectModel);
            } else if (workSpace.getType() == EdasPreferenceModel.Type.MODULE) {
                String key = EdasPreferenceModel.generateModuleConfigKey(projectName, workSpace.getName());
                preferenceModel.getModuleServiceConnectMap().put(key, connectModel);
            }
        }

        ((EdasStore)ServiceManager.getService(EdasStore.class)).setModel(preferenceModel);
    }

    private void cacheConnectModel(EdasPreferenceModel.WorkSpace workSpace) {
        if (useLocalRegistryCheckBox.isSelected()) {
            connectModel.setEnable(false);
            connectModel.setRegistryType(1);
        } else if (joinCustomRegistryCheckBox.isSelected()) {
            connectModel.setEnable(false);
            connectModel.setRegistryType(2);
        } else if (joinEDASRegistryCheckBox.isSelected()) {
            connectModel.setRegistryType(3);
        } else if (noRegistryCheckBox.isSelected()) {
            connectModel.setEnable(false);
            connectModel.setRegistryType(0);
        } else {
            connectModel.setEnable(false);
            connectModel.setRegistryType(-1);
        }

        if (lightweightRegistryCheckbox.isSelected()) {
            connectModel.setLocalRegistry(LocalRegistry.LIGHT_WEIGHT);
        } else if (nacosCheckbox.isSelected()) {
            connectModel.setLocalRegistry(LocalRegistry.NACOS);
        }

        String customRegistryAddress = customRegistryTxt.getText() == null ? "" : customRegistryTxt.getText().trim();
        connectModel.setCustomRegistryAddress(customRegistryAddress);

        if (productCombo.getSelectedItem() != null) {
            connectModel.setProduct((MicroserivceProductModel)productCombo.getSelectedItem());
        }
        if (isEdasOrSaeSelected()) {
            if (regionCombo.getSelectedItem() != null) {
                connectModel.setRegion((EdasRegionModel) regionCombo.getSelectedItem());
            }
            if (namespaceCombo.getSelectedItem() != null) {
                connectModel.setNamespace((EdasNamespaceModel) namespaceCombo.getSelectedItem());
            }
        } else if (isMseSelected()) {
            if (mseRegionCombo.getSelectedItem() != null) {
                connectModel.setRegion((EdasRegionModel) mseRegionCombo.getSelectedItem());
            }
            if (mseClusterTypeCombo.getSelectedItem() != null) {
                connectModel.setMseClusterType((MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem());
            }
            if (mseClusterCombo.getSelectedItem() != null) {
                connectModel.setMseCluster((MseClusterModel) mseClusterCombo.getSelectedItem());
            }
            if (mseNamespaceCombo.getSelectedItem() != null) {
                connectModel.setNamespace((EdasNamespaceModel) mseNamespaceCombo.getSelectedItem());
            }
        }
        if (proxyCombo.getSelectedItem() != null) {
            connectModel.setProxyProfileId(((EdasProxyProfile)proxyCombo.getSelectedItem()).getId());
        }
        String serverPort = serverPortTxt.getText() == null ? "" : serverPortTxt.getText().trim();
        connectModel.setServerPort(serverPort);
        connectModel.setSubscribeOnly(subscribeOnlyCheckBox.isSelected());
        connectModel.setEnableFlowControl(enableFlowControl.isSelected());
        if (enableFlowControl.isSelected()) {
            connectModel.setApp((EdasAppModel) appCombox.getSelectedItem());
            connectModel.setAppGroup((EdasAppGroupModel) grayGroupCombox.getSelectedItem());
        }

        workspaceCacheMap.put(workSpace, connectModel);
    }

    @Override
    public void disposeUIResources() {
        try {
            threadPool.shutdownNow();
            accessInfoChangedDetectThread.interrupt();
            proxyProfileChangedDetectThread.interrupt();
        }catch (Throwable t){

        }
        super.disposeUIResources();
    }

    private void downloadEtransAndPandora() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!EtransManager.isEtransDownloaded()) {
                        EtransManager.downloadEtrans();
                    }

                    if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
                        SocksPandoraManager.downloadSocksPandora(EdasServiceConnectLogger.EmptyLogger.getInstance());
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private void downloadConnectAgent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ConnectAgentManager.isAgentDownloaded()) {
                        ConnectAgentManager.downloadAgent(EdasServiceConnectLogger.EmptyLogger.getInstance());
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private void startProxyProfileDetectThread() {
        proxyProfileChangedDetectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EdasStore edasStore = ((EdasStore)ServiceManager.getService(EdasStore.class));
                    while (true) {
                        Thread.sleep(200);

                        Set<EdasProxyProfile> curSet = new HashSet<EdasProxyProfile>(proxyProfiles);
                        curSet.remove(EdasProxyProfile.EMPTY_TIPS);
                        curSet.remove(EdasProxyProfile.SELECT_TIPS);
                        List<EdasProxyProfile> newList = edasStore.getModel().getProxyProfilesFromCache();
                        Set<EdasProxyProfile> newSet;
                        if (newList == null) {
                            newSet = new HashSet<EdasProxyProfile>();
                        } else {
                            newSet = new HashSet<EdasProxyProfile>(newList);
                        }

                        if (!newSet.equals(curSet)) {
                            final EdasPreferenceModel preferenceModel2 = edasStore.getModel();
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    reloadProxyProfiles(preferenceModel2);
                                }
                            }, ModalityState.any());
                        }
                    }
                }catch (Throwable e){
                }
            }
        });
        proxyProfileChangedDetectThread.start();
    }

    private void startCheckEndpointThread() {
        accessInfoChangedDetectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // endpoint采集
                    EndpointStore edasStore = ((EndpointStore) ServiceManager.getService(EndpointStore.class));
                    EndpointModel endpointModel = edasStore.getModel();
                    String beforeEndpoint = "";
                    boolean beforeUseProxy = false;
                    String beforeProxyHost = "";
                    Integer beforeProxyPort = null;
                    if (null != endpointModel) {
                        if (null != endpointModel.getEdasEndpoint()) {
                            beforeEndpoint = endpointModel.getEdasEndpoint();
                        }
                        beforeUseProxy = endpointModel.isUseProxy();
                        if (null != endpointModel.getProxyHost()) {
                            beforeProxyHost = endpointModel.getProxyHost();
                        }
                        if (null != endpointModel.getProxyPort()) {
                            beforeProxyPort = endpointModel.getProxyPort();
                        }
                    }

                    // AK SK采集
                    AccountStore accountStore = ((AccountStore) ServiceManager.getService(AccountStore.class));
                    AccountWrapper accountWrapper = accountStore.getModel();
                    AccountModel accountModel = accountWrapper.getCurrentAccount();
                    String beforeAK = "";
                    String beforeSK = "";
                    if (null != accountModel) {
                        if (null != accountModel.getAk()) {
                            beforeAK = accountModel.getAk();
                        }
                        if (null != accountModel.getSecret()) {
                            beforeSK = accountModel.getSecret();
                        }
                    }

                    while (true) {
                        Thread.sleep(1000);

                        //endpoint 采集
                        endpointModel = edasStore.getModel();
                        String curEndpoint = "";
                        boolean curUseProxy = false;
                        String curProxyHost = "";
                        Integer curProxyPort = null;
                        if (null != endpointModel) {
                            if (null != endpointModel.getEdasEndpoint()) {
                                curEndpoint = endpointModel.getEdasEndpoint();
                            }
                            curUseProxy = endpointModel.isUseProxy();

                            if (null != endpointModel.getProxyHost()) {
                                curProxyHost = endpointModel.getProxyHost();
                            }
                            if (null != endpointModel.getProxyPort()) {
                                curProxyPort = endpointModel.getProxyPort();
                            }
                        }

                        //AK SK采集
                        accountWrapper = accountStore.getModel();
                        accountModel = accountWrapper.getCurrentAccount();
                        String curAK = "";
                        String curSK = "";
                        if (null != accountModel) {
                            if (null != accountModel.getAk()) {
                                curAK = accountModel.getAk();
                            }
                            if (null != accountModel.getSecret()) {
                                curSK = accountModel.getSecret();
                            }
                        }

                        if (curEndpoint.equals(beforeEndpoint) && curAK.equals(beforeAK)
                            && curSK.equals(beforeSK)  && curUseProxy == beforeUseProxy
                            && curProxyHost.equals(beforeProxyHost) && EdasCommonUtils.eq(curProxyPort, beforeProxyPort)) {
                            continue;
                        }

                        setRegion();
                        // 更新namepsace
                        String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
                        loadNamespace(regionId ,null);


                        beforeEndpoint = curEndpoint;
                        beforeAK = curAK;
                        beforeSK = curSK;
                        beforeUseProxy = curUseProxy;
                        beforeProxyHost = curProxyHost;
                        beforeProxyPort = curProxyPort;
                    }
                }catch (Throwable e){

                }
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
            } else {
                if (connectModel.getMseCluster() == null || "-1".equals(connectModel.getMseCluster().getId())) {
                    throw new ConfigurationException("云端互联集群未选择");
                }

                boolean namespaceEmpty = connectModel.getNamespace() == null || "-1".equals(connectModel.getNamespace().getNamespaceId());
                if ("Nacos-Ans".equals(connectModel.getMseClusterType().getId()) && namespaceEmpty) {
                    throw new ConfigurationException("云端互联命名空间未选择");
                }
            }
            // proxy check
            EdasProxyProfile profile = preferenceModel.getProxyProfileById(connectModel.getProxyProfileId());
            if (profile == null) {
                throw new ConfigurationException("代理未设置");
            }

            if (!profile.endsWithSsh()) { // 代理最后一级必须为SSH
                throw new ConfigurationException("端云互联需以SSH代理作为最后一级代理");
            }

            MicroserivceProductModel product = connectModel.getProduct();
            if (product != null && MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId())) {
                if (connectModel.isEnableFlowControl()) {
                    EdasAppModel app = connectModel.getApp();
                    if (EdasAppModel.SELECT_TIPS.equals(app)) {
                        throw new ConfigurationException("本地服务归属应用未选择");
                    }

                    EdasAppGroupModel appGroup = connectModel.getAppGroup();
                    if (EdasAppGroupModel.SELECT_TIPS.equals(appGroup)) {
                        throw new ConfigurationException("本地服务归属灰度分组未选择");
                    }
                }
            }
        }

        if (connectModel.joinCustomRegistryEnable()) {
            if (StringUtils.isBlank(connectModel.getCustomRegistryAddress())) {
                throw new ConfigurationException("Registry address is empty");
            }
            String host = connectModel.getCustomRegistryAddress();
            if (host.contains("http://") || host.contains("https://")) {
                throw new ConfigurationException("Registry address should be a hostname or ip");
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
        } else {
            Iterator<Map.Entry<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel>> it =
                    workspaceCacheMap.entrySet().iterator();

            EdasPreferenceModel.WorkSpace workSpace = null;
            EdasPreferenceModel.EdasServiceConnectModel connectModel = null;

            try {
                while (it.hasNext()) {
                    Map.Entry<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> entry = it.next();
                    workSpace = entry.getKey();
                    connectModel = entry.getValue();

                    validateWorkspace(workSpace, connectModel);
                }
            }catch (Throwable t) {
                this.workSpace = workSpace;
                this.connectModel = connectModel;
                resetWorkspaceCombo(this.workSpace);
                resetWorkspaceConfiguration();
                throw t;
            }
        }
    }

    private void loadComponentValues() {
        // reload namespace
        if (isEdasOrSaeSelected()) {
            String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
            EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
            String selectedNamespaceId = selectedModel != null ? selectedModel.getNamespaceId() : null;
            loadNamespace(regionId, selectedNamespaceId);
        } else if (isMseSelected()) {
            MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
            EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
            MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();

            if (product == null || region == null || clusterType == null) {
                return ;
            }
            loadMseClusterType(product, region, clusterType.getId());
        }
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

        for (ActionListener l : startNowButton.getActionListeners()) {
            startNowButton.removeActionListener(l);
        }

        for (ActionListener l : stopNowButton.getActionListeners()) {
            stopNowButton.removeActionListener(l);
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
        startNowButton.addActionListener((e) -> {
            if (!lightweightRegistryCheckbox.isSelected() && !nacosCheckbox.isSelected()) {
                alertError("本地注册中心", "请选择注册中心");
                return;
            }

            LocalRegistry registry = lightweightRegistryCheckbox.isSelected() ? LocalRegistry.LIGHT_WEIGHT: LocalRegistry.NACOS;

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

                        // 上报
                        EdasServiceConnectUtils.reportLocalRegistry();
                    } catch (UserCancelException e) {
                        // 反向停止注册中心
                        try {
                            LocalRegistryManager.stopRegistry(registry);
                        }catch (Throwable t) {
                            // ignore
                        }
                    }catch (Throwable t) {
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
        stopNowButton.addActionListener((e) -> {
            if (!lightweightRegistryCheckbox.isSelected() && !nacosCheckbox.isSelected()) {
                alertError("本地注册中心", "请选择注册中心");
                return;
            }

            LocalRegistry registry = lightweightRegistryCheckbox.isSelected() ? LocalRegistry.LIGHT_WEIGHT: LocalRegistry.NACOS;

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
                joinEDASRegistryCheckBox, productCombo, regionCombo, enableFlowControl, namespaceCombo, appCombox,
                mseRegionCombo, mseClusterTypeCombo, mseClusterCombo, mseNamespaceCombo
        };
        for (Object obj : itemListenerComponents) {
            if (obj instanceof AbstractButton) {
                AbstractButton btn = (AbstractButton) obj;
                for (ItemListener l : btn.getItemListeners()) {
                    btn.removeItemListener(l);
                }
            } else if (obj instanceof JComboBox) {
                JComboBox comboBox = (JComboBox) obj;
                for (ItemListener l : comboBox.getItemListeners()) {
                    comboBox.removeItemListener(l);
                }
            }
        }

        for (ActionListener l : addSSHRuleBtn.getActionListeners()) {
            addSSHRuleBtn.removeActionListener(l);
        }
    }

    private void setEdasRegistryConnectGroupEnable(boolean enable) {
        setCloudRegistryCommonComponentsEnable(enable);

        regionCombo.setEnabled(enable);
        namespaceCombo.setEnabled(enable);
        subscribeOnlyCheckBox.setEnabled(enable);
    }

    private void setCloudRegistryCommonComponentsEnable(boolean enable) {
        subscribeOnlyCheckBox.setEnabled(enable);
        productCombo.setEnabled(enable);
        proxyCombo.setEnabled(enable);
        addSSHRuleBtn.setEnabled(enable);
        serverPortTxt.setEnabled(enable);
    }

    private void addListenerForEdasRegistry() {
        joinEDASRegistryCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (isEdasSelected()) {
                        setEdasRegistryConnectGroupEnable(true);
                        enableFlowControl.setEnabled(true);
                        enableFlowControl.setVisible(true);
                        if (enableFlowControl.isSelected()) {
                            setFlowControlGroupVisible(true);
                        }
                    } else if (isSaeSelected()) {
                        setEdasRegistryConnectGroupEnable(true);
                    } else if (isMseSelected()) {
                        setMseComponentsVisible(true);
                        setCloudRegistryCommonComponentsEnable(true);
                        setMseComponentsEnable(true);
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
                    setEdasRegistryConnectGroupEnable(false);
                    setMseComponentsEnable(false);
                    enableFlowControl.setEnabled(false);
                    appCombox.setEnabled(false);
                    grayGroupCombox.setEnabled(false);
                    if (!enableFlowControl.isSelected()) {
                        appCombox.setVisible(false);
                        grayGroupCombox.setVisible(false);
                        appTitle.setVisible(false);
                        groupTitle.setVisible(false);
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
                            MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
                            EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                            String selectedRegionId = region != null ? region.getRegionId() : null;

                            if (product == null) {
                                return;
                            }

                            if (isEdasSelected()) {
                                setEdasSaeComponentsVisible(true);
                                setEdasSaeComponentsEnable(true);
                                setMseComponentsVisible(false);
                                enableFlowControl.setVisible(true);
                                enableFlowControl.setEnabled(true);
                                setFlowControlGroupVisible(true);
                            } else if (isSaeSelected()) {
                                setEdasSaeComponentsVisible(true);
                                setEdasSaeComponentsEnable(true);
                                setMseComponentsVisible(false);
                                enableFlowControl.setVisible(false);
                                enableFlowControl.setEnabled(false);
                                setFlowControlGroupVisible(false);

                            } else if (isMseSelected()){
                                setEdasSaeComponentsVisible(false);
                                setMseComponentsVisible(true);
                                setMseComponentsEnable(true);
                                enableFlowControl.setVisible(false);
                                enableFlowControl.setEnabled(false);
                                setFlowControlGroupVisible(false);
                            }
                            // 必须刷新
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

        mseRegionCombo.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
                        EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                        MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                        String selectedClusterType = clusterType != null ? clusterType.getId() : null;

                        if (product != null && region != null) {
                            loadMseClusterType(product, region, selectedClusterType);
                        }
                    }
                }, ModalityState.any());

            }
        });

        addSSHRuleBtn.addActionListener((e) -> {
            EdasProxyProfile proxyProfile = (EdasProxyProfile)proxyCombo.getSelectedItem();
            if (proxyProfile == null || proxyProfile.getId().equals(EdasProxyProfile.EMPTY_TIPS.getId()) || proxyProfile.getId().equals(EdasProxyProfile.SELECT_TIPS.getId())) {
                alertError(ADD_SSH_RULE, "代理未设置");
                return;
            }

            if (CollectionUtils.isEmpty(proxyProfile.getProxyList())) {
                alertError(ADD_SSH_RULE, "此代理未设置任何SSH或SOCKS通道");
            }

            if (!proxyProfile.endsWithSsh()) {
                alertError(ADD_SSH_RULE, "端云互联需以SSH代理作为最后一级代理");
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
                        // 检测通道状态
                        EdasEtransExecResultModel result = EtransManager.testEtransTunel(proxyProfile);
                        if ("0".equals(result.getStatus())) { // 通道已初始化
                            alertInfo(ADD_SSH_RULE, "通道已初始化");
                        } else if ("1009".equals(result.getStatus())) { // 需要输入代理实例SSH root密码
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
                    }catch (Exception ex) {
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

        enableFlowControl.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                setFlowControlGroupVisible(false);
            } else if (e.getStateChange() == ItemEvent.SELECTED) {
                setFlowControlGroupVisible(true);
                EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                String selectedNamespacedId = selectedModel != null ? selectedModel.getNamespaceId() : null;
                loadApplications(selectedNamespacedId);
            }
        });
        mseClusterTypeCombo.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                    MseClusterModel cluster = (MseClusterModel) mseClusterCombo.getSelectedItem();

                    if (product == null || region == null || clusterType == null) {
                        return ;
                    }

                    String selectedClusterId = cluster != null ? cluster.getId(): null;
                    loadMseCluster(product.getProductId(), region.getRegionId(), clusterType.getId(), selectedClusterId);
                }, ModalityState.any());

            }
        });
        mseClusterCombo.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel region = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    MseClusterTypeModel clusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                    MseClusterModel cluster = (MseClusterModel) mseClusterCombo.getSelectedItem();

                    if (clusterType == null || cluster == null) {
                        return ;
                    }

                    // load namespace if necessary
                    if (!"Nacos-Ans".equals(clusterType.getId())) {
                        mseNamespaceLabel.setVisible(false);
                        mseNamespaceCombo.setVisible(false);
                        return;
                    }

                    mseNamespaceLabel.setVisible(true);
                    mseNamespaceCombo.setVisible(true);
                    if (product == null || region == null) {
                        return ;
                    }

                    EdasNamespaceModel namespace = (EdasNamespaceModel) mseNamespaceCombo.getSelectedItem();
                    String namespaceId = namespace != null ? namespace.getNamespaceId() : null;
                    loadMseNamespace(product.getProductId(), region.getRegionId(), clusterType.getId(), cluster.getId(), namespaceId);
                }, ModalityState.any());
            }
        });

        namespaceCombo.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (!enableFlowControl.isSelected()) {
                    return;
                }
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    if (namespace != null && enableFlowControl.isSelected() && showFlowControlGroup((MicroserivceProductModel) productCombo.getSelectedItem())) {
                        loadApplications(namespace.getNamespaceId());
                    }
                }, ModalityState.any());
            }
        });

        appCombox.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                    EdasAppModel app =  (EdasAppModel) appCombox.getSelectedItem();
                    String selectedAppId = app != null ? app.getAppId() : null;
                    String selectedNamespaceId = namespace != null ? namespace.getNamespaceId() : null;
                    loadAppGroup(selectedNamespaceId, selectedAppId);
                }, ModalityState.any());

            }
        });

    }

    private boolean showFlowControlGroup(MicroserivceProductModel product) {
        if (product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
            return false;
        }

        return true;
    }

    private void setFlowControlGroupVisible(boolean visible) {
        appCombox.setEnabled(visible);
        grayGroupCombox.setEnabled(visible);

        if (visible) {
            if (enableFlowControl.isSelected()) {
                appCombox.setVisible(true);
                grayGroupCombox.setVisible(true);
                appTitle.setVisible(true);
                groupTitle.setVisible(true);
            }
        } else {
            appCombox.setVisible(false);
            grayGroupCombox.setVisible(false);
            appTitle.setVisible(false);
            groupTitle.setVisible(false);
        }
    }

    private void loadApplications(final String selectedNamespaceId) {
        if (selectedNamespaceId == null) {
            return ;
        }

        final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
        threadPool.execute(() -> {
            List<EdasAppModel> apps = edasApiService.getAllApps(selectedNamespaceId, false);
            Iterator<EdasAppModel> iterator = apps.iterator();
            while (iterator.hasNext()) {
                EdasAppModel m = iterator.next();
                if (m.getRegionId() != null && m.getRegionId().equals(selectedNamespaceId)) {
                    continue;
                }
                iterator.remove();
            }

            ApplicationManager.getApplication().invokeLater(() -> {
                EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                if (!targetWorkspace.equals(workSpace) || currentNamespace == null || !currentNamespace.getNamespaceId().equals(selectedNamespaceId)) {
                    // load data is not belong to current namespace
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
        });


    }


    private void loadAppGroup(final String targetNamespaceId, final String targetAppId) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            threadPool.execute(() -> {
                try {
                    List<EdasAppGroupModel> groups;
                    if (targetAppId != null && !"-1".equals(targetAppId)) {
                        groups = edasApiService.getAppGroups(targetNamespaceId, targetAppId);
                    } else {
                        groups = new ArrayList<EdasAppGroupModel>();
                    }


                    for (int i = 0; i < groups.size();) {
                        if ("默认分组".equals(groups.get(i).getGroupName())) {
                            groups.remove(i);
                            break;
                        } else {
                            i++;
                        }
                    }

                    ApplicationManager.getApplication().invokeLater(() -> {
                        EdasNamespaceModel currentNamespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                        EdasAppModel currentApp = (EdasAppModel) appCombox.getSelectedItem();
                        if (!targetWorkspace.equals(workSpace) || currentNamespace == null || currentApp == null || !currentNamespace.getNamespaceId().equals(targetNamespaceId) || !currentApp.getAppId().equals(targetAppId)) {
                            // load data is not belong to current namespace and app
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
                }catch (Throwable t1) {
                    t1.printStackTrace();
                }
            });
        }catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void showRemoteConfigDialog(final EdasProxyProfile proxyProfile) {
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("root".equals(proxyProfile.getLastProxyUser())) { // root user
                        EtransManager.addRemoteConfig(proxyProfile, proxyProfile.getLastProxyPassword(), "root", proxyProfile.getLastProxyPassword());
                        alertInfo(ADD_SSH_RULE, "通道已初始化成功");
                    } else { // non root user, ask user to input root password
                        String ip = proxyProfile.getLastProxyHost();
                        String user = proxyProfile.getLastProxyUser();
                        String password = proxyProfile.getLastProxyPassword();
                        RemoteConfigDialog dialog = new RemoteConfigDialog(project, ADD_SSH_RULE, ip, user, password);
                        if (dialog.showAndGet()) {
                            addSSHRuleBtn.setText("Adding...");
                            String rootPassword = dialog.getRootPassword();
                            if (StringUtils.isBlank(rootPassword)) {
                                throw new Exception("root password is empty");
                            }
                            EtransManager.addRemoteConfig(proxyProfile, rootPassword.trim(), user, password);
                            alertInfo(ADD_SSH_RULE, "通道已初始化成功");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    alertError(ADD_SSH_RULE, ex.getMessage());
                }
            }
        }, ModalityState.any());
    }



    private void alertInfo(final String title, final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

    private void alertError(final String title, final String msg) {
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
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r,  EdasConfigurable.class.getSimpleName() + " worker thread-" + ai.incrementAndGet());
                return thread;
            }
        };
        this.threadPool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.DAYS,
                new LinkedBlockingQueue<>(65535), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    private void initPreference() {
        preferenceModel = ((EdasStore) ServiceManager.getService(EdasStore.class)).getModel();

        workspaceCacheMap = new ConcurrentHashMap<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel>();
        projectName = "";
        try {
            DataManager dataManager = DataManager.getInstance();
            DataContext dataContext = dataManager.getDataContextFromFocus().getResultSync(3000);
            project = dataContext.getData(PlatformDataKeys.PROJECT);
            if (project != null) {
                projectName = project.getName();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // 优先根据上次配置的workspace来加载数据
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
            connectModel = workspaceCacheMap.get(workSpace);
        } else if (preferenceModel != null){
            EdasPreferenceModel.EdasServiceConnectModel model = null;
            if (workSpace.getType() == EdasPreferenceModel.Type.PROJECT) {
                if (preferenceModel.getServiceConnectMap() != null) {
                    model = preferenceModel.getServiceConnectMap().get(projectName);
                }
            } else if (workSpace.getType() == EdasPreferenceModel.Type.MODULE) {
                if (preferenceModel.getModuleServiceConnectMap() != null) {
                    String moduleName = workSpace.getName();
                    String moduleConfigKey = EdasPreferenceModel.generateModuleConfigKey(projectName, moduleName);
                    model = preferenceModel.getModuleServiceConnectMap().get(moduleConfigKey);
                }
            }

            if (model == null) {
                connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
                connectModel.setRegistryType(-1);
            } else {
                connectModel = model;
            }
        }


        workspaceCacheMap.put(workSpace, connectModel);
    }

    private void loadRegion(final MicroserivceProductModel product, final String selectedRegionId) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            final MicroserivceProductModel targetProduct= product;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<RegionModel> regions = getRegions(product);
                        final List<EdasRegionModel> items = new ArrayList<EdasRegionModel>();
                        EdasRegionModel target = null;
                        for (RegionModel region : regions) {
                            EdasRegionModel item = new EdasRegionModel(region.getRegionId(), region.getRegionName());

                            if (region.getRegionId() != null && region.getRegionId().equals(selectedRegionId)) {
                                target = item;
                            }
                            items.add(item);
                        }

                        final EdasRegionModel finalTarget = target;
                        if (!items.isEmpty()) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                    if (!targetWorkspace.equals(workSpace) || currentProduct == null || !targetProduct.getProductId().equals(currentProduct.getProductId())) {
                                        // load data is not belong to current product
                                        return;
                                    }

                                    JComboBox<EdasRegionModel> targetRegionCombo = isEdasOrSaeSelected() ? regionCombo : mseRegionCombo;
                                    targetRegionCombo.removeAllItems();
                                    for (EdasRegionModel item : items) {
                                        targetRegionCombo.addItem(item);
                                    }
                                    if (finalTarget != null) {
                                        targetRegionCombo.setSelectedItem(finalTarget);
                                    } else {
                                        targetRegionCombo.setSelectedIndex(0);
                                    }
                                }
                            }, ModalityState.any());
                        }
                    }catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void loadMseClusterType(final MicroserivceProductModel product, final EdasRegionModel region, final String selectedClusterType) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            final MicroserivceProductModel targetProduct = product;
            final EdasRegionModel targetRegion= region;
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                    EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                    if (!targetWorkspace.equals(workSpace) || currentRegion == null || !targetRegion.getRegionId().equals(currentRegion.getRegionId())
                        || currentProduct == null || !targetProduct.getProductId().equals(currentProduct.getProductId())) {
                        // load data is not belong to current product and region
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

        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void loadMseCluster(final String productId, final String regionId, final String clusterType, final String selectedClusterId) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<MseClusterModel> clusters = mseApiService.getMseClusters(regionId, clusterType);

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

                        final  MseClusterModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                MseClusterTypeModel currentClusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null || !regionId.equals(currentRegion.getRegionId())
                                    || currentProduct == null || !productId.equals(currentProduct.getProductId()) || currentClusterType == null
                                        || !clusterType.equals(currentClusterType.getId())) {

                                    // load data is not belong to current product, region and cluster type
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
                    }catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();

        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void loadMseNamespace(final String productId, final String regionId, final String clusterType, final String clusterId, final String selectedNamespaceId) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<EdasNamespaceModel> namespaces = mseApiService.getNamespaces(regionId, clusterId);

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

                        final EdasNamespaceModel finalTarget = target;
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                MicroserivceProductModel currentProduct = (MicroserivceProductModel) productCombo.getSelectedItem();
                                EdasRegionModel currentRegion = (EdasRegionModel) mseRegionCombo.getSelectedItem();
                                MseClusterTypeModel currentClusterType = (MseClusterTypeModel) mseClusterTypeCombo.getSelectedItem();
                                MseClusterModel currentCluster = (MseClusterModel) mseClusterCombo.getSelectedItem();
                                if (!targetWorkspace.equals(workSpace) || currentRegion == null || !regionId.equals(currentRegion.getRegionId())
                                    || currentProduct == null || !productId.equals(currentProduct.getProductId())
                                    || currentClusterType == null || !clusterType.equals(currentClusterType.getId())
                                    || currentCluster == null || !clusterId.equals(currentCluster.getId())
                                ) {

                                    // load data is not belong to current cluster
                                    return;
                                }

                                mseNamespaceCombo.removeAllItems();
                                for (EdasNamespaceModel namespace : namespaces) {
                                    mseNamespaceCombo.addItem(namespace);
                                }
                                if (finalTarget != null) {
                                    mseNamespaceCombo.setSelectedItem(finalTarget);
                                } else {
                                    mseNamespaceCombo.setSelectedIndex(0);
                                }
                            }
                        }, ModalityState.any());

                    }catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();

        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void loadNamespace(final String targetRegionId, final String selectedNamespaceId) {
        try {
            final EdasPreferenceModel.WorkSpace targetWorkspace = workSpace;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
                        List<EdasNamespaceModel> namespaces;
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

                        final EdasNamespaceModel finalTarget = target;
                        if (!namespaces.isEmpty()) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    EdasRegionModel currentRegion = (EdasRegionModel) regionCombo.getSelectedItem();
                                    if (!targetWorkspace.equals(workSpace) || currentRegion == null || !targetRegionId.equals(currentRegion.getRegionId())) {
                                        // load data is not belong to current region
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
                        }

                    }catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();

        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void resetFromPersistModel() {
        // 先重置所有自定义组件,以便隐藏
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

        productCombo.setEnabled(false);
        regionCombo.setEnabled(false);
        namespaceCombo.setEnabled(false);
        proxyCombo.setEnabled(false);
        serverPortTxt.setEnabled(false);
        addSSHRuleBtn.setEnabled(false);
        subscribeOnlyCheckBox.setEnabled(false);
        enableFlowControl.setEnabled(false);
        appCombox.setVisible(false);
        grayGroupCombox.setVisible(false);
        appTitle.setVisible(false);
        groupTitle.setVisible(false);

        setEdasSaeComponentsVisible(false);
        mseClusterTypeCombo.removeAllItems();
        mseClusterCombo.removeAllItems();
        mseNamespaceCombo.removeAllItems();
        setMseComponentsEnable(false);
        setMseComponentsVisible(false);


        if (connectModel.getRegistryType() == 1) {
            useLocalRegistryCheckBox.setSelected(true);
        } else if (connectModel.getRegistryType() == 2) {
            joinCustomRegistryCheckBox.setSelected(true);
        } else if (connectModel.getRegistryType() == 3 || connectModel.isEnable()) {
            joinEDASRegistryCheckBox.setSelected(true);
        } else if (connectModel.getRegistryType() == 0) {
            noRegistryCheckBox.setSelected(true);
        }

        setProduct(connectModel);
        if (isEdasOrSaeSelected()) {
            setEdasSaeComponentsVisible(true);
        } else {
            setMseComponentsVisible(true);
        }
        setRegion();
        setNamespace();
        reloadProxyProfiles(preferenceModel);

        if (null != connectModel.getServerPort()) {
            serverPortTxt.setText(connectModel.getServerPort());
        }
        if (null != connectModel.getCustomRegistryAddress()) {
            customRegistryTxt.setText(connectModel.getCustomRegistryAddress());
        }

        if (null != connectModel.getLocalRegistry()) {
            if (connectModel.getLocalRegistry() == LocalRegistry.LIGHT_WEIGHT) {
                lightweightRegistryCheckbox.setSelected(true);
            } else if (connectModel.getLocalRegistry() == LocalRegistry.NACOS) {
                nacosCheckbox.setSelected(true);
            }
        }

        if (connectModel.isSubscribeOnly()) {
            subscribeOnlyCheckBox.setSelected(true);
        }

        if (connectModel.isEnableFlowControl()) {
            enableFlowControl.setSelected(true);
        }

        if (connectModel.getApp() != null) {
            appCombox.addItem(connectModel.getApp());
            appCombox.setSelectedIndex(0);
        }

        if (connectModel.getAppGroup() != null) {
            grayGroupCombox.addItem(connectModel.getAppGroup());
            grayGroupCombox.setSelectedIndex(0);
        }

        if (joinEDASRegistryCheckBox.isSelected()) {
            if (isEdasOrSaeSelected()) {
                setEdasRegistryConnectGroupEnable(true);
                if (isEdasSelected()) {
                    enableFlowControl.setVisible(true);
                    enableFlowControl.setEnabled(true);
                    setFlowControlGroupVisible(true);
                }
            } else {
                setCloudRegistryCommonComponentsEnable(true);
                setMseComponentsEnable(true);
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

        Module[] modules = ModuleManager.getInstance(project).getModules();
        if (showModuleSetting) {
            if (modules.length == 1) {
                String moduleName = modules[0].getName();
                String moduleConfigKey = EdasPreferenceModel.generateModuleConfigKey(projectName, moduleName);
                if (preferenceModel == null || preferenceModel.getModuleServiceConnectMap() == null ||
                        preferenceModel.getModuleServiceConnectMap().get(moduleConfigKey) == null) {
                    // 一个模块且无配置,则不显示
                    showModuleSetting = false;
                }
            }
        }

        if (showModuleSetting) {
            for (Module module : modules) {
                String name = module.getName();
                workspaceCombo.addItem(new EdasPreferenceModel.WorkSpace(EdasPreferenceModel.Type.MODULE, name));
            }
        }

        workspaceCombo.setSelectedItem(workSpace);
    }



    private void setMseComponentsVisible(boolean visible) {
        mseRegionLabel.setVisible(visible);
        mseRegionCombo.setVisible(visible);
        mseClusterLabel.setVisible(visible);
        mseClusterTypeCombo.setVisible(visible);
        mseClusterCombo.setVisible(visible);

        mseNamespaceLabel.setVisible(visible);
        mseNamespaceCombo.setVisible(visible);
    }

    private void setMseComponentsEnable(boolean enable) {
        mseRegionCombo.setEnabled(enable);
        mseClusterTypeCombo.setEnabled(enable);
        mseClusterCombo.setEnabled(enable);
        mseNamespaceCombo.setEnabled(enable);
    }

    private void setEdasSaeComponentsVisible(boolean visible) {
        regionNamespaceLabel.setVisible(visible);
        regionCombo.setVisible(visible);
        namespaceCombo.setVisible(visible);
        enableFlowControl.setVisible(visible);
        setFlowControlGroupVisible(visible);
    }

    private void setEdasSaeComponentsEnable(boolean enable) {
        regionCombo.setEnabled(enable);
        namespaceCombo.setEnabled(enable);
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

    // 根据配置项设置product
    private void setProduct(EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        MicroserivceProductModel product = connectModel.getProduct();
        productCombo.removeAllItems();
        productCombo.addItem(MicroserivceProductModel.EDAS);
        productCombo.addItem(MicroserivceProductModel.SAE);
        productCombo.addItem(MicroserivceProductModel.MSE);
        if (product == null || StringUtils.isEmpty(product.getProductId())) {
            productCombo.setSelectedIndex(0);
        } else if (MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
            productCombo.setSelectedItem(MicroserivceProductModel.SAE);
        } else if (MicroserivceProductModel.MSE.getProductId().equals(product.getProductId())) {
            productCombo.setSelectedItem(MicroserivceProductModel.MSE);
        } else {
            productCombo.setSelectedItem(MicroserivceProductModel.EDAS);
        }
    }

    List<RegionModel> getRegions(MicroserivceProductModel product) {
        if (product != null) {
            if (MicroserivceProductModel.SAE.getProductId().equals(product.getProductId())) {
                return RegionWrapper.getAllRegion(RegionWrapper.RegionType.SAE);
            } else if (MicroserivceProductModel.MSE.getProductId().equals(product.getProductId())) {
                return RegionWrapper.getAllRegion(RegionWrapper.RegionType.MSE);
            }
        }

        EndpointStore edasStore = (EndpointStore) ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();
        List<RegionModel> regionModels = null;
        if (null != endpointModel && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
            //根据endpoint获取region
            regionModels = EdasRegionManager.getRegionModelsByEndpoint(endpointModel.getEdasEndpoint(), "Microservice", project);
            if (null == regionModels) { // failed to get region from endpoint
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final String msg = String.format("Please check your network for endpoint(%s).", endpointModel.getEdasEndpoint());
                        Messages.showErrorDialog(msg, "EDAS");
                    }
                }, ModalityState.any());
            }
        }

        if (null == regionModels) {
            regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
        }

        return regionModels;
    }

    private void setRegion() {
        List<RegionModel> regionModels = getRegions((MicroserivceProductModel) productCombo.getSelectedItem());
        RegionStore regionStore = (RegionStore) ServiceManager.getService(RegionStore.class);
        RegionModel defaultRegionModel = regionStore.getModel();

        //维护combox的下拉列表，且默认选中regionId
        int selectindex = 0;
        JComboBox<EdasRegionModel> targetRegionCombo = isEdasOrSaeSelected() ? regionCombo : mseRegionCombo;
        targetRegionCombo.removeAllItems();
        for (RegionModel model : regionModels) {
            targetRegionCombo.addItem(new EdasRegionModel(model.getRegionId(), model.getRegionName()));

            if (connectModel.getRegion() != null) {
                if (model.getRegionId().equals(connectModel.getRegion().getRegionId())) {
                    selectindex = targetRegionCombo.getItemCount() - 1;
                }
            } else {
                if (null != defaultRegionModel && model.getRegionId().equals(defaultRegionModel.getRegionId())) {
                    selectindex = targetRegionCombo.getItemCount() - 1;
                }
            }
        }
        targetRegionCombo.setSelectedIndex(selectindex);
    }

    private void setNamespace() {
        if (isEdasOrSaeSelected()) {
            setEdasSaeNamespace();
        } else {
            setMseNamespace();

        }
    }

    private void setMseNamespace() {
        if (connectModel.getMseClusterType() != null) {
            mseClusterTypeCombo.addItem(connectModel.getMseClusterType());
        } else {
            mseClusterTypeCombo.addItem(MseClusterTypeModel.SELECT_TIPS);
        }
        mseClusterTypeCombo.setSelectedIndex(0);

        if (connectModel.getMseCluster() != null) {
            mseClusterCombo.addItem(connectModel.getMseCluster());
        } else {
            mseClusterCombo.addItem(MseClusterModel.SELECT_TIPS);
        }
        mseClusterCombo.setSelectedIndex(0);

        if (connectModel.getNamespace() != null) {
            mseNamespaceCombo.addItem(connectModel.getNamespace());
        } else {
            mseNamespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
        }
        mseNamespaceCombo.setSelectedIndex(0);
    }

    private void setEdasSaeNamespace() {
        if (connectModel.getNamespace() != null) {
            namespaceCombo.addItem(connectModel.getNamespace());
        } else {
            namespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
        }
        namespaceCombo.setSelectedIndex(0);
    }

    private boolean isEdasOrSaeSelected(MicroserivceProductModel product) {
        return product == null ||
                MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId()) ||
                MicroserivceProductModel.SAE.getProductId().equals(product.getProductId());
    }

    private boolean isEdasOrSaeSelected() {
        return isEdasSelected() || isSaeSelected();
    }

    private boolean isEdasSelected() {
        MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
        return product == null ||
                MicroserivceProductModel.EDAS.getProductId().equals(product.getProductId());
    }

    private boolean isSaeSelected() {
        MicroserivceProductModel product =  (MicroserivceProductModel) productCombo.getSelectedItem();
        return product != null && MicroserivceProductModel.SAE.getProductId().equals(product.getProductId());
    }

    private boolean isMseSelected() {
        MicroserivceProductModel product = (MicroserivceProductModel) productCombo.getSelectedItem();
        return product != null && MicroserivceProductModel.MSE.getProductId().equals(product.getProductId());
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
        label1.setText("订阅并注册到云端注册中心，本地服务可以跟云端服务互相调用;");
        rootPanel.add(label1, new GridConstraints(10, 0, 1, 6, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JLabel label2 = new JLabel();
        label2.setText("比如：本机Consumer可以调用云端微服务；云端Consumer可以调用本机微服务；");
        rootPanel.add(label2, new GridConstraints(11, 0, 1, 6, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(7, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        startNowButton = new JButton();
        startNowButton.setText("启动");
        panel1.add(startNowButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        stopNowButton = new JButton();
        stopNowButton.setText("停止");
        panel1.add(stopNowButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel1.add(spacer1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        subscribeOnlyCheckBox = new JCheckBox();
        subscribeOnlyCheckBox.setText("只订阅云端服务，不注册本地服务");
        rootPanel.add(subscribeOnlyCheckBox, new GridConstraints(12, 0, 1, 6, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(0, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        workspaceCombo = new JComboBox();
        panel2.add(workspaceCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("配置粒度：");
        panel2.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSeparator separator1 = new JSeparator();
        rootPanel.add(separator1, new GridConstraints(2, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("单模块工程只需配置项目粒度；对于多模块工程，您可以单独设置模块粒度以覆盖项目粒度配置；");
        rootPanel.add(label4, new GridConstraints(1, 0, 1, 6, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer3, new GridConstraints(8, 4, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        rootPanel.add(customRegistryTxt, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final com.intellij.uiDesigner.core.Spacer spacer4 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer4, new GridConstraints(9, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(10, 5, new Insets(5, 5, 5, 5), -1, -1, false, false));
        rootPanel.add(panel3, new GridConstraints(13, 0, 1, 6, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 100), null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        regionNamespaceLabel = new JLabel();
        regionNamespaceLabel.setText("云端互联环境：");
        panel3.add(regionNamespaceLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        regionCombo = new JComboBox();
        panel3.add(regionCombo, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("SpringCloud服务端口：");
        panel3.add(label5, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        enableFlowControl = new JCheckBox();
        enableFlowControl.setText("加入全链路流控");
        panel3.add(enableFlowControl, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        appTitle = new JLabel();
        appTitle.setText("本地服务归属应用");
        panel3.add(appTitle, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 3));
        appCombox = new JComboBox();
        panel3.add(appCombox, new GridConstraints(8, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        namespaceCombo = new JComboBox();
        panel3.add(namespaceCombo, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        serverPortTxt.setText("");
        panel3.add(serverPortTxt, new GridConstraints(5, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, -1), null));
        grayGroupCombox = new JComboBox();
        panel3.add(grayGroupCombox, new GridConstraints(9, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        groupTitle = new JLabel();
        groupTitle.setText("本地服务归属灰度分组");
        panel3.add(groupTitle, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 3));
        final JLabel label6 = new JLabel();
        label6.setText("产品：");
        panel3.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        productCombo = new JComboBox();
        panel3.add(productCombo, new GridConstraints(0, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        proxyCombo = new JComboBox();
        panel3.add(proxyCombo, new GridConstraints(6, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("代理:");
        panel3.add(label7, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 1));
        addSSHRuleBtn = new JButton();
        addSSHRuleBtn.setText("初始化代理...");
        panel3.add(addSSHRuleBtn, new GridConstraints(6, 3, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        mseRegionLabel = new JLabel();
        mseRegionLabel.setText("区域:");
        panel3.add(mseRegionLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        mseRegionCombo = new JComboBox();
        panel3.add(mseRegionCombo, new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        mseClusterLabel = new JLabel();
        mseClusterLabel.setText("实例:");
        panel3.add(mseClusterLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        mseClusterTypeCombo = new JComboBox();
        panel3.add(mseClusterTypeCombo, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        mseClusterCombo = new JComboBox();
        panel3.add(mseClusterCombo, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        mseNamespaceLabel = new JLabel();
        mseNamespaceLabel.setText("命名空间:");
        panel3.add(mseNamespaceLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        mseNamespaceCombo = new JComboBox();
        panel3.add(mseNamespaceCombo, new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        noRegistryCheckBox = new JCheckBox();
        noRegistryCheckBox.setText("无");
        rootPanel.add(noRegistryCheckBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        useLocalRegistryCheckBox = new JCheckBox();
        useLocalRegistryCheckBox.setText("使用本地注册中心");
        rootPanel.add(useLocalRegistryCheckBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        joinCustomRegistryCheckBox = new JCheckBox();
        joinCustomRegistryCheckBox.setText("加入自建Nacos注册中心");
        rootPanel.add(joinCustomRegistryCheckBox, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        joinEDASRegistryCheckBox = new JCheckBox();
        joinEDASRegistryCheckBox.setText("端云互联");
        rootPanel.add(joinEDASRegistryCheckBox, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        helpLinkButton.setText("帮助文档");
        rootPanel.add(helpLinkButton, new GridConstraints(9, 5, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        debugButton.setText("一键诊断");
        rootPanel.add(debugButton, new GridConstraints(9, 4, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer5 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer5, new GridConstraints(14, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        advanceButton.setText("高级配置");
        rootPanel.add(advanceButton, new GridConstraints(9, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label8 = new JLabel();
        label8.setText("本地注册中心会随着应用自动启停，您也可以通过下面操作按钮来对本地注册中心进行手动管理：");
        rootPanel.add(label8, new GridConstraints(6, 0, 1, 6, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        lightweightRegistryCheckbox = new JRadioButton();
        lightweightRegistryCheckbox.setText("轻量级注册中心（HSF）");
        rootPanel.add(lightweightRegistryCheckbox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        nacosCheckbox = new JRadioButton();
        nacosCheckbox.setText("开源Nacos（Dubbo/SpringCloud）");
        rootPanel.add(nacosCheckbox, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}

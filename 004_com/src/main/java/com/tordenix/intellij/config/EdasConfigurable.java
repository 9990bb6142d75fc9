/*
 * Builds the settings page that chooses how the current project reaches a service registry: no
 * registry, a local registry, a custom host, or the EDAS registry reached through an SSH gateway.
 * createComponent must run before reset. It creates the one-thread worker pool and loads the saved
 * per-project connect model, and reset reads both. reset copies that model into the widgets,
 * attaches listeners, reloads namespaces and starts the background checks. apply validates the
 * widgets and writes them back into the shared preference model under the project name. Remote
 * lookups, downloads, SSH tests and local registry start and stop run off the UI thread, and their
 * results return through invokeLater or invokeAndWait.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.exception.EdasServiceConnectException;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.UserCancelException;
import com.tordenix.intellij.model.edas.registry.local.LocalRegistryContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.service.edas.registry.local.LocalRegistryManager;
import com.tordenix.intellij.ui.RemoteConfigDialog;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Widget state sits in the Swing fields, and the volatile fields hold the models and services that
 * the pool thread, the polling thread and the ad-hoc worker threads read.
 */
public class EdasConfigurable extends AbstractConfigurable {
    private static final String TITLE = "EDAS";
    private static final String ADD_SSH_RULE = "Add SSH Rule";
    private static final String LOCAL_REGISTRY = "Local Registry";
    /**
     * These labels are put back on the start and stop buttons when their worker threads finish,
     * replacing the temporary busy text.
     */
    private static final String START_NOW_TEXT = "Start Now";
    private static final String STOP_NOW_TEXT = "Stop Now";

    /**
     * Single worker created in initialize. checkAKSK and loadNamespace both queue onto it, so
     * their remote calls run one at a time in submission order. Once the 65535-slot queue is full,
     * or the pool is shut down, execute throws and the callers print the error.
     */
    private ThreadPoolExecutor threadPool;

    /**
     * Created anew by each startCheckEndpointThread call. disposeUIResources interrupts it, which
     * ends its sleep with an InterruptedException that its catch-all absorbs, so the loop stops.
     */
    private Thread accessInfoChangedDetectThread;

    /**
     * Key into the preference model's service connect map. It is set to an empty string when no
     * project can be found from the focused context.
     */
    private volatile String projectName;
    /**
     * Shared model fetched from EdasStore in getPersistModel and handed back to the store in
     * apply.
     */
    private volatile EdasPreferenceModel preferenceModel;
    /**
     * This project's entry from the map, or a fresh model when none is stored. apply mutates this
     * object in place and then puts it back under projectName.
     */
    private volatile EdasPreferenceModel.EdasServiceConnectModel connectModel;
    /**
     * Created in initialize and used from the pool thread and the polling thread for region and
     * namespace lookups.
     */
    private volatile EdasApiService edasApiService;
    /**
     * Taken from the data context in focus and used only as the parent of the remote-config
     * dialog. It stays null when that context holds no project.
     */
    private volatile Project project;

    /**
     * $$$setupUI$$$ assigns every widget from the constructor, except serverPortTxt and
     * customRegistryTxt, which createUIComponents creates first.
     */
    private JPanel rootPanel;
    private JComboBox<EdasRegionModel> regionCombo;
    private JComboBox<EdasNamespaceModel> namespaceCombo;
    private JTextField sshGatewayTxt;
    private JTextField sshUserTxt;
    private JTextField sshPasswordTxt;
    private JButton addSSHRuleBtn;
    private JTextField serverPortTxt;
    private JLabel helpLink;
    /**
     * The layout code puts these four radio buttons in no button group. Their item listeners clear
     * the other three when one is selected, and apply reads which one is selected to choose the
     * registry type.
     */
    private JRadioButton useLocalRegistryRadioButton;
    private JRadioButton noRegistryRadioButton;
    private JRadioButton joinCustomRegistryRadioButton;
    private JRadioButton joinEDASRegistryRadioButton;
    private JTextField customRegistryTxt;
    private JButton startNowButton;
    private JButton stopNowButton;
    private JCheckBox subscribeOnlyCheckBox;

    /**
     * Builds the whole widget tree at once, so the widget fields are non-null before
     * createComponent or reset touch them.
     */
    public EdasConfigurable() {
        //for UI component render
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
        // Must come first: it creates the worker pool and the API service that reset's later steps
        // use.
        initialize();
        // Fills preferenceModel, projectName, project and connectModel, which
        // resetFromPersitsModel and apply depend on.
        getPersistModel();
        // Sets the inherited isModified flag so the page counts as changed from the moment it is
        // shown.
        isModified = true;
        return rootPanel;
    }

    private void createUIComponents() {
        // A JBTextField is used so the field can show grey placeholder text while empty. The
        // layout code adds this same instance because it is created before any other widget.
        serverPortTxt = new JBTextField();
        ((JBTextField)serverPortTxt).getEmptyText().setText("Spring Cloud应用必填项，其他服务类型忽略");
        customRegistryTxt = new JBTextField();
        ((JBTextField)customRegistryTxt).getEmptyText().setText("请填写注册中心的域名或IP");
    }

    /**
     * Runs after createComponent, because every step here reads connectModel or queues work on the
     * pool.
     */
    @Override
    public void reset() {
        // The saved state is restored before addListener attaches handlers. On that pass, the
        // setSelected calls made while restoring do not start handler work such as the downloads
        // tied to the EDAS button.
        resetFromPersitsModel();
        addListener();
        // Replaces the single placeholder or saved namespace item with the full list for the
        // selected region, and keeps the saved namespace selected when it is still present.
        loadComponentValues();
        // Queued after the namespace load on the same single worker, so the credential probe runs
        // only once that load has finished.
        checkAKSK();
        startCheckEndpointThread();
    }

    @Override
    public void apply() throws ConfigurationException {
        // Throws before anything is written, so a rejected form leaves connectModel and the store
        // unchanged.
        validate();
        // Registry type codes are 1 for local, 2 for custom, 3 for EDAS and 0 for none.
        // resetFromPersitsModel maps them back to the same radio buttons.
        if (useLocalRegistryRadioButton.isSelected()) {
            connectModel.setEnable(false);

            connectModel.setRegistryType(1);
        } else if (joinCustomRegistryRadioButton.isSelected()) {
            connectModel.setEnable(false);

            connectModel.setRegistryType(2);
            // Only the address is stored in this branch. The region, namespace, SSH and port
            // values saved earlier stay in the model untouched.
            connectModel.setCustomRegistryAddress(customRegistryTxt.getText().trim());
        } else if (joinEDASRegistryRadioButton.isSelected()) {
            connectModel.setRegistryType(3);
            connectModel.setRegion((EdasRegionModel)regionCombo.getSelectedItem());
            connectModel.setNamespace((EdasNamespaceModel) namespaceCombo.getSelectedItem());
            connectModel.setSshGatewayIp(sshGatewayTxt.getText().trim());
            connectModel.setSshUser(sshUserTxt.getText().trim());
            connectModel.setSshPassword(sshPasswordTxt.getText().trim());
            connectModel.setServerPort(serverPortTxt.getText().trim());
            connectModel.setSubscribeOnly(subscribeOnlyCheckBox.isSelected());
        } else {
            connectModel.setEnable(false);

            connectModel.setRegistryType(0);
        }
        // The map is created on first save. A ConcurrentHashMap matches the concurrent reads from
        // the other threads of this page.
        if (preferenceModel.getServiceConnectMap() == null) {
            preferenceModel.setServiceConnectMap(new ConcurrentHashMap<>());
        }
        // Keyed by project name, so each project keeps its own connection settings. Saves made
        // with no project found all share the empty-string key.
        preferenceModel.getServiceConnectMap().put(projectName, connectModel);
        ServiceManager.getService(EdasStore.class).setModel(preferenceModel);
    }

    @Override
    public void disposeUIResources() {
        // shutdownNow interrupts a running namespace or credential task and drops any queued ones.
        // The surrounding catch also absorbs the failure when the pool or polling thread was never
        // created.
        try {
            threadPool.shutdownNow();

            accessInfoChangedDetectThread.interrupt();
        } catch (Throwable e) {
        }
        super.disposeUIResources();
    }

    /**
     * Each tool is checked and then downloaded only if missing, on a new thread for every call.
     * Any failure is printed and nothing is shown to the user. It is called each time the EDAS
     * option becomes selected.
     */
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    // Polls every second and reloads regions and namespaces when the endpoint or the AK/SK changes.
    private void startCheckEndpointThread() {
        accessInfoChangedDetectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The starting values are captured before the loop, so a change is first
                    // noticed on the first one-second check after this thread starts.
                    EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
                    EndpointModel endpointModel = edasStore.getModel();
                    String beforeEndpoint = null;
                    if (endpointModel != null) {
                        beforeEndpoint = endpointModel.getEdasEndpoint();
                    }
                    // A missing model or a null value is turned into an empty string, so the
                    // equals checks below cannot throw. A missing endpoint and a blank endpoint
                    // also count as the same value.
                    if (beforeEndpoint == null) {
                        beforeEndpoint = "";
                    }

                    AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                    AccountWrapper accountWrapper = accountStore.getModel();
                    AccountModel accountModel = accountWrapper.getCurrentAccount();
                    String beforeAK = null;
                    String beforeSK = null;
                    if (accountModel != null) {
                        beforeAK = accountModel.getAk();
                        beforeSK = accountModel.getSecret();
                    }
                    if (beforeAK == null) {
                        beforeAK = "";
                    }
                    if (beforeSK == null) {
                        beforeSK = "";
                    }

                    // Runs until interrupted. The interrupt ends the sleep, and the outer catch
                    // ends the thread.
                    while (true) {
                        Thread.sleep(1000);

                        // Each loop reads the stores again, so edits made on other settings pages
                        // are seen within about a second.
                        endpointModel = edasStore.getModel();
                        String curEndpoint = null;
                        if (endpointModel != null) {
                            curEndpoint = endpointModel.getEdasEndpoint();
                        }
                        if (curEndpoint == null) {
                            curEndpoint = "";
                        }

                        accountWrapper = accountStore.getModel();
                        accountModel = accountWrapper.getCurrentAccount();
                        String curAK = null;
                        String curSK = null;
                        if (accountModel != null) {
                            curAK = accountModel.getAk();
                            curSK = accountModel.getSecret();
                        }
                        if (curAK == null) {
                            curAK = "";
                        }
                        if (curSK == null) {
                            curSK = "";
                        }

                        // Any single difference triggers a reload. For example, an endpoint going
                        // from "" to a configured value rebuilds the region list from that
                        // endpoint, then reloads namespaces for the newly selected region with no
                        // namespace preselected.
                        if (!curEndpoint.equals(beforeEndpoint) || !curAK.equals(beforeAK) || !curSK.equals(beforeSK)) {
                            setRegion();
                            String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
                            // The namespace id passed is null, so loadNamespace puts the
                            // select-prompt entry first and selects it.
                            loadNamespace(regionId, null);
                        }
                        // The baseline moves forward on every loop, so a single change causes one
                        // reload rather than one per second.
                        beforeEndpoint = curEndpoint;
                        beforeAK = curAK;
                        beforeSK = curSK;
                    }
                } catch (Throwable e) {

                }
            }
        });
        accessInfoChangedDetectThread.start();
    }

    private void checkAKSK() {
        // The region is read on the calling thread before the task is queued, so the probe uses
        // the region selected when reset ran.
        final EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    try {
                        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
                        EndpointModel endpointModel = edasStore.getModel();
                        // The lookup result is discarded. The call is made only to see whether the
                        // current credentials are rejected. With no endpoint set it goes by region
                        // id, otherwise by endpoint.
                        if (endpointModel == null || StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
                            edasApiService.getRegionByRegionId(region.getRegionId());
                        } else {
                            edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
                        }
                    } catch (com.aliyuncs.exceptions.ClientException ex) {
                        // Only these two error codes produce a dialog. Any other client error,
                        // such as a network failure, ends the task silently.
                        if ("InvalidAccessKeyId.NotFound".equals(ex.getErrCode()) || "SignatureDoesNotMatch".equals(ex.getErrCode())) {
                            msg = "Unable to access Alibaba Cloud resources, please confirm the AK/SK";

                            final String finalMsg = msg;
                            // The task runs on the pool thread, so the error dialog is handed to
                            // the UI thread. ModalityState.any lets it appear while the settings
                            // dialog is open.
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                public void run() {
                                    Messages.showErrorDialog(finalMsg, "Error");
                                }
                            }, ModalityState.any());
                        }
                    } catch (Throwable t) {

                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void validate() throws ConfigurationException {
        // The checks run only for the selected option, so the EDAS fields may stay blank while
        // another option is chosen.
        if (joinEDASRegistryRadioButton.isSelected()) {
            EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
            // A null selection, or a namespace whose id is "-1", counts as no namespace chosen.
            if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
                throw new ConfigurationException("namespace must be selected");
            }

            if (StringUtils.isBlank(sshGatewayTxt.getText())) {
                throw new ConfigurationException("'ssh gateway' is empty");
            }

            if (StringUtils.isBlank(sshUserTxt.getText())) {
                throw new ConfigurationException("'ssh user' is empty");
            }

            if (StringUtils.isBlank(sshPasswordTxt.getText())) {
                throw new ConfigurationException("'ssh password' is empty");
            }
        }
        if (joinCustomRegistryRadioButton.isSelected()) {
            if (StringUtils.isBlank(customRegistryTxt.getText())) {
                throw new ConfigurationException("Registry address is empty");
            }

            String host = customRegistryTxt.getText();
            if (host.contains("http://") || host.contains("https://")) {
                throw new ConfigurationException("Registry address should be a hostname or ip");
            }
        }
    }

    private void loadComponentValues() {
        // Assumes setRegion has already left a region selected. The current namespace id is passed
        // on so the reloaded list reselects it when it still exists.
        String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
        EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        String selectedNamespaceId = null;
        if (selectedModel != null) {
            selectedNamespaceId = selectedModel.getNamespaceId();
        }
        loadNamespace(regionId, selectedNamespaceId);
    }

    private void addListener() {
        // A click on the help label opens a documentation page in the browser. The label's HTML
        // link text alone would not open anything.
        helpLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                UiUtils.openLink("https://help.aliyun.com/document_detail/116712.html");
            }
        });

        addListenerForNoRegistry();
        addListenerForLocalRegistry();
        addListenerForCustomRegistry();
        addListenerForEdasRegistry();
    }

    private void addListenerForNoRegistry() {
        noRegistryRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events act. The DESELECTED events caused by the other listeners'
                // setSelected(false) calls are ignored, which keeps the mutual clearing from
                // cascading back.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    useLocalRegistryRadioButton.setSelected(false);
                    joinCustomRegistryRadioButton.setSelected(false);
                    joinEDASRegistryRadioButton.setSelected(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);
                }
            }
        });
    }

    private void addListenerForLocalRegistry() {
        useLocalRegistryRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Start and stop are usable only while the local option is selected. Every
                    // other option's listener disables them again.
                    startNowButton.setEnabled(true);
                    stopNowButton.setEnabled(true);

                    noRegistryRadioButton.setSelected(false);
                    joinCustomRegistryRadioButton.setSelected(false);
                    joinEDASRegistryRadioButton.setSelected(false);
                }
            }
        });

        // The button text and state change before the worker starts, so a second click cannot
        // start another registry while the first start is running.
        startNowButton.addActionListener( e -> {
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    startNowButton.setText("Starting...");
                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);
                }
            }, ModalityState.any());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The start call fills this context. getStartedByOtherOwner then chooses
                        // between the message for a registry that was already running and the
                        // message for one started just now.
                        LocalRegistryContext registryContext = new LocalRegistryContext();
                        LocalRegistryManager.startRegistryFromPreferencePage(registryContext);
                        InetAddress.getLocalHost().getHostAddress();

                        if (registryContext.getStartedByOtherOwner()) {
                            alertInfo(LOCAL_REGISTRY, "本地注册中心已启动\n访问地址: http://127.0.0.1:8080/.");
                        } else {
                            alertInfo(LOCAL_REGISTRY, "启动本地注册中心成功\n访问地址: http://127.0.0.1:8080/.");
                        }

                        // Reached only after a successful start, whether the registry was started
                        // here or was already running.
                        EdasServiceConnectUtils.reportLocalRegistry();
                    } catch (UserCancelException e) {
                        try {
                            LocalRegistryManager.stopRegistry();
                        } catch (Throwable e1) {

                        }
                    } catch (Throwable t) {
                        alertError(LOCAL_REGISTRY, "Exception occurs: " + t.getMessage());
                    } finally {
                        // Runs on success, cancel and failure alike, so both buttons are
                        // re-enabled and the label restored in every case.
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

        stopNowButton.addActionListener( e -> {
            // Both guards run on the UI thread and return before any button state changes, so
            // nothing has to be restored afterwards.
            if (!LocalRegistryManager.isRegisterDownloaded()) {
                alertInfo(LOCAL_REGISTRY, "本地注册中心环境未初始化");
                return;
            }
            if (!LocalRegistryManager.localRegistryStarted()) {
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
            // The stop runs on its own thread. The result is reported through alertInfo or
            // alertError, which queue the dialog on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LocalRegistryManager.stopRegistry();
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

    private void addListenerForCustomRegistry() {
        joinCustomRegistryRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The address field is editable only while this option is selected, and it is
                    // disabled again on DESELECTED.
                    customRegistryTxt.setEnabled(true);

                    noRegistryRadioButton.setSelected(false);
                    useLocalRegistryRadioButton.setSelected(false);
                    joinEDASRegistryRadioButton.setSelected(false);

                    startNowButton.setEnabled(false);
                    stopNowButton.setEnabled(false);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    customRegistryTxt.setEnabled(false);
                }
            }
        });
    }

    private void addListenerForEdasRegistry() {
        joinEDASRegistryRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Enabling the EDAS fields and starting the tool downloads are deferred to a
                    // later UI-thread pass. Disabling on DESELECTED happens at once.
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            regionCombo.setEnabled(true);
                            namespaceCombo.setEnabled(true);
                            sshGatewayTxt.setEnabled(true);
                            sshUserTxt.setEnabled(true);
                            sshPasswordTxt.setEnabled(true);
                            addSSHRuleBtn.setEnabled(true);
                            serverPortTxt.setEnabled(true);
                            subscribeOnlyCheckBox.setEnabled(true);

                            noRegistryRadioButton.setSelected(false);
                            useLocalRegistryRadioButton.setSelected(false);
                            joinCustomRegistryRadioButton.setSelected(false);

                            startNowButton.setEnabled(false);
                            stopNowButton.setEnabled(false);

                            // Triggered every time this option is selected. Repeat runs skip tools
                            // that are already downloaded.
                            downloadEtransAndPandora();
                        }
                    }, ModalityState.any());
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    regionCombo.setEnabled(false);
                    namespaceCombo.setEnabled(false);
                    sshGatewayTxt.setEnabled(false);
                    sshUserTxt.setEnabled(false);
                    sshPasswordTxt.setEnabled(false);
                    addSSHRuleBtn.setEnabled(false);
                    serverPortTxt.setEnabled(false);
                    subscribeOnlyCheckBox.setEnabled(false);
                }
            }
        });

        regionCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so only SELECTED reloads. The clearing and refilling in setRegion also fire
                // this listener and queue namespace loads of their own.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Read inside invokeLater so it sees the new selection. The current
                            // namespace id is kept, so a namespace with the same id in the new
                            // region stays selected.
                            EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
                            EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
                            String selectedNamespacedId = null;
                            if (selectedModel != null) {
                                selectedNamespacedId = selectedModel.getNamespaceId();
                            }
                            if (region != null) {
                                loadNamespace(region.getRegionId(), selectedNamespacedId);
                            }
                        }
                    }, ModalityState.any());
                }
            }

        });

        addSSHRuleBtn.addActionListener( e -> {
            System.out.println("selected");
            // Fields are checked in the order host, user, password, and only the first blank one
            // is reported before returning.
            final String ip = sshGatewayTxt.getText();
            if (StringUtils.isBlank(ip)) {
                alertError(ADD_SSH_RULE, "Gateway Host is empty!");
                return;
            }
            final String user = sshUserTxt.getText();
            if (StringUtils.isBlank(user)) {
                alertError(ADD_SSH_RULE, "Username is empty!");
                return;
            }
            final String password = sshPasswordTxt.getText();
            if (StringUtils.isBlank(password)) {
                alertError(ADD_SSH_RULE, "Password is empty!");
                return;
            }
            // The button is disabled with busy text before the test thread starts and is
            // re-enabled in the finally block below.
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
                        // The test runs on a new thread because it opens an SSH connection to the
                        // gateway. The result status decides between success, the remote-config
                        // path and a plain error.
                        EdasEtransExecResultModel result = EtransManager.testEtransTunel(sshProxy(ip, user, password));
                        if (!EdasEtransExecResultModel.SUCCESS.equals(result.getStatus())) {
                            // Port forwarding that fails on the gateway is what the remote configuration turns on.
                            throw EdasEtransExecResultModel.PORT_FORWARD_FAILED.equals(result.getStatus())
                                    ? new EdasServiceConnectException(EdasServiceConnectException.PORT_FORWARD_NOT_ENABLE, result.getStatus())
                                    : new Exception(result.transform().getResult());
                        }
                        alertInfo(ADD_SSH_RULE, "配置已添加成功");
                    } catch (EdasServiceConnectException ex) {
                        // A port-forward failure, or the wrong-identification code raised by the
                        // tunnel test, opens the remote-config flow instead of an error message.
                        // Any other code is reported as an error.
                        if (ex.getCode() == EdasServiceConnectException.PORT_FORWARD_NOT_ENABLE || ex.getCode() == EdasServiceConnectException.WRONG_IDENTIFICATION) {
                            showRemoteConfigDialog(ip, user, password);
                        } else {
                            alertError(ADD_SSH_RULE, "Exception occurs: " + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        alertError(ADD_SSH_RULE, "Exception occurs: " + ex.getMessage());
                    } finally {
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                addSSHRuleBtn.setText(ADD_SSH_RULE);
                                addSSHRuleBtn.setEnabled(true);
                            }
                        }, ModalityState.any());
                    }
                }
            }).start();
        });
    }

    /** The gateway as the one SSH hop of a proxy chain, the form the service connect tools take. */
    private static EdasProxyProfile sshProxy(String ip, String user, String password) {
        // The port is fixed at 22 and password login is used. The host goes into both the profile
        // and its only hop, and the remaining hop fields are left null.
        return new EdasProxyProfile(ip, List.of(new EdasProxyModel(EdasProxyType.SSH.getType(), ip, 22, user, password,
                null, null, EdasProxyModel.SSH_PSWD_METHOD, null)));
    }

    private void showRemoteConfigDialog(final String ip, final String user, final String password) {
        // invokeAndWait runs this on the UI thread and blocks the calling worker until the dialog
        // and any remote config call have finished.
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    // For the root user, the login password doubles as the root password, so no
                    // dialog is shown.
                    if ("root".equals(user)) {
                        EtransManager.addRemoteConfig(sshProxy(ip, user, password), password, user, password);

                        alertInfo(ADD_SSH_RULE, "配置已添加成功 (无需重复添加)");
                    } else {
                        RemoteConfigDialog dialog = new RemoteConfigDialog(project, ADD_SSH_RULE, ip, user, password);
                        // If the dialog is cancelled, nothing is added and no message is shown. On
                        // OK, the root password entered is trimmed and must not be blank.
                        if (dialog.showAndGet()) {
                            addSSHRuleBtn.setText("Adding...");
                            String rootPassword = dialog.getRootPassword();
                            if (!StringUtils.isBlank(rootPassword)) {
                                EtransManager.addRemoteConfig(sshProxy(ip, user, password), rootPassword.trim(), user, password);

                                alertInfo(ADD_SSH_RULE, "配置已添加成功 (无需重复添加)");
                            } else {
                                // Thrown inside this block so the catch below reports it with the
                                // same error dialog as other failures.
                                throw new Exception("root password is empty");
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

    /**
     * Can be called from any thread, because the message is queued on the UI thread.
     * ModalityState.any lets it show over the open settings dialog.
     */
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
        // A new API service and pool are created on every createComponent call, replacing any from
        // an earlier call.
        edasApiService = new EdasApiService();
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            AtomicInteger threadCounter = new AtomicInteger();
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "EdasConfigurable worker thread-" + threadCounter.incrementAndGet());
                return thread;
            }
        };
        // One core and one maximum thread give strictly sequential tasks. The 30-day keep-alive
        // has no effect, because core threads do not time out by default. Threads are named with a
        // counter starting at 1.
        threadPool = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.DAYS, new LinkedBlockingQueue<Runnable>(65535), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    private void getPersistModel() {
        preferenceModel = ServiceManager.getService(EdasStore.class).getModel();

        // Set before the lookup, so a timeout or exception leaves an empty project name and a null
        // project.
        projectName = "";
        try {
            // Waits up to 3000 ms for the data context of the focused component. The project comes
            // from that context.
            DataContext ctx = DataManager.getInstance().getDataContextFromFocus().getResultSync(3000);
            project = ctx.getData(PlatformDataKeys.PROJECT);
            if (project != null) {
                projectName = project.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (preferenceModel != null && preferenceModel.getServiceConnectMap() != null) {
            connectModel = preferenceModel.getServiceConnectMap().get(projectName);
        }
        // Used when there is no stored model, no map, or no entry for this project. Settings saved
        // later are then stored as a new entry.
        if (connectModel == null) {
            connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
        }
    }

    private void loadNamespace(final String targetRegionId, final String selectedNamespaceId) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The fetch runs on the pool thread. Only the finished list is handed to
                        // the UI thread, which rebuilds the combo.
                        List<EdasNamespaceModel> namespaces = edasApiService.getNamespaceByRegionId(targetRegionId, true);
                        // An entry built from the region id and a fixed label is placed first, so
                        // the list is never empty even when the region has no other namespaces.
                        namespaces.add(0, new EdasNamespaceModel(targetRegionId, "默认"));

                        EdasNamespaceModel target = null;
                        // Matches by namespace id. A null selectedNamespaceId matches nothing,
                        // because entries with a null id are skipped and equals(null) is false.
                        for (EdasNamespaceModel namespace : namespaces) {
                            if (namespace.getNamespaceId() != null && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }

                        // With no match, the prompt entry goes in front and ends up at index 0.
                        // For example, [A, B] with no selection becomes [prompt, default, A, B],
                        // and index 0 is selected. With "B" selected it becomes [default, A, B],
                        // and B is selected.
                        if (target == null) {
                            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        }

                        final EdasNamespaceModel finalTarget = target;
                        if (!namespaces.isEmpty()) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                public void run() {
                                    // The combo is cleared and refilled on the UI thread. Each
                                    // addItem can fire the region-independent namespace listeners,
                                    // though none are attached here.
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
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void resetFromPersitsModel() {
        // Types 1 to 3 select their own option. Any other value falls back to the enable flag,
        // which selects EDAS when set and no registry otherwise.
        if (connectModel.getRegistryType() == 1) {
            useLocalRegistryRadioButton.setSelected(true);
        } else if (connectModel.getRegistryType() == 2) {
            joinCustomRegistryRadioButton.setSelected(true);
        } else if (connectModel.getRegistryType() == 3) {
            joinEDASRegistryRadioButton.setSelected(true);
        } else {
            if (connectModel.isEnable()) {
                joinEDASRegistryRadioButton.setSelected(true);
            } else {
                noRegistryRadioButton.setSelected(true);
            }
        }

        // Fills the region combo, which may make a remote endpoint call from this thread before
        // the other widgets are filled.
        setRegion();
        // Only one namespace item is added here: the saved one or the prompt. loadComponentValues
        // later replaces it with the region's full list.
        if (connectModel.getNamespace() != null) {
            namespaceCombo.addItem(connectModel.getNamespace());
            namespaceCombo.setSelectedIndex(0);
        } else {
            namespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
            namespaceCombo.setSelectedIndex(0);
        }
        // Null saved values leave the text fields as they are rather than clearing them.
        if (connectModel.getSshGatewayIp() != null) {
            sshGatewayTxt.setText(connectModel.getSshGatewayIp());
        }
        if (connectModel.getSshUser() != null) {
            sshUserTxt.setText(connectModel.getSshUser());
        }
        if (connectModel.getSshPassword() != null) {
            sshPasswordTxt.setText(connectModel.getSshPassword());
        }
        if (connectModel.getServerPort() != null) {
            serverPortTxt.setText(connectModel.getServerPort());
        }
        if (connectModel.getCustomRegistryAddress() != null) {
            customRegistryTxt.setText(connectModel.getCustomRegistryAddress());
        }
        if (connectModel.isSubscribeOnly()) {
            subscribeOnlyCheckBox.setSelected(true);
        }

        // No listeners are attached yet at this point, so the enabled state of each option's
        // widgets is set here to match the restored selection.
        if (!joinEDASRegistryRadioButton.isSelected()) {
            regionCombo.setEnabled(false);
            namespaceCombo.setEnabled(false);
            sshGatewayTxt.setEnabled(false);
            sshUserTxt.setEnabled(false);
            sshPasswordTxt.setEnabled(false);
            serverPortTxt.setEnabled(false);
            addSSHRuleBtn.setEnabled(false);
            subscribeOnlyCheckBox.setEnabled(false);
        }
        if (!joinCustomRegistryRadioButton.isSelected()) {
            customRegistryTxt.setEnabled(false);
        }
        if (!useLocalRegistryRadioButton.isSelected()) {
            startNowButton.setEnabled(false);
            stopNowButton.setEnabled(false);
        }
    }

    private void setRegion() {
        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();
        List<RegionModel> regionModels = null;
        // A configured endpoint is asked for its regions. A ClientException shows a network error
        // and falls through to the built-in list, as does a blank endpoint.
        if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
            try {
                regionModels = edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
            } catch (com.aliyuncs.exceptions.ClientException e) {
                e.printStackTrace();

                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Built inside invokeLater, so the dialog is shown on the UI thread even
                        // when setRegion runs on the polling thread.
                        String msg = String.format("Please check your network for endpoint(%s).", endpointModel.getEdasEndpoint());
                        Messages.showErrorDialog(msg, "EDAS");
                    }
                }, ModalityState.any());
            }
        }
        if (regionModels == null) {
            // The built-in region list for EDAS is used whenever no region list was obtained from
            // the endpoint.
            regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
        }

        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel defaultRegionModel = regionStore.getModel();

        // The saved region wins over the stored default. If a saved region is missing from the
        // list, index 0 is used without consulting the default. For example, with [r1, r2, r3] and
        // saved r2 the index is 1. With duplicate ids the last match wins.
        int selectIndex = 0;
        // Clearing and adding items fires the region listener, which queues namespace loads on the
        // pool.
        regionCombo.removeAllItems();
        for (RegionModel model : regionModels) {
            regionCombo.addItem(new EdasRegionModel(model.getRegionId(), model.getRegionName()));
            if (connectModel.getRegion() != null) {
                if (model.getRegionId().equals(connectModel.getRegion().getRegionId())) {
                    selectIndex = regionCombo.getItemCount() - 1;
                }
            } else {
                if (defaultRegionModel != null && model.getRegionId().equals(defaultRegionModel.getRegionId())) {
                    selectIndex = regionCombo.getItemCount() - 1;
                }
            }
        }

        regionCombo.setSelectedIndex(selectIndex);
    }


    private boolean isValid() {
        // Same checks as the EDAS branch of validate, returned as a boolean and applied whatever
        // option is selected.
        EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        String ip = sshGatewayTxt.getText();
        String user = sshUserTxt.getText();
        String password = sshPasswordTxt.getText();
        return namespace != null
            && !"-1".equals(namespace.getNamespaceId())
            && !StringUtils.isBlank(ip)
            && !StringUtils.isBlank(user)
            && !StringUtils.isBlank(password);
    }

    private void $$$setupUI$$$() {
        // Must run first, so serverPortTxt and customRegistryTxt exist when they are added to the
        // grid below.
        createUIComponents();
        final JPanel panel1 = new JPanel();
        rootPanel = panel1;
        // The outer grid has 12 rows and 4 columns: options and local-registry text in rows 0 to
        // 5, the EDAS option and its text in rows 6 to 9, the EDAS panel in row 10, and a spacer
        // in row 11.
        panel1.setLayout(new GridLayoutManager(12, 4, new Insets(10, 10, 10, 10), -1, -1, false, false));
        panel1.setMinimumSize(new Dimension(570, 200));
        panel1.setPreferredSize(new Dimension(570, 462));
        final Spacer spacer1 = new Spacer();
        // This spacer in the last row takes up the extra height, so the rows above keep their
        // preferred size.
        panel1.add(spacer1, new GridConstraints(11, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setIconTextGap(4);
        label1.setText("订阅并注册到云端EDAS注册中心，本地服务可以跟云端服务互相调用;");
        panel1.add(label1, new GridConstraints(7, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JLabel label2 = new JLabel();
        label2.setText("比如：本机Consumer可以调用云端微服务；云端Consumer可以调用本机微服务；等");
        panel1.add(label2, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        helpLink = new JLabel();
        helpLink.setText("<html><a style=\"color:#589df6\" href=\"https://help.aliyun.com/document_detail/100956.html\">Learn how it works...</a></html>");
        panel1.add(helpLink, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(5, 10, 5, 10), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(10, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        // The inner grid holds the EDAS fields in 7 rows: region, namespace, an SSH heading,
        // gateway, user, password with the add button beside it, and server port.
        panel3.setLayout(new GridLayoutManager(7, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Region:");
        panel3.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JComboBox comboBox1 = new JComboBox();
        regionCombo = comboBox1;
        panel3.add(comboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Namespace:");
        panel3.add(label4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JComboBox comboBox2 = new JComboBox();
        namespaceCombo = comboBox2;
        panel3.add(comboBox2, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Gateway Host:");
        panel3.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
        final JTextField textField1 = new JTextField();
        sshGatewayTxt = textField1;
        // The 150-pixel preferred width keeps the text fields from collapsing when the panel is
        // narrow.
        panel3.add(textField1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label6 = new JLabel();
        label6.setText("Username:");
        panel3.add(label6, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
        final JTextField textField2 = new JTextField();
        sshUserTxt = textField2;
        panel3.add(textField2, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label7 = new JLabel();
        label7.setText("Password:");
        panel3.add(label7, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
        final JLabel label8 = new JLabel();
        label8.setText("Server Port:");
        panel3.add(label8, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 3));
        panel3.add(serverPortTxt, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label9 = new JLabel();
        label9.setText("SSH Configuration");
        panel3.add(label9, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JButton button1 = new JButton();
        addSSHRuleBtn = button1;
        button1.setText("Add SSH Rule");
        panel3.add(button1, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // A JPasswordField masks the input, but it is stored in a JTextField-typed field, so the
        // rest of the page reads it through getText.
        final JPasswordField passwordField1 = new JPasswordField();
        sshPasswordTxt = passwordField1;
        panel3.add(passwordField1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        // The radio buttons are added straight to the outer grid. No button group ties them
        // together, so the item listeners handle exclusivity.
        final JRadioButton radioButton1 = new JRadioButton();
        useLocalRegistryRadioButton = radioButton1;
        radioButton1.setText("Use Local Registry");
        panel1.add(radioButton1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton2 = new JRadioButton();
        noRegistryRadioButton = radioButton2;
        radioButton2.setText("No Registry");
        panel1.add(radioButton2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton3 = new JRadioButton();
        joinCustomRegistryRadioButton = radioButton3;
        radioButton3.setText("Join Custom Registry");
        panel1.add(radioButton3, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton4 = new JRadioButton();
        joinEDASRegistryRadioButton = radioButton4;
        radioButton4.setText("Join EDAS Registry");
        panel1.add(radioButton4, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // The custom address field sits beside its radio button in row 5, column 1.
        panel1.add(customRegistryTxt, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label10 = new JLabel();
        label10.setText("本地注册中心占用8080、8848、9600端口，并随着应用自动启停；");
        panel1.add(label10, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JLabel label11 = new JLabel();
        label11.setText("您也可以通过下面操作按钮来对本地注册中心进行手动管理：");
        panel1.add(label11, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JPanel panel4 = new JPanel();
        // The start and stop buttons share a 3-column row, and a growing spacer in the third
        // column keeps both buttons at the left.
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button2 = new JButton();
        startNowButton = button2;
        button2.setText("Start Now");
        panel4.add(button2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JButton button3 = new JButton();
        stopNowButton = button3;
        button3.setText("Stop Now");
        panel4.add(button3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        subscribeOnlyCheckBox = checkBox1;
        checkBox1.setText("只订阅云端服务，不注册本地服务");
        // The subscribe-only checkbox sits under the EDAS text. Its enabled state follows the EDAS
        // option through the listeners and resetFromPersitsModel.
        panel1.add(checkBox1, new GridConstraints(9, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
    }

    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that createComponent returns.
        return rootPanel;
    }
}

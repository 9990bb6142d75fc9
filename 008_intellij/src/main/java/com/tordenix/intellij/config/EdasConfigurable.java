/*
 * Settings page where the user chooses whether the current project joins the remote service
 * registry, then picks a region and namespace and enters SSH gateway details and a server port.
 * createComponent builds the API service and a one-thread worker pool, and loads this project's
 * saved connect model. reset fills the form from that model, wires the listeners, loads
 * namespaces, checks the stored keys in the background and starts a thread that watches for
 * endpoint or account changes. Region lists come from the configured endpoint or a built-in list;
 * namespace lists are fetched on the worker pool and pushed into the combo on the UI thread. apply
 * validates the form, copies it into the connect model, files that model under the project name
 * and hands the whole preference model to EdasStore.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.exception.EdasServiceConnectException;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.config.EdasPreferenceModel;
import com.tordenix.intellij.model.config.EndpointModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.service.connect.EtransManager;
import com.tordenix.intellij.service.edas.service.connect.SocksPandoraManager;
import com.tordenix.intellij.ui.RemoteConfigDialog;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.aliyuncs.exceptions.ClientException;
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

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class EdasConfigurable extends AbstractConfigurable {
    public EdasConfigurable() {
        // Builds every Swing component and assigns the component fields, so every later method can
        // rely on them being non-null.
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
        // initialize must come first because getPersistModel, reset and the listeners all use
        // edasApiService or threadPool; getPersistModel then sets connectModel, which reset reads.
        initialize();
        getPersistModel();
        // Sets the inherited isModified flag to true each time the page is created.
        this.isModified = true;
        return this.rootPanel;
    }

    @Override
    public void reset() {
        // Order matters: the checkbox and region combo are set before the listeners exist, so the
        // initial values start no download and no extra namespace load. The region and the
        // temporary namespace item must also be in place before loadComponentValues reads them.
        resetFromPersitsModel();
        addListener();
        loadComponentValues();
        checkAKSK();
        startCheckEndpointThread();
    }

    @Override
    public void apply() throws ConfigurationException {
        // validate throws before anything is written, so a rejected apply leaves connectModel and
        // the store unchanged.
        validate();
        this.connectModel.setEnable(joinEDASRegisterCheckBox.isSelected());
        this.connectModel.setRegion((EdasRegionModel) regionCombo.getSelectedItem());
        this.connectModel.setNamespace((EdasNamespaceModel) namespaceCombo.getSelectedItem());
        this.connectModel.setSshGatewayIp(sshGatewayTxt.getText().trim());
        this.connectModel.setSshUser(sshUserTxt.getText().trim());
        this.connectModel.setSshPassword(sshPasswordTxt.getText().trim());
        // A blank port field keeps the port already stored in the model instead of clearing it.
        if (!StringUtils.isBlank(serverPortTxt.getText())) {
            this.connectModel.setServerPort(serverPortTxt.getText().trim());
        }
        // The map is created on first use; afterwards the existing map is updated in place.
        if (this.preferenceModel.getServiceConnectMap() == null) {
            this.preferenceModel.setServiceConnectMap(new ConcurrentHashMap<String, EdasPreferenceModel.EdasServiceConnectModel>());
        }
        // The key is the project name, or "" when no project was found, so every session without a
        // project shares one entry.
        this.preferenceModel.getServiceConnectMap().put(this.projectName, this.connectModel);
        EdasStore service = ServiceManager.getService(EdasStore.class);
        service.setModel(this.preferenceModel);

    }


    @Override
    public void disposeUIResources() {
        // shutdownNow interrupts running and queued namespace or key checks, and interrupting the
        // watcher makes its sleep throw, which ends its loop. Any Throwable is swallowed so
        // super.disposeUIResources still runs.
        try {
            this.threadPool.shutdownNow();
            this.accessInfoChangedDetectThread.interrupt();
        } catch (Throwable e) {
        }
        super.disposeUIResources();
    }

    /**
     * 后台下载 etrans 和 socks pandora（如尚未下载）
     */
    private void downloadEtransAndPandora() {
        // Runs on its own unnamed thread so the UI is never blocked; each tool is downloaded only
        // if its manager reports it missing, and any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!EtransManager.isEtransDownloaded()) {
                        EtransManager.downloadEtrans();
                    }
                    if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
                        SocksPandoraManager.downloadSocksPandora();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 启动线程重新加载regions
     */
    private void startCheckEndpointThread() {
        // Takes a snapshot of the endpoint and the current account's key pair, turning nulls into
        // "" so the equals checks below cannot hit null. Every second it takes a new snapshot.
        // When any of the three values differs, it reloads regions and the namespaces of the newly
        // selected region, then keeps the new values as the baseline. The loop ends only when
        // something is thrown, for example the InterruptedException caused by disposeUIResources.
        this.accessInfoChangedDetectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
                    EndpointModel endpointModel = edasStore.getModel();
                    String beforeEndpoint = null;
                    if (endpointModel != null) {
                        beforeEndpoint = endpointModel.getEdasEndpoint();
                    }
                    if (beforeEndpoint == null) {
                        beforeEndpoint = "";
                    }
                    AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                    AccountWrapper accountWrapper = accountStore.getModel();
                    // The wrapper returned by the store is used without a null check; only the
                    // current account inside it may be null.
                    AccountModel accountModel = accountWrapper.getCurrentAccount();
                    String beforeAK = null, beforeSK = null;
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

                    while (true) {
                        Thread.sleep(1000);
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
                        String curAK = null, curSK = null;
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
                        // Example: endpoint stays "", AK changes from "" to "abc" and SK stays "":
                        // the second test fails, so the else branch reloads.
                        if (curEndpoint.equals(beforeEndpoint) && curAK.equals(beforeAK) && curSK.equals(beforeSK)) {
                            // do nothing
                        } else {
                            setRegion();
                            String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
                            // Passing null means no namespace can match, so loadNamespace puts the
                            // selection placeholder first and selects it.
                            loadNamespace(regionId, null);

                            beforeEndpoint = curEndpoint;
                            beforeAK = curAK;
                            beforeSK = curSK;
                        }
                    }
                } catch (Throwable ex) {

                }

            }
        });
        accessInfoChangedDetectThread.start();
    }

    private void checkAKSK() {
        // The region is read on the calling thread before the task is queued, so the task uses the
        // region selected at reset time.
        final EdasRegionModel region = (EdasRegionModel) regionCombo.getSelectedItem();
        try {
            // The single-thread pool runs this check in order with the namespace loads. With
            // AbortPolicy, execute throws if the 65535-slot queue is full or the pool is shut
            // down; the outer catch handles that.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    try {
                        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
                        EndpointModel endpointModel = edasStore.getModel();
                        // With no endpoint configured, the region id is used for the lookup;
                        // otherwise the configured endpoint is queried. Only the thrown exception
                        // matters here; the result is discarded.
                        if (endpointModel == null || StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
                            edasApiService.getRegionByRegionId(region.getRegionId());
                        } else {
                            edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
                        }
                    } catch (ClientException ex) {
                        String errCode = ex.getErrCode();
                        // Only these two error codes lead to a dialog; any other ClientException
                        // is dropped silently, and any other Throwable is printed.
                        if ("InvalidAccessKeyId.NotFound".equals(errCode) || "SignatureDoesNotMatch".equals(errCode)) {
                            msg = "Unable to access Alibaba Cloud resources, please confirm the AK/SK";
                            final String finalMsg = msg;
                            // The dialog is queued on the event thread; ModalityState.any lets it
                            // appear while the modal settings dialog is open.
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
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

    /**
     * Nothing is checked when joining is off, so the stored fields may then be blank. A namespace
     * id of "-1" counts as no selection. The server port is never checked.
     */
    private void validate() throws ConfigurationException {
        if (!joinEDASRegisterCheckBox.isSelected()) {
            // 如果选择为（不加入EDAS），则不检查下面的参数
            return;
        }
        EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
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

    /**
     * Reloads namespaces for the selected region and keeps the selected namespace id; after reset
     * that is the saved namespace, which stays selected if the region still lists it.
     */
    private void loadComponentValues() {
        String regionId = ((EdasRegionModel) regionCombo.getSelectedItem()).getRegionId();
        EdasNamespaceModel selectedModel = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        String selectedNamespaceId = selectedModel != null ? selectedModel.getNamespaceId() : null;
        loadNamespace(regionId, selectedNamespaceId);
    }

    private void addListener() {
        // Clicking the label passes the help address to UiUtils.openLink.
        helpLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                UiUtils.openLink("https://help.aliyun.com/document_detail/100956.html");
            }
        });

        // Checking the box enables all config inputs and starts the background download. Enabling
        // is deferred to the event queue, while unchecking disables the inputs at once.
        joinEDASRegisterCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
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
                }
            }
        });
        // Only SELECTED events act, so the DESELECTED event of the old item does not cause a
        // second load. The current namespace id is passed along so the same id stays selected if
        // the new region has it.
        regionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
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
        // Checks gateway, user and password in that order, reports only the first blank one and
        // stops. Otherwise it disables the button and tests the tunnel on a new thread so the UI
        // stays responsive.
        addSSHRuleBtn.addActionListener(e -> {
            System.out.println("selected");
            final String ip = sshGatewayTxt.getText();
            if (StringUtils.isBlank(ip)) {
                alertError("Gateway Host is empty!");
                return;
            }
            final String user = sshUserTxt.getText();
            if (StringUtils.isBlank(user)) {
                alertError("Username is empty!");
                return;
            }
            final String password = sshPasswordTxt.getText();
            if (StringUtils.isBlank(password)) {
                alertError("Password is empty!");
                return;
            }
            // The button is disabled before the test thread starts, so further clicks cannot start
            // a second test while one is running.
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
                        // If no exception is thrown, the rule is already in place and the user is
                        // told so.
                        EtransManager.testEtransTunel(ip, user, password);
                        alertInfo("配置已添加成功，无需重复添加");
                    } catch (EdasServiceConnectException ex) {
                        // These two codes mean the remote side needs configuring, so the user is
                        // offered the remote setup. Any other connect error is just reported.
                        if (ex.getCode() == EdasServiceConnectException.PORT_FORWARD_NOT_ENABLE ||
                                ex.getCode() == EdasServiceConnectException.WRONG_IDENTIFICATION) {
                            showRemoteConfigDialog(ip, user, password);
                        } else {
                            alertError("Exception occurs: " + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        alertError("Exception occurs: " + ex.getMessage());
                    } finally {
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                addSSHRuleBtn.setText(TEST_TUNNEL_BTN_TEXT);
                                addSSHRuleBtn.setEnabled(true);
                            }
                        }, ModalityState.any());
                    }
                }
            }).start();
        });
    }

    /**
     * Runs on the UI thread through invokeAndWait, so the calling test thread waits until the
     * dialog and the setup finish. A root user's own password doubles as the root password. Any
     * other user is asked for it in RemoteConfigDialog; cancelling does nothing. A blank answer
     * becomes an exception, which is shown as an error. In every case the button label is restored
     * by the caller's finally block.
     */
    private void showRemoteConfigDialog(final String ip, final String user, final String password) {
        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("root".equals(user)) {
                        EtransManager.addRemoteConfig(ip, user, password, password);
                        alertInfo("配置已添加成功 (无需重复添加)");
                    } else {
                        RemoteConfigDialog dialog = new RemoteConfigDialog(project, TEST_TUNNEL_BTN_TEXT,
                                ip, user, password);
                        if (dialog.showAndGet()) {
                            addSSHRuleBtn.setText("Adding...");
                            String rootPassword = dialog.getRootPassword();
                            if (StringUtils.isBlank(rootPassword)) {
                                throw new Exception("root password is empty");
                            }
                            EtransManager.addRemoteConfig(ip, user, password, rootPassword.trim());
                            alertInfo("配置已添加成功 (无需重复添加)");
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    alertError(ex.getMessage());
                }
            }
        }, ModalityState.any());
    }

    /**
     * Can be called from any thread: the message is queued on the event thread, titled with the
     * button text, and shown even over modal dialogs.
     */
    private void alertInfo(final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, TEST_TUNNEL_BTN_TEXT);
            }
        }, ModalityState.any());
    }

    /**
     * Same queuing as alertInfo, but shows an error dialog.
     */
    private void alertError(final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, TEST_TUNNEL_BTN_TEXT);
            }
        }, ModalityState.any());
    }

    /**
     * One core and one maximum thread means API tasks sent through threadPool run one at a time,
     * in the order they are submitted. The factory names its threads with a rising counter, so the
     * first is "EdasConfigurable worker thread-1".
     */
    private void initialize() {
        this.edasApiService = new EdasApiService();

        ThreadFactory namedThreadFactory = new ThreadFactory() {
            AtomicInteger ai = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "EdasConfigurable worker thread-" + ai.incrementAndGet());
                return thread;
            }

        };
        //executor-线程池, coreThread:1, maximumPoolSize:1, keepAlive:30天 queue: LinkedBlockingQueue<>(65535)
        this.threadPool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.DAYS, new LinkedBlockingQueue<Runnable>(65535),
                namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Reads the stored preferences, then finds the project from the focused component's data
     * context. projectName is set to "" first, so it stays "" when there is no project or the
     * lookup throws. The connect model for that name is taken from the map if present; otherwise a
     * new empty model is created, so connectModel is non-null afterwards.
     */
    private void getPersistModel() {
        EdasStore service = ServiceManager.getService(EdasStore.class);
        // 持久化的 edas-connect 配置
        this.preferenceModel = service.getModel();

        this.projectName = "";

        try {
            // Waits at most 3000 ms for the data context; any exception is printed and leaves
            // project unset.
            DataContext dataContext = DataManager.getInstance().getDataContextFromFocus().getResultSync(3000);
            this.project = dataContext.getData(PlatformDataKeys.PROJECT);
            if (this.project != null) {
                this.projectName = this.project.getName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (this.preferenceModel != null && this.preferenceModel.getServiceConnectMap() != null
                && this.preferenceModel.getServiceConnectMap().containsKey(this.projectName)) {
            this.connectModel = this.preferenceModel.getServiceConnectMap().get(this.projectName);
        }
        if (this.connectModel == null) {
            this.connectModel = new EdasPreferenceModel.EdasServiceConnectModel();
        }
    }

    /**
     * Runs on the worker pool. It fetches the region's namespaces and inserts a default entry
     * whose id is the region id, then looks for the wanted id. Example: region "r1" with saved id
     * "r1" matches the default entry. With saved id "ns-x" not in the list, the list becomes
     * [placeholder, default, ...] and index 0, the placeholder, is selected. The combo is cleared
     * and refilled on the event thread.
     */
    private void loadNamespace(final String targetRegionId, final String selectedNamespaceId) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The returned list must accept inserts, since entries are added at index
                        // 0.
                        List<EdasNamespaceModel> namespaces = edasApiService.getNamespaceByRegionId(targetRegionId, true);
                        namespaces.add(0, new EdasNamespaceModel(targetRegionId, "默认"));
                        EdasNamespaceModel target = null; //target namespace
                        for (EdasNamespaceModel namespace : namespaces) {
                            // Entries with a null id are skipped, and a null selectedNamespaceId
                            // matches nothing.
                            if (namespace.getNamespaceId() != null && namespace.getNamespaceId().equals(selectedNamespaceId)) {
                                target = namespace;
                                break;
                            }
                        }
                        if (target == null) { // 设置默认选项
                            namespaces.add(0, EdasNamespaceModel.SELECT_TIPS);
                        }
                        final EdasNamespaceModel finalTarget = target;
                        if (!namespaces.isEmpty()) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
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

    /**
     * Sets the checkbox from the saved flag and rebuilds the region list. The namespace combo gets
     * only the saved namespace, or the placeholder, as a temporary single item until loadNamespace
     * replaces the list. Text fields change only when the saved value is non-null; otherwise they
     * keep whatever they held. When joining is off, the inputs are disabled.
     */
    private void resetFromPersitsModel() {
        joinEDASRegisterCheckBox.setSelected(this.connectModel.isEnable());
        setRegion();
        //namespaceCombo
        if (this.connectModel.getNamespace() != null) {
            namespaceCombo.addItem(this.connectModel.getNamespace());
            namespaceCombo.setSelectedIndex(0);
        } else {
            namespaceCombo.addItem(EdasNamespaceModel.SELECT_TIPS);
            namespaceCombo.setSelectedIndex(0);
        }
        //gateway host
        if (this.connectModel.getSshGatewayIp() != null) {
            sshGatewayTxt.setText(this.connectModel.getSshGatewayIp());
        }
        //username
        if (this.connectModel.getSshUser() != null) {
            sshUserTxt.setText(this.connectModel.getSshUser());
        }
        //password
        if (this.connectModel.getSshPassword() != null) {
            sshPasswordTxt.setText(this.connectModel.getSshPassword());
        }
        // server port
        if (this.connectModel.getServerPort() != null) {
            serverPortTxt.setText(this.connectModel.getServerPort());
        }

        if (!joinEDASRegisterCheckBox.isSelected()) {
            regionCombo.setEnabled(false);
            namespaceCombo.setEnabled(false);
            sshGatewayTxt.setEnabled(false);
            sshUserTxt.setEnabled(false);
            sshPasswordTxt.setEnabled(false);
            serverPortTxt.setEnabled(false);
        }
    }

    /**
     * With an endpoint configured, regions are fetched from it; on ClientException an error is
     * queued and the built-in region list is used instead. The saved region is preselected if
     * connectModel has one, otherwise the store's default region, otherwise index 0. Example: list
     * [a, b, c] with saved region b selects index 1; a saved region missing from the list selects
     * 0.
     */
    private void setRegion() {
        EndpointStore edasStore = ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();

        List<RegionModel> regionModels = null;
        if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
            try {
                regionModels = this.edasApiService.getRegionByEndpoint(endpointModel.getEdasEndpoint());
            } catch (ClientException ex) {
                ex.printStackTrace();
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String msg = String.format("Please check your network for endpoint(%s).", endpointModel.getEdasEndpoint());
                        Messages.showErrorDialog(msg, "EDAS");
                    }
                }, ModalityState.any());
            }
        }
        if (regionModels == null) {
            regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS);
        }
        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel defaultRegionModel = regionStore.getModel();
        int selectindex = 0;
        regionCombo.removeAllItems();
        for (RegionModel model : regionModels) {
            // Each region is wrapped as an EdasRegionModel carrying its id and name, the type
            // apply and the listeners cast selections to.
            regionCombo.addItem(new EdasRegionModel(model.getRegionId(), model.getRegionName()));
            if (this.connectModel.getRegion() != null) {
                if (model.getRegionId().equals(this.connectModel.getRegion().getRegionId())) {
                    // The index is taken after the add, so getItemCount() - 1 is the position of
                    // the item just added.
                    selectindex = regionCombo.getItemCount() - 1;
                }
            } else if (defaultRegionModel != null) {
                if (model.getRegionId().equals(defaultRegionModel.getRegionId())) {
                    selectindex = regionCombo.getItemCount() - 1;
                }
            }
        }
        regionCombo.setSelectedIndex(selectindex);
    }

    /**
     * Same rules as validate, but returns a boolean and ignores the join checkbox.
     */
    private boolean isValid() {
        EdasNamespaceModel namespace = (EdasNamespaceModel) namespaceCombo.getSelectedItem();
        String ip = sshGatewayTxt.getText();
        String user = sshUserTxt.getText();
        String password = sshPasswordTxt.getText();

        return !(namespace == null || "-1".equals(namespace.getNamespaceId())
                || StringUtils.isBlank(ip) || StringUtils.isBlank(user) || StringUtils.isBlank(password));
    }

    /**
     * The port field is made a JBTextField so it can show hint text while empty; this must happen
     * before the layout code adds serverPortTxt.
     */
    private void createUIComponents(){
        serverPortTxt = new JBTextField();
        ((JBTextField) serverPortTxt ).getEmptyText().setText("Spring Cloud\u5e94\u7528\u5fc5\u586b\u9879\uff0c\u5176\u4ed6\u670d\u52a1\u7c7b\u578b\u5ffd\u7565");
    }

    /* builds the form layout */
    private void $$$setupUI$$$() {
        // Must run first because serverPortTxt is added to the layout below but is not created
        // here.
        createUIComponents();
        JPanel panel = new JPanel();
        rootPanel = panel;
        // Outer grid of 5 rows by 3 columns: row 0 holds the checkbox and help link, rows 1 and 2
        // the description labels, row 3 the bordered config panel, and row 4 a spacer that takes
        // up the remaining height.
        panel.setLayout(new GridLayoutManager(5, 3, new Insets(10, 10, 10, 10), -1, -1, false, false));
        panel.setMinimumSize(new Dimension(570, 200));
        panel.setPreferredSize(new Dimension(570, 462));
        panel.add(new Spacer(), new GridConstraints(4, 0, 1, 3, 0, 2, 1, 6, null, null, null));
        JCheckBox registerBox = new JCheckBox();
        joinEDASRegisterCheckBox = registerBox;
        registerBox.setText("Join EDAS Registry");
        panel.add(registerBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel descLabel = new JLabel();
        descLabel.setIconTextGap(4);
        descLabel.setText("\u4e00\u65e6\u6ce8\u518c\u5230\u6307\u5b9a\u547d\u540d\u7a7a\u95f4\u7684\u6ce8\u518c\u4e2d\u5fc3\uff0c\u5fae\u670d\u52a1\u53ef\u4ee5\u4e92\u76f8\u8c03\u7528;");
        panel.add(descLabel, new GridConstraints(1, 0, 1, 3, 8, 0, 0, 0, null, null, null, 2));
        JLabel exampleLabel = new JLabel();
        exampleLabel.setText("\u6bd4\u5982\uff1a\u672c\u673aConsumer\u53ef\u4ee5\u8c03\u7528\u8fdc\u7a0b\u7684\u5fae\u670d\u52a1\uff1b\u8fdc\u7a0bConsumer\u53ef\u4ee5\u8c03\u7528\u672c\u673a\u5fae\u670d\u52a1\uff1b\u7b49");
        panel.add(exampleLabel, new GridConstraints(2, 0, 1, 2, 8, 0, 0, 0, null, null, null, 2));
        JLabel linkLabel = new JLabel();
        helpLink = linkLabel;
        // The HTML only styles the text; clicks are handled by the listener set in addListener.
        linkLabel.setText("<html><a style=\"color:#589df6\" href=\"https://help.aliyun.com/document_detail/100956.html\">Learn how it works...</a></html>");
        panel.add(linkLabel, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        Container container = new JPanel();
        container.setLayout(new GridLayoutManager(1, 1, new Insets(5, 10, 5, 10), -1, -1, false, false));
        panel.add(container, new GridConstraints(3, 0, 1, 3, 0, 3, 3, 3, null, null, null));
        JPanel configPanel = new JPanel();
        // Inner grid of 7 rows: region, namespace, SSH heading, gateway, user, password with the
        // rule button in column 2, and server port.
        configPanel.setLayout(new GridLayoutManager(7, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        container.add(configPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        configPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "", 0, 0, null, null));
        JLabel regionLabel = new JLabel();
        regionLabel.setText("Region:");
        configPanel.add(regionLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        JComboBox<EdasRegionModel> regionBox = new JComboBox<>();
        regionCombo = regionBox;
        configPanel.add(regionBox, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        JLabel namespaceLabel = new JLabel();
        namespaceLabel.setText("Namespace:");
        configPanel.add(namespaceLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null, 1));
        JComboBox<EdasNamespaceModel> namespaceBox = new JComboBox<>();
        namespaceCombo = namespaceBox;
        configPanel.add(namespaceBox, new GridConstraints(1, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        JLabel gatewayLabel = new JLabel();
        gatewayLabel.setText("Gateway Host:");
        configPanel.add(gatewayLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));
        JTextField gatewayField = new JTextField();
        sshGatewayTxt = gatewayField;
        configPanel.add(gatewayField, new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel userLabel = new JLabel();
        userLabel.setText("Username:");
        configPanel.add(userLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));
        JTextField userField = new JTextField();
        sshUserTxt = userField;
        configPanel.add(userField, new GridConstraints(4, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel passwordLabel = new JLabel();
        passwordLabel.setText("Password:");
        configPanel.add(passwordLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));
        JLabel portLabel = new JLabel();
        portLabel.setText("Server Port:");
        configPanel.add(portLabel, new GridConstraints(6, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));
        configPanel.add(serverPortTxt, new GridConstraints(6, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel sshLabel = new JLabel();
        sshLabel.setText("SSH Configuration");
        configPanel.add(sshLabel, new GridConstraints(2, 0, 1, 3, 8, 0, 0, 0, null, null, null, 1));
        JButton ruleButton = new JButton();
        addSSHRuleBtn = ruleButton;
        ruleButton.setText(TEST_TUNNEL_BTN_TEXT);
        configPanel.add(ruleButton, new GridConstraints(5, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        JPasswordField passwordField = new JPasswordField();
        sshPasswordTxt = passwordField;
        configPanel.add(passwordField, new GridConstraints(5, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    }

    /**
     * Returns the same panel as createComponent, but without running initialize or loading the
     * saved model.
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    /**
     * Shown as the settings page name.
     */
    private static final String TITLE = "EDAS";
    /**
     * Also used as the title of the info and error dialogs, and restored as the button label after
     * each test.
     */
    private static final String TEST_TUNNEL_BTN_TEXT = "Add SSH Rule";

    /**
     * Created in initialize and shut down in disposeUIResources.
     */
    private ThreadPoolExecutor threadPool;
    /**
     * Started in startCheckEndpointThread and interrupted in disposeUIResources.
     */
    private Thread accessInfoChangedDetectThread;
    /**
     * These volatile fields are read from the worker, the watcher and the event thread.
     */
    private volatile String projectName;
    /* edas connect persist model */
    private volatile EdasPreferenceModel preferenceModel;
    /* edas connect model */
    private volatile EdasPreferenceModel.EdasServiceConnectModel connectModel;
    /* edas api service */
    private volatile EdasApiService edasApiService;
    /**
     * Taken from the focus context in getPersistModel and used as the parent of
     * RemoteConfigDialog; it may be null.
     */
    private volatile Project project;

    private JPanel rootPanel;
    private JComboBox<EdasRegionModel> regionCombo;
    private JComboBox<EdasNamespaceModel> namespaceCombo;
    private JTextField sshGatewayTxt;
    private JTextField sshUserTxt;
    private JTextField sshPasswordTxt;
    private JButton addSSHRuleBtn;
    private JTextField serverPortTxt;
    private JCheckBox joinEDASRegisterCheckBox;
    private JLabel helpLink;
}

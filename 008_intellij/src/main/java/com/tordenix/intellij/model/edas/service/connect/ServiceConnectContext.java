/*
 * Holds the mutable state of one service-connect session in a single object. That state covers the
 * external Process handle, local and remote ports, the gateway address, account credentials, and
 * the IntelliJ project, run configuration, run descriptor, log file and console toolbar objects
 * tied to it. It is a plain holder with a getter and a setter for each field and no logic, so
 * callers decide the order in which fields are filled and read. Every field except executor is
 * volatile, so a value set on one thread is seen by a later read on another thread without
 * locking, but no read-then-write across fields is atomic.
 */
package com.tordenix.intellij.model.edas.service.connect;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

public class ServiceConnectContext {


    /**
     * Null until setEtransProcess is called; nothing here waits for, stops or clears the process.
     */
    private volatile Process etransProcess;

    /**
     * Ports are stored as text, so no number or range check happens here; whoever reads them must
     * parse and validate them.
     */
    private volatile String hsfPort;

    /**
     * Local port, kept as a string like the remote ports below.
     */
    private volatile String localSocksPort;

    //socks5网关服务器ip
    private volatile String remoteGatewayIp;

    //远端服务器上的hsf端口
    private volatile String remoteHsfPort;

    //远端服务器上的web端口
    private volatile String remoteHttpPort;

    //账户aliyun主账号tenantId
    private volatile String tenantId;

    //账用户accessKey
    private volatile String accessKey;

    //账用户secretKey
    private volatile String secretKey;

    // 接入点的查询地址
    private volatile String addressServerHost;

    /**
     * This is the only field that is not volatile, so a value set on one thread may not be seen
     * promptly by another; set it before the context is shared.
     */
    private Executor executor;

    /**
     * Project, run configuration and descriptor are set separately, so a reader can find some of
     * them still null while others are filled.
     */
    private volatile Project project;

    private volatile RunConfiguration runConfiguration;

    private volatile RunContentDescriptor etransRunDescriptor;

    /**
     * Log file path kept as a plain string; nothing here checks that the file exists.
     */
    private volatile String etransLogFile;

    /**
     * The action group and the toolbar built for the console are held in separate fields and are
     * not kept in step by this class.
     */
    private volatile DefaultActionGroup etransConsoleToolbarActions;

    private volatile ActionToolbar etransConsoleActionToolbar;

    /**
     * A boxed Boolean with three states: it stays null until setStartSuccess is called, which
     * callers can tell apart from false, and unboxing it while null throws NullPointerException.
     */
    private volatile Boolean startSuccess;

    public RunConfiguration getRunConfiguration() {
        return runConfiguration;
    }

    public void setRunConfiguration(RunConfiguration runConfiguration) {
        this.runConfiguration = runConfiguration;
    }

    public RunContentDescriptor getEtransRunDescriptor() {
        return etransRunDescriptor;
    }

    public void setEtransRunDescriptor(RunContentDescriptor edasRunDescriptor) {
        this.etransRunDescriptor = edasRunDescriptor;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAddressServerHost() {
        return addressServerHost;
    }

    public void setAddressServerHost(String addressServerHost) {
        this.addressServerHost = addressServerHost;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Boolean getStartSuccess() {
        return startSuccess;
    }

    public void setStartSuccess(Boolean startSuccess) {
        this.startSuccess = startSuccess;
    }

    public String getRemoteHsfPort() {
        return remoteHsfPort;
    }

    public void setRemoteHsfPort(String remoteHsfPort) {
        this.remoteHsfPort = remoteHsfPort;
    }

    public String getRemoteHttpPort() {
        return remoteHttpPort;
    }

    public void setRemoteHttpPort(String remoteHttpPort) {
        this.remoteHttpPort = remoteHttpPort;
    }

    public String getEtransLogFile() {
        return etransLogFile;
    }

    public void setEtransLogFile(String etransLogFile) {
        this.etransLogFile = etransLogFile;
    }

    public DefaultActionGroup getEtransConsoleToolbarActions() {
        return etransConsoleToolbarActions;
    }

    public void setEtransConsoleToolbarActions(DefaultActionGroup edasConsoleToolbarActions) {
        this.etransConsoleToolbarActions = edasConsoleToolbarActions;
    }

    public ActionToolbar getEtransConsoleActionToolbar() {
        return etransConsoleActionToolbar;
    }

    public void setEtransConsoleActionToolbar(ActionToolbar edasConsoleActionToolbar) {
        this.etransConsoleActionToolbar = edasConsoleActionToolbar;
    }

    public String getLocalSocksPort() {
        return localSocksPort;
    }

    public void setLocalSocksPort(String localSocksPort) {
        this.localSocksPort = localSocksPort;
    }

    public String getHsfPort() {
        return hsfPort;
    }

    public void setHsfPort(String hsfPort) {
        this.hsfPort = hsfPort;
    }

    public Process getEtransProcess() {
        return etransProcess;
    }

    public void setEtransProcess(Process etransProcess) {
        this.etransProcess = etransProcess;
    }

    public String getRemoteGatewayIp() {
        return remoteGatewayIp;
    }

    public void setRemoteGatewayIp(String remoteGatewayIp) {
        this.remoteGatewayIp = remoteGatewayIp;
    }
}

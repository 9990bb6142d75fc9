/*
 * Mutable holder for the state of one etrans session: local and remote ports, account and
 * application identifiers, proxy profile, IDE project and executor, and the run console's
 * descriptor and toolbar. Every field except executor is volatile, so a value written on one
 * thread is seen by readers on others, though a read followed by a write is still not atomic.
 * Ports are kept as strings exactly as set. getExternalProcess reports only the etrans process,
 * which callers supply through setEtransProcess.
 */
package com.tordenix.intellij.model.edas.registry.cloud;

import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.registry.Context;
import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

public class EdasRegistryContext extends Context {

    /**
     * The only process that getExternalProcess reports; null until setEtransProcess is called.
     */
    private volatile Process etransProcess;

    /**
     * Port values stay as text; nothing here parses them or checks that they are numeric or within
     * the 0 to 65535 range.
     */
    private volatile String hsfPort;

    private volatile String localSocksPort;

    private volatile String localDnsPort;

    private volatile String remoteGatewayIp;

    private volatile String remoteHsfPort;

    private volatile String remoteHttpPort;

    private volatile String tenantId;

    private volatile String accessKey;

    private volatile String secretKey;

    private volatile String addressServerHost;

    private volatile String eccId;

    private volatile String appId;

    private volatile String groupId;

    private volatile String regionId;

    private volatile String etransPort;

    private volatile EdasProxyProfile proxyProfile;

    /**
     * The one field without volatile: a write from one thread is not guaranteed to be visible to
     * another thread without outside synchronization.
     */
    private Executor executor;

    private volatile Project project;

    private volatile String configName;

    private volatile RunContentDescriptor etransRunDescriptor;

    private volatile String etransLogFile;

    private volatile DefaultActionGroup etransConsoleToolbarActions;

    private volatile ActionToolbar etransConsoleActionToolbar;

    /**
     * A boxed Boolean with three states: null before any result is recorded, then true or false.
     * Unboxing a null from the getter throws NullPointerException.
     */
    private volatile Boolean startSuccess;

    @Override
    public Process[] getExternalProcess() {
        return new Process[] {etransProcess};
    }

    public EdasProxyProfile getProxyProfile() {
        return proxyProfile;
    }

    /**
     * Stores the reference passed in, so later changes to that EdasProxyProfile object show
     * through getProxyProfile.
     */
    public void setProxyProfile(EdasProxyProfile proxyProfile) {
        this.proxyProfile = proxyProfile;
    }

    public String getEtransPort() {
        return etransPort;
    }

    public void setEtransPort(String etransPort) {
        this.etransPort = etransPort;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public RunContentDescriptor getEtransRunDescriptor() {
        return etransRunDescriptor;
    }

    /**
     * Keeps only the reference; replacing it does not close or dispose of the descriptor it held
     * before.
     */
    public void setEtransRunDescriptor(RunContentDescriptor etransRunDescriptor) {
        this.etransRunDescriptor = etransRunDescriptor;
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

    /**
     * Holds a path string only; the file is not created or checked here.
     */
    public void setEtransLogFile(String etransLogFile) {
        this.etransLogFile = etransLogFile;
    }

    public DefaultActionGroup getEtransConsoleToolbarActions() {
        return etransConsoleToolbarActions;
    }

    public void setEtransConsoleToolbarActions(DefaultActionGroup etransConsoleToolbarActions) {
        this.etransConsoleToolbarActions = etransConsoleToolbarActions;
    }

    public ActionToolbar getEtransConsoleActionToolbar() {
        return etransConsoleActionToolbar;
    }

    /**
     * Set independently of the action group; nothing here checks that this toolbar was built from
     * that group.
     */
    public void setEtransConsoleActionToolbar(ActionToolbar etransConsoleActionToolbar) {
        this.etransConsoleActionToolbar = etransConsoleActionToolbar;
    }

    public String getLocalDnsPort() {
        return localDnsPort;
    }

    public void setLocalDnsPort(String localDnsPort) {
        this.localDnsPort = localDnsPort;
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

    /**
     * Replaces the reference only; a process set earlier is neither stopped nor waited on here, so
     * callers must end it first or it keeps running untracked.
     */
    public void setEtransProcess(Process etransProcess) {
        this.etransProcess = etransProcess;
    }

    public String getRemoteGatewayIp() {
        return remoteGatewayIp;
    }

    public void setRemoteGatewayIp(String remoteGatewayIp) {
        this.remoteGatewayIp = remoteGatewayIp;
    }

    public String getEccId() {
        return eccId;
    }

    public void setEccId(String eccId) {
        this.eccId = eccId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Like every setter here, it accepts null or an empty value and overwrites the previous one
     * without any check.
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}

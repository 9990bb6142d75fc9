/*
 * Adds a tree leaf for one pod with three actions: a shell terminal, a tail of the pod's standard
 * output and a second terminal that runs a startup script. Each action runs as a blocking
 * background task with a progress dialog. The task checks that the pod is running, that namespace
 * debugging is on and that the cluster has at least one access entry point. It then picks one
 * entry, gets a session id through it and opens a WebSocket terminal at a URL built from that
 * entry. Unmet conditions and errors are shown in dialogs queued on the UI thread.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasCnkitEntryPointModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasPodModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.utils.MicroserviceExceptionUtils;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.cnkit.CnkitManager;
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.aliyuncs.edas.model.v20170801.GetClusterResponse;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import javax.swing.JTree;

import org.apache.commons.collections.CollectionUtils;

/**
 * Leaf node whose model is the pod; the region, namespace and app are kept so later API calls and
 * URLs can be scoped without walking up the tree.
 */
public class PodNode extends AbstractLeafNode<EdasPodModel> {
    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private EdasAppModel app;

    /**
     * Same object as the model given to the superclass, kept here for direct access from the
     * background tasks.
     */
    private EdasPodModel pod;
    /**
     * Cast to EdasTree wherever a Project is needed, so the node only works inside that tree type.
     */
    private JTree tree;
    private EdasApiService edasApiService;

    public PodNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app, EdasPodModel pod, EdasApiService edasApiService) {
        // Label function: a pod that is not running shows its phase first, so phase "Pending" and
        // name "web-1" give "Pending/web-1"; a running pod shows only its name.
        super(pod, (p) -> {
            if (!p.isRunning()) {
                return p.getPhase() + "/" + p.getPodName();
            } else {
                return p.getPodName();
            }
        }, "/icons/edas/pod.svg");

        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.app = app;

        this.pod = pod;

        // Double-click does the same as the plain terminal action: a terminal named "terminal"
        // with no initial command, pre-command or pattern.
        setDoubleClickRunnable(() -> openTerminal(region.getRegionId(), app.getClusterId(), "terminal", null, null, null));
        // Actions are added in this order, which is the order they appear in the node's action
        // group.
        getActionGroup().add(getTerminalAction());
        getActionGroup().add(getPodStdoutAction());
        getActionGroup().add(getArthasTerminalAction());
    }

    /**
     * initCmd, preCmd and pattern go unchanged to TerminalUtils; only the script-terminal action
     * passes a non-null initCmd.
     */
    private void openTerminal(String regionId, String clusterId, final String terninalName, final String initCmd, final String preCmd, final Pattern pattern) {
        // Runs the body off the UI thread behind a modal, non-cancellable progress dialog and
        // returns only when the body has finished.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            public void run() {
                try {
                    // Throwing here instead of returning sends the message through the catch block
                    // to the error dialog.
                    if (!PodNode.this.pod.isRunning()) {
                        throw new Exception("Pod is not running.");
                    }

                    boolean canOpen = true;
                    String msg = terninalName + "打开失败，如下条件未满足：\n";

                    // The app details are fetched before the checks because the unmet-conditions
                    // dialog needs them to build its console link.
                    GetK8sApplicationResponse.Applcation appInfo = PodNode.this.edasApiService.getK8sApplication(PodNode.this.region.getRegionId(), PodNode.this.app.getAppId());
                    boolean namespaceDebugEnable = PodNode.this.checkIfNamespaceDebugIfEnable();
                    List<EdasCnkitEntryPointModel> entries = PodNode.this.getCnkitEntries();

                    // Both conditions are checked before returning, so the message lists every
                    // unmet condition, not just the first.
                    if (!namespaceDebugEnable) {
                        canOpen = false;
                        msg = msg + "* 微服务空间调试开关未开启\n";
                    }
                    if (CollectionUtils.isEmpty(entries)) {
                        canOpen = false;
                        msg = msg + "* Cnkit未绑定访问入口\n";
                    }

                    if (!canOpen) {
                        PodNode.this.showConditionNotFulfillMessage(appInfo, msg);
                        // Returns without opening a terminal; the dialog is shown later on the UI
                        // thread.
                        return;
                    }

                    // The session id must come from the same entry that getWebShellUrl chooses;
                    // both go through getTargetEntry on the same list, so they agree.
                    String entrypointUrl = PodNode.this.getCnkitLoginUrlPrefix(entries);
                    String sessionId = CnkitManager.getSessionId(entrypointUrl, clusterId, regionId);
                    String ws = PodNode.this.getWebShellUrl(sessionId, appInfo, entries);

                    Project project = ((EdasTree)PodNode.this.tree).getProject();
                    TerminalUtils.openWebSocketTerminal(project, PodNode.this.pod.getPodName() + "-" + terninalName, new WebSocketSettings(ws, false), initCmd, preCmd, pattern);
                } catch (Throwable t) {
                    t.printStackTrace();
                    PodNode.this.alertError(t.getMessage());
                }
            }
        }, "正在打开" + terninalName, false, ((EdasTree)tree).getProject());

        // The usage event is recorded after the task ends, whether it succeeded, was refused or
        // failed.
        PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_TERMINAL);
    }

    /**
     * Same checks as openTerminal, plus a network reachability test before the session id is
     * requested.
     */
    private void tailPodStdout(String regionId, String clusterId) {
        ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            public void run() {
                try {
                    if (!PodNode.this.pod.isRunning()) {
                        throw new Exception("Pod is not running.");
                    }

                    boolean canOpen = true;
                    String msg = "Pod日志查看失败，如下条件未满足：\n";

                    GetK8sApplicationResponse.Applcation appInfo = PodNode.this.edasApiService.getK8sApplication(PodNode.this.region.getRegionId(), PodNode.this.app.getAppId());
                    boolean namespaceDebugEnable = PodNode.this.checkIfNamespaceDebugIfEnable();
                    List<EdasCnkitEntryPointModel> entries = PodNode.this.getCnkitEntries();

                    if (!namespaceDebugEnable) {
                        canOpen = false;
                        msg = msg + "* 微服务空间调试开关未开启\n";
                    }
                    if (CollectionUtils.isEmpty(entries)) {
                        canOpen = false;
                        msg = msg + "* Cnkit未绑定访问入口\n";
                    }

                    if (!canOpen) {
                        PodNode.this.showConditionNotFulfillMessage(appInfo, msg);
                        return;
                    }

                    // Throws if the chosen entry cannot be reached within the connect timeout, so
                    // an unreachable entry fails fast instead of at session or socket setup.
                    PodNode.this.telnet(entries);

                    String entrypointUrl = PodNode.this.getCnkitLoginUrlPrefix(entries);
                    String sessionId = CnkitManager.getSessionId(entrypointUrl, clusterId, regionId);
                    String ws = PodNode.this.getPodStdoutUrl(sessionId, appInfo, entries);

                    Project project = ((EdasTree)PodNode.this.tree).getProject();

                    TerminalUtils.openWebSocketTerminal(project, PodNode.this.pod.getPodName() + " 标准输出", new WebSocketSettings(ws, true), null, null, null);
                } catch (Throwable t) {
                    // The message is passed through transformExceptionMessage here, and alertError
                    // passes it through again.
                    PodNode.this.alertError(MicroserviceExceptionUtils.transformExceptionMessage(t.getMessage()));
                    t.printStackTrace();
                }
            }
        }, "正在获取标准输出", false, ((EdasTree)tree).getProject());

        PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_STDOUT);
    }

    /**
     * Connect-only probe: opens a TCP connection and closes it at once, sending no data.
     */
    private void telnet(List<EdasCnkitEntryPointModel> entries) throws Exception {
        EdasCnkitEntryPointModel entry = getTargetEntry(entries);
        String hostname = entry.getIp();
        int port = (int) entry.getPort();
        int timeout = 3000;
        // Ingress entries are probed on their host name at port 80, the same host and port the
        // stdout URL uses for them; other types use IP and their own port.
        if (entry.getType() == EdasCnkitEntryPointModel.Type.Ingress) {
            hostname = entry.getHost();
            port = 80;
        }

        Socket socket = new Socket();
        boolean isConnected = false;

        try {
            // A connect failure or timeout is swallowed so it reaches the single "not reachable"
            // exception below with host and port in the message.
            socket.connect(new InetSocketAddress(hostname, port), timeout);
            isConnected = socket.isConnected();
        } catch (Exception e) {
        } finally {
            try {
                // Closed in finally so the socket is released whether or not the connect
                // succeeded.
                socket.close();
            } catch (Exception e) {
            }
        }

        if (!isConnected) {
            throw new Exception(String.format("本地到 %s:%d 网络不通", hostname, port));
        }
    }

    /**
     * Builds the log-streaming URL on the entry chosen by getTargetEntry; the container name is
     * fixed to "group-1" and the last 1000 lines are requested.
     */
    private String getPodStdoutUrl(String sessionId, GetK8sApplicationResponse.Applcation appInfo, List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = getTargetEntry(entries);

        String websocketProtocol = "ws";
        String host = usedEntry.getIp();

        // Placeholder values; the switch below sets host and port for every entry type.
        int port = 80;
        if ((usedEntry.getType() == EdasCnkitEntryPointModel.Type.PublicLoadBalancer) && ("https".equalsIgnoreCase(usedEntry.getProtocol()))) {
            websocketProtocol = "wss";
        }
		// Ingress uses plain ws on port 80 with the host name; every other type uses its IP and
		// port, and wss when its protocol is https (case-insensitive).
		switch (usedEntry.getType()) {
		case Ingress:
			host = usedEntry.getHost();
			port = 80;
        	break;
		default:
			host = usedEntry.getIp();
	      	port = (int) usedEntry.getPort();
	      	if ("https".equalsIgnoreCase(usedEntry.getProtocol())) {
	      		websocketProtocol = "wss";
	      	}
        	break;
		}

        // Example: an HTTPS load-balancer entry with port 443 gives a URL starting with wss and
        // ending in port 443, followed by the pod, namespace and session parameters.
        return String.format("%s://%s:%d/cnkit/oam/edas/app/pod/logs?keepAlive=true&podName=%s&containerName=%s&namespace=%s&line=%d&sessionId=%s", websocketProtocol, host, port, this.pod.getPodName(), "group-1", appInfo.getApp().getK8sNamespace(), Integer.valueOf(1000), sessionId);
    }

    /**
     * Builds the shell URL the same way as getPodStdoutUrl, with the app's namespace and name in
     * the path and the namespace id, app id, pod and session id as parameters.
     */
    private String getWebShellUrl(String sessionId, GetK8sApplicationResponse.Applcation appInfo, List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = getTargetEntry(entries);

        String websocketProtocol = "ws";
        String host = usedEntry.getIp();

        int port = 80;
        if ((usedEntry.getType() == EdasCnkitEntryPointModel.Type.PublicLoadBalancer) && ("https".equalsIgnoreCase(usedEntry.getProtocol()))) {
            websocketProtocol = "wss";
        }
		switch (usedEntry.getType()) {
		case Ingress:
			host = usedEntry.getHost();
			port = 80;
        	break;
		default:
			host = usedEntry.getIp();
	      	port = (int) usedEntry.getPort();
	      	if ("https".equalsIgnoreCase(usedEntry.getProtocol())) {
	      		websocketProtocol = "wss";
	      	}
        	break;
		}

        return String.format("%s://%s:%d/cnkit/oam/webshell/%s/%s?keepAlive=true&regionId=%s&appId=%s&mode=app&podName=%s&sessionId=%s",
                new Object[] { websocketProtocol, host, Integer.valueOf(port), appInfo.getApp().getK8sNamespace(), appInfo.getApp().getApplicationName(),
                        this.namespace.getNamespaceId(), appInfo.getApp().getAppId(), this.pod.getPodName(), sessionId});
    }

    private String getCnkitLoginUrlPrefix(List<EdasCnkitEntryPointModel> entries) {
        EdasCnkitEntryPointModel usedEntry = getTargetEntry(entries);
        
		switch (usedEntry.getType()) {
		case Ingress:
			return "http://" + usedEntry.getHost();
		default:
			return String.format("%s://%s:%d", usedEntry.getProtocol(), usedEntry.getIp(), usedEntry.getPort());
		}
    }

    // Takes the first entry, replaced by any public load balancer entry found after it.
    private EdasCnkitEntryPointModel getTargetEntry(List<EdasCnkitEntryPointModel> entries) {
        // Returns null on an empty list; callers reach it only after the empty-list check has
        // passed.
        EdasCnkitEntryPointModel usedEntry = null;
        for (EdasCnkitEntryPointModel entry : entries) {
            // Because getCnkitEntries puts load-balancer entries first, lists [LB1, LB2, Ingress1]
            // end on LB2, and a list with only Ingress entries ends on the first Ingress.
            if ((usedEntry == null) || (entry.getType() == EdasCnkitEntryPointModel.Type.PublicLoadBalancer)) {
                usedEntry = entry;
            }
        }

        return usedEntry;
    }

    /**
     * Called from the background task: the cluster is fetched there, and only the dialog is queued
     * onto the UI thread.
     */
    private void showConditionNotFulfillMessage(GetK8sApplicationResponse.Applcation appInfo, final String msg) throws Exception {
        GetClusterResponse.Cluster cluster = this.edasApiService.getCluster(this.region.getRegionId(), this.app.getClusterId());
        final String link = generateConsoleDeveloperPaneLink(appInfo, cluster);
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
                int result = Messages.showOkCancelDialog(msg, "EDAS", "前去操作", "取消", null);

                // Zero is the OK result, that is, the first button; cancel or close leaves the
                // link unopened.
                if (result == 0) {
                    UiUtils.openLink(link);
                }
            }
        }, ModalityState.defaultModalityState());
    }

    /**
     * Builds the console deep link from the app and cluster details; the namespace id fills three
     * separate query parameters.
     */
    private String generateConsoleDeveloperPaneLink(GetK8sApplicationResponse.Applcation appInfo, GetClusterResponse.Cluster cluster) {
        String appId = appInfo.getApp().getAppId();
        String appName = appInfo.getApp().getApplicationName();
        String clusterId = appInfo.getApp().getClusterId();
        String developType = appInfo.getApp().getDevelopType();
        String applicationType = appInfo.getApp().getApplicationType();
        String k8sNamespace = appInfo.getApp().getK8sNamespace();

        // A missing cluster type becomes 0, because %d needs a number.
        int clusterType = this.app.getNewClusterType() == null ? 0 : this.app.getNewClusterType().intValue();
        String physicalRegionId = this.region.getRegionId();
        String namespaceId = this.namespace.getNamespaceId();
        String clusterName = cluster.getClusterName();
        String domain = "edasnext.console.aliyun.com";
        String originalDomain = "edas.console.aliyun.com";

        String url = String.format("https://%s/edas-ops?pid=%s&regionIdSplitFront=%s&regionNo=%s&regionId=%s&dockerize=false&namespaceId=%s&appName=%s&clusterType=%d&developType=%s&applicationType=%s&clusterId=%s&k8sNamespace=%s&clusterName=%s&curdomain=%s&channel=OFFICIAL&url=%s#/%s/developerPanel",
                domain, appId, physicalRegionId, namespaceId, namespaceId, namespaceId, appName, clusterType, developType, applicationType, clusterId, k8sNamespace, clusterName, domain, originalDomain, appId);
        return url;
    }

    /**
     * Asks the API whether debugging is enabled for this region and namespace.
     */
    private boolean checkIfNamespaceDebugIfEnable() throws Exception {
        String regionId = this.region.getRegionId();
        String namespaceId = this.namespace.getNamespaceId();

        return this.edasApiService.checkCnkitNamespace(regionId, namespaceId);
    }

    /**
     * Result order is fixed as load-balancer entries then Ingress entries, whatever order the two
     * fetches finish in; getTargetEntry depends on that order.
     */
    private List<EdasCnkitEntryPointModel> getCnkitEntries() throws Exception {
        String regionId = this.region.getRegionId();
        String clusterId = this.app.getClusterId();
        List<EdasCnkitEntryPointModel> entries = new ArrayList<EdasCnkitEntryPointModel>();

        // Both fetches start before either get(), so the two API calls run at the same time.
        FutureTask<List<EdasCnkitEntryPointModel>> publicLoadBalancerFutureTask = getEntryPoints(regionId, clusterId, EdasCnkitEntryPointModel.Type.PublicLoadBalancer);
        FutureTask<List<EdasCnkitEntryPointModel>> ingressFutureTask = getEntryPoints(regionId, clusterId, EdasCnkitEntryPointModel.Type.Ingress);

        // get() blocks until each fetch ends; an API failure comes out as an ExecutionException.
        entries.addAll(publicLoadBalancerFutureTask.get());
        entries.addAll(ingressFutureTask.get());

        return entries;
    }

    /**
     * Starts a new, unpooled thread per call and returns the running task; the caller must call
     * get() for the result.
     */
    private FutureTask<List<EdasCnkitEntryPointModel>> getEntryPoints(final String regionId, final String clusterId, final EdasCnkitEntryPointModel.Type type) {
        FutureTask<List<EdasCnkitEntryPointModel>> futureTask = new FutureTask<>(() -> this.edasApiService.getCnkitEntryPoint(regionId, clusterId, type));
        Thread t = new Thread(futureTask);
        t.start();
        return futureTask;
    }

    /**
     * Shell terminal action with no extra commands.
     */
    private MyAbstractAction getTerminalAction() {
        return new MyAbstractAction("打开终端") {
            public void actionPerformed() {
                PodNode.this.openTerminal(PodNode.this.region.getRegionId(), PodNode.this.app.getClusterId(), "terminal", null, null, null);
            }
        };
    }

    private MyAbstractAction getPodStdoutAction() {
        return new MyAbstractAction("标准输出") {
            public void actionPerformed() {
                PodNode.this.tailPodStdout(PodNode.this.region.getRegionId(), PodNode.this.app.getClusterId());
            }
        };
    }

    /**
     * Opens a second terminal named "arthas" that runs the shell script in initCmd when the
     * session starts.
     */
    private MyAbstractAction getArthasTerminalAction() {
        return new MyAbstractAction("打开Arthas") {
            public void actionPerformed() {
                String initCmd = "/bin/sh /tmp/appctl.sh -a arthas";

                PodNode.this.openTerminal(PodNode.this.region.getRegionId(), PodNode.this.app.getClusterId(), "arthas", initCmd, null, null);
            }
        };
    }

    /**
     * Queued with invokeLater because it is called from background tasks and the dialog has to be
     * shown on the UI thread.
     */
    private void alertError(final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
                Messages.showErrorDialog(MicroserviceExceptionUtils.transformExceptionMessage(msg), "EDAS");
            }
        }, ModalityState.defaultModalityState());
    }
}

/*
 * Starts a local proxy container through the Docker client and waits until its log output reports
 * the remote gateway address and forwarded ports. There are two modes. In normal mode the
 * container connects directly with the proxy profile's connect string. In Kubernetes mode the code
 * first fetches etrans and kubectl, deploys a proxy pod, port-forwards a local port to the pod's
 * ssh port, starts the container with an extra ssh port, and then uses etrans to reverse-map the
 * forwarded port into the container. Most steps store their result (pod name, local ssh port,
 * processes, container id) on the shared EdasContainerContext for later steps to read, so the
 * steps must run in the entry methods' order. Failures are written to the process handler's output
 * and become a null or false return, and the context's exit flag is checked between steps to stop
 * early.
 */
package com.tordenix.intellij.runner.edas.container;

import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.container.EdasContainerModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasContainerContext;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasLocalEnvUtils;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.KubeCtlManager;
import com.aliyuncs.utils.StringUtils;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.spotify.docker.client.DockerClient;
import com.spotify.docker.client.LogStream;
import com.spotify.docker.client.messages.ContainerConfig;
import com.spotify.docker.client.messages.ContainerCreation;
import com.spotify.docker.client.messages.HostConfig;
import com.spotify.docker.client.messages.PortBinding;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdasContainerHelper {

    /**
     * Accepts dot-separated labels of lowercase letters, digits and hyphens, each starting and
     * ending with a letter or digit, which is the shape Kubernetes requires for object names;
     * length is not checked.
     */
    private static Pattern DEPLOY_NAME_PATTERN = Pattern.compile("[a-z0-9]([-a-z0-9]*[a-z0-9])?(\\.[a-z0-9]([-a-z0-9]*[a-z0-9])?)*");

    public static String generateProxyDeployName() {
        // Drawn once so the host-name and IP attempts share the same suffix.
        String randomStr = "-" + EdasServiceConnectUtils.randomString(6);
        try{
            String deployName = "etrans-" + EdasServiceConnectUtils.getHostName().toLowerCase() + randomStr;
            if(isValidK8sName(deployName)) {
                return deployName;
            }
            deployName = "etrans-" + EdasServiceConnectUtils.getIpAddr() + randomStr;
            if(isValidK8sName(deployName)) {
                return deployName;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "etrans-unknown-" + EdasServiceConnectUtils.randomString(6);
    }

    /**
     * Uses the same host-name-then-IP scheme, but the suffix is the lowercased app name instead of
     * random text, so one host and app always give the same id. Returns "etrans-unknown" when
     * neither form matches the pattern or anything throws, including a null app.
     */
    public static String generateRunId(String app) {
        String runId = "";
        try{
            runId = "etrans-" + EdasServiceConnectUtils.getHostName().toLowerCase() + "-" + app.toLowerCase();
            if(isValidK8sName(runId)) {
                return runId;
            }
            runId = "etrans-" + EdasServiceConnectUtils.getIpAddr() + "-" + app.toLowerCase();
            if(isValidK8sName(runId)) {
                return runId;
            }
            return "etrans-unknown";

        } catch (Throwable t) {
            t.printStackTrace();
            return "etrans-unknown";
        }
    }

    /**
     * matches() requires the whole name to fit the pattern, so a name that is valid only in part
     * is rejected.
     */
    private static boolean isValidK8sName(String deployName) {
        Matcher matcher = DEPLOY_NAME_PATTERN.matcher(deployName);
        return matcher.matches();
    }

    /**
     * Returns the proxy container id only when every step succeeds, and null otherwise. Download
     * failures are only reported and do not stop the run. Etrans is downloaded on every call,
     * while kubectl is downloaded only when KubeCtlManager reports it missing.
     */
    public static String startProxyContainerUnderKubernetesMode(EdasContainerContext containerContext) {

        EdasServiceConnectLogger logger = containerContext.getLogger();
        ProcessHandler processHandler = containerContext.getProcessHandler();
        try {
            EdasLocalEnvUtils.downloadEtrans(logger, containerContext.getContainerConfiguration().getProject());
        } catch (Throwable t) {
            processHandler.notifyTextAvailable("Failed to download etrans: " + t.getMessage(), ProcessOutputTypes.STDOUT);
        }
        if(containerContext.isExit()) {
            return null;
        }

        if(!KubeCtlManager.isDownloaded()) {
            try {
                EdasLocalEnvUtils.downloadKubectl(logger, containerContext.getContainerConfiguration().getProject());
            } catch (Throwable t) {
                processHandler.notifyTextAvailable("Failed to download kubectl: " + t.getMessage(), ProcessOutputTypes.STDOUT);
            }
        }

        // apply deployment
        String podName = applyNewProxyDeployment(containerContext);
        // A null pod name means the deployment gave no pod, and port-forwarding needs the pod name
        // that the call has stored on the context.
        if(podName == null) {
            return null;
        }
        if(containerContext.isExit()) {
            return null;
        }

        // port-forward
        boolean success = portForward(containerContext);
        if(!success) {
            return null;
        }
        if(containerContext.isExit()) {
            return null;
        }

        // ssh proxyuser@127.0.0.1:${local_port}:x
        final int reversePort = 2022;
        // Host port that will be bound to the container's port 22, so etrans on the host can reach
        // the container's ssh; -1 means no free port was found.
        int exposeSshPort = PortManager.getAvailablePortForTcp(5000, 6000);
        if(exposeSshPort == -1) {
            processHandler.notifyTextAvailable("Failed to get port for expose proxy ssh port",
                    ProcessOutputTypes.STDOUT);
            return null;
        }

        // start proxy container under k8s param
        String containerId = startProxyContainer(containerContext, true, exposeSshPort, reversePort);
        if(containerId == null) {
            return null;
        }
        if(containerContext.isExit()) {
            return null;
        }

        // start remote forward using etrans
        success = reverseMapping(containerContext, processHandler, exposeSshPort, reversePort);
        if(!success) {
            return null;
        }
        if(containerContext.isExit()) {
            return null;
        }

        // wait for proxy container startup
        success = waitForProxyStartup(containerContext);
        if(!success) {
            return null;
        }
        return containerId;
    }

    private static boolean reverseMapping(EdasContainerContext containerContext, ProcessHandler processHandler, int exposeSshPort, int reversePort) {
        final int max = 5;
        for(int i = 0; i < max; i++) {
            processHandler.notifyTextAvailable(String.format("Start to reverse map proxy container port into proxy container, the %d time\n", i + 1),
                    ProcessOutputTypes.STDOUT);
            String proxyContainerSsh = "ssh:proxyuser@127.0.0.1:" + exposeSshPort + ":x";
            String forward = reversePort + ":127.0.0.1:" + containerContext.getLocalSshPort();
            try {
                Process reverseMapProcess = EtransManager.remoteForward(proxyContainerSsh, forward);
                // Stored before the check, so the context always holds the latest attempt's
                // process.
                containerContext.setReverseMapProcess(reverseMapProcess);

                String projectName = containerContext.getContainerConfiguration().getProject().getName();
                String configName = containerContext.getContainerConfiguration().getName();
                boolean success = checkReverseIfWorking(reverseMapProcess, projectName, configName);
                if(success) {
                    return true;
                } else {
                    if(reverseMapProcess.isAlive()) {
                        reverseMapProcess.destroyForcibly();
                    }
                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                processHandler.notifyTextAvailable("Failed to reverse map port into proxy container: "
                        + e.getMessage(), ProcessOutputTypes.STDOUT);
            }
            if(containerContext.isExit()) {
                return false;
            }
        }
        return false;
    }

    /**
     * Blocks reading the process's stderr, copying every line into a per-project,
     * per-configuration "-reverse.log" file. Returns true at the first line containing "Remote
     * forwarding on". Returns false if the stream ends first, which happens when the process
     * exits, or if reading fails.
     */
    private static boolean checkReverseIfWorking(Process process, String projectName, String configName) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

        String logPath = EdasRegistryConstants.EDAS_LOGS_ETRANS + File.separator + projectName
                + File.separator + configName + "-reverse.log";
        // Removing the old file makes each attempt's log hold only that attempt's output.
        if(new File(logPath).exists()) {
            new File(logPath).delete();
        }
        EdasServiceConnectLogger logger = null;
        try {
            logger = new EdasServiceConnectLogger(logPath);
            String line;
            while ((line = reader.readLine()) != null) {
                logger.info(line);
                if(line.contains("Remote forwarding on")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            if(logger != null) {
                logger.close();
            }
        }

    }

    /**
     * Passes zero for both ports, which startProxyContainer reads only in Kubernetes mode.
     */
    public static String startProxyContainerUnderNormalMode(EdasContainerContext containerContext)
            throws Exception {
        // start proxy container
        String proxyContainerId = startProxyContainer(containerContext, false, 0, 0);
        if(containerContext.isExit()) {
            return null;
        }
        // wait for proxy container startup
        boolean success = waitForProxyStartup(containerContext);
        if(!success) {
            return null;
        }
        return proxyContainerId;
    }

    /**
     * Follows the container's logs and fills five values on the registry context: gateway IP,
     * remote HSF, Dubbo and HTTP ports, and the etrans server port. Each value is set only while
     * it is still null, so the first matching line wins and values set before the call are kept.
     * Returns true once all five are known. Otherwise it returns false when the stream ends, the
     * exit flag is seen or an exception occurs, and on that path it prints the collected output.
     */
    private static boolean waitForProxyStartup(EdasContainerContext containerContext) {
        String proxyContainerId = containerContext.getProxyContainerId();
        DockerClient dockerClient = containerContext.getDockerClient();
        EdasRegistryContext registryContext = containerContext.getRegistryContext();
        int localSpringCloudPort = containerContext.getLocalSpringCloudPort();
        int localDubboPort = containerContext.getLocalDubboPort();
        int localHsfPort = containerContext.getLocalHsfPort();
        ProcessHandler processHandler = containerContext.getProcessHandler();

        try {
            LogStream stream = dockerClient.logs(proxyContainerId,
                    DockerClient.LogsParam.stdout(),
                    DockerClient.LogsParam.stderr(),
                    DockerClient.LogsParam.follow());

            // The attaching thread writes into these pipes; only the stdout pipe is read and
            // parsed below.
            final PipedInputStream in = new PipedInputStream();
            final PipedOutputStream out = new PipedOutputStream(in);

            final PipedInputStream errorIn = new PipedInputStream();
            final PipedOutputStream errorOut = new PipedOutputStream(errorIn);

            // attach blocks until the log stream ends. Its finally block then closes the reading
            // ends of both pipes and the context's Docker client, which ends the read loop below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stream.attach(out, errorOut);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        EdasServiceConnectUtils.close(in);
                        EdasServiceConnectUtils.close(errorIn);
                        dockerClient.close();
                    }
                }
            }).start();

            final Pattern remoteForwardHsfPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:"
                    + localHsfPort + " <- 0.0.0.0:(\\d+) \\]");
            final Pattern remoteForwardDubboPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:"
                    + localDubboPort + " <- 0.0.0.0:(\\d+) \\]");
            final Pattern remoteForwardHttpPattern = Pattern.compile("Remote forwarding on: \\[ 127.0.0.1:"
                    + localSpringCloudPort + " <- 0.0.0.0:(\\d+) \\]");
            // The gateway IP is taken as whatever non-whitespace token sits between the brackets.
            final Pattern remoteServerIpPattern = Pattern.compile("Remote server IP: \\[ ([^\\s]+) \\]");
            final Pattern etransServerPortPattern = Pattern.compile("Local server port:\\s*([0-9]+)\\s*");

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder output = new StringBuilder();

            // The exit flag is checked only after readLine returns, so an exit is noticed when the
            // next line arrives or the stream ends.
            while ((line = reader.readLine()) != null && !containerContext.isExit()) {
                output.append(line).append("\n");

                // parse gateway ip, hsf port, dubbo port, http port, etrans server port
                if(registryContext.getRemoteGatewayIp() == null) {
                    // A line that does not match yields null, which leaves the field unset so
                    // later lines are still tried.
                    registryContext.setRemoteGatewayIp(patternMatchGroup(line, remoteServerIpPattern, 1));
                }

                if(registryContext.getRemoteHsfPort() == null) {
                    registryContext.setRemoteHsfPort(patternMatchGroup(line, remoteForwardHsfPattern, 1));
                }

                if(registryContext.getRemoteDubboPort() == null) {
                    registryContext.setRemoteDubboPort(patternMatchGroup(line, remoteForwardDubboPattern, 1));
                }

                if(registryContext.getRemoteHttpPort() == null) {
                    registryContext.setRemoteHttpPort(patternMatchGroup(line, remoteForwardHttpPattern, 1));
                }

                if(registryContext.getEtransPort() == null) {
                    registryContext.setEtransPort(patternMatchGroup(line, etransServerPortPattern, 1));
                }

                if(registryContext.getRemoteGatewayIp() != null && registryContext.getRemoteHsfPort() != null
                        && registryContext.getRemoteDubboPort() != null && registryContext.getRemoteHttpPort() != null
                        && registryContext.getEtransPort() != null) {
                    processHandler.notifyTextAvailable("Proxy container start successfully.\n", ProcessOutputTypes.STDOUT);
                    return true;
                }
            }

            // Prints every line read, giving the user the container's own account of the failure.
            processHandler.notifyTextAvailable("Proxy container start failed, output from proxy container:\n", ProcessOutputTypes.STDOUT);
            processHandler.notifyTextAvailable(output.toString(), ProcessOutputTypes.STDOUT);
            return false;

        } catch (Exception e) {
            processHandler.notifyTextAvailable("Exception occur in proxy container startup: " +
                    e.getMessage() + "\n", ProcessOutputTypes.STDOUT);
            return false;
        }

    }

    /**
     * Uses the first proxy in the profile; an empty proxy list throws here and is not caught. The
     * local ssh port is taken from the 6001–7001 range, apart from the 5000–6000 range used for
     * the container's ssh port. Success is decided by EtransManager's check on the started
     * process.
     */
    private static boolean portForward(EdasContainerContext containerContext) {
        ProcessHandler processHandler = containerContext.getProcessHandler();
        EdasProxyProfile proxyProfile = containerContext.getRegistryContext().getProxyProfile();
        EdasProxyModel proxyModel = proxyProfile.getProxyList().get(0);
        String k8sNamespace = proxyModel.getK8sNamespace();
        String configFile = proxyModel.getConfigFile();
        String kubeCtl = KubeCtlManager.getTargetKubectl();
        int localSshPort = PortManager.getAvailablePortForTcp(6001, 7001);
        if(localSshPort == -1) {
            processHandler.notifyTextAvailable("Failed to find local port for port-forward\n", ProcessOutputTypes.STDOUT);
            return false;
        }
        // Stored before forwarding starts, because reverseMapping builds its forward target from
        // this port.
        containerContext.setLocalSshPort(localSshPort);
        String podName = containerContext.getProxyPodName();

        // port-forward
        Process process;
        try {
            process = EtransManager.portForward(kubeCtl, configFile, podName, localSshPort, 22, k8sNamespace);
        } catch (IOException e) {
            processHandler.notifyTextAvailable("Failed to start etrans for port-forward: " + e.getMessage() + "\n", ProcessOutputTypes.STDOUT);
            return false;
        }
        // Stored before the success check, so the context holds the process whether or not
        // forwarding works.
        containerContext.setPortForwardProcess(process);
        return EtransManager.checkPortForwardIfSuccess(process, localSshPort, processHandler, null);
    }

    /**
     * Deploys with the first proxy's kubeconfig file and namespace, the connect model's region, a
     * randomized deployment name and a run id built from the app name. The deployment name is
     * stored even when no pod name comes back, and the caller treats a null pod name as failure.
     */
    private static String applyNewProxyDeployment(EdasContainerContext containerContext) {
        ProcessHandler processHandler = containerContext.getProcessHandler();
        EdasProxyProfile proxyProfile = containerContext.getRegistryContext().getProxyProfile();
        EdasProxyModel proxyModel = proxyProfile.getProxyList().get(0);
        String configFile = proxyModel.getConfigFile();
        String k8sNamespace = proxyModel.getK8sNamespace();
        String regionId = containerContext.getConnectModel().getRegion().getRegionId();
        String deployName = generateProxyDeployName();
        String runId = generateRunId(containerContext.getConnectModel().getApp().getAppName());
        String kubeCtl = KubeCtlManager.getTargetKubectl();

        processHandler.notifyTextAvailable("Start to deploy proxy deployment: " + deployName + "\n",
                ProcessOutputTypes.STDOUT);
        String podName = EtransManager.deployNewDeployment(kubeCtl, configFile, deployName, runId,
                k8sNamespace, regionId, processHandler, null);
        containerContext.setProxyDeploymentName(deployName);
        containerContext.setProxyPodName(podName);
        return podName;
    }

    /**
     * Creates and starts the proxy container. In k8sMode it also binds exposeSshPort to port 22
     * and connects through reversePort. Returns the container id, or null if creation or start
     * fails.
     */
    private static String startProxyContainer(EdasContainerContext containerContext, boolean k8sMode,
                                              int exposeSshPort, int reversePort) {
        EdasRegistryContext registryContext = containerContext.getRegistryContext();
        EdasContainerRunConfiguration configuration = containerContext.getContainerConfiguration();
        int debugPort = containerContext.getDebugPort();
        int localSpringCloudPort = containerContext.getLocalSpringCloudPort();
        int localDubboPort = containerContext.getLocalDubboPort();
        int localHsfPort = containerContext.getLocalHsfPort();
        String proxyImage = containerContext.getProxyImage();
        ProcessHandler processHandler = containerContext.getProcessHandler();
        DockerClient dockerClient = containerContext.getDockerClient();

        EdasContainerModel containerModel = (EdasContainerModel)configuration.getDeployModel();

        // A set, so repeated bindings such as a user entry equal to "debugPort:debugPort" collapse
        // to one.
        Set<String> exposedPorts = new HashSet<>();
        exposedPorts.add(debugPort + ":" + debugPort);
        exposedPorts.add(localSpringCloudPort + ":" + localSpringCloudPort);
        if(k8sMode) {
            exposedPorts.add(exposeSshPort + ":22");
        }

        // User bindings are whitespace-separated, in the formats shown below.
        if(!StringUtils.isEmpty(containerModel.getBindPorts())) {
            exposedPorts.addAll(Arrays.asList(containerModel.getBindPorts().trim().split("\\s+")));
        }

        // 5120:5120
        // 127.0.0.1:9240:9240/tcp
        // 127.0.0.1:9241:9241
        // 127.0.0.1:9241:9241/udp
        String[] ports = new String[exposedPorts.size()];
        int portsIndex = 0;
        Map<String, List<PortBinding>> portBindings = new HashMap<>();
        for(String binding : exposedPorts) {
            String[] arr = binding.split(":");
            if(arr.length == 2) {
                List<PortBinding> hostPorts = new ArrayList<>();
                String hostPort = arr[0];
                String containerPort = arr[1];
                hostPorts.add(PortBinding.of("0.0.0.0", hostPort));
                portBindings.put(containerPort, hostPorts);
                ports[portsIndex++] = containerPort;
            } else if(arr.length == 3) {
                List<PortBinding> hostPorts = new ArrayList<>();
                String ip = arr[0];
                String hostPort = arr[1];
                String containerPort = arr[2];
                hostPorts.add(PortBinding.of(ip, hostPort));
                portBindings.put(containerPort, hostPorts);
                ports[portsIndex++] = containerPort;
            }
        }

        // In Kubernetes mode the container connects over ssh to its own reversePort, which
        // reverseMapping later links to the pod's ssh.
        String connectStr;
        if(k8sMode) {
            connectStr = "ssh:proxyuser@127.0.0.1:" + reversePort + ":x";
        } else {
            connectStr = registryContext.getProxyProfile().getPlainConnectStr();
        }

        HostConfig hostConfig = HostConfig.builder()
                .privileged(true)
                .portBindings(portBindings).build();

        // These environment values configure the container's start script; ENABLE_CLOUD_DNS is
        // true unless the connect model and its advance model both exist and disable cloud DNS.
        List<String> envs = new ArrayList<>();
        envs.add("CONNECT_PROXY=" + connectStr);
        envs.add("DUBBO_PORT=" + localDubboPort);
        envs.add("HSF_PORT=" + localHsfPort);
        envs.add("SPRING_CLOUD_PORT=" + localSpringCloudPort);
        if(k8sMode) {
            envs.add("KUBERNETES_MODE=true");
            envs.add("KUBERNETES_SSH_PORT=" + reversePort);
        }
        if(containerContext.getConnectModel() != null && containerContext.getConnectModel().getAdvanceModel() != null
                && containerContext.getConnectModel().getAdvanceModel().isDisableCloudDns()) {
            envs.add("ENABLE_CLOUD_DNS=false");
        } else {
            envs.add("ENABLE_CLOUD_DNS=true");
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("sh");
        cmd.add("/usr/src/app/start_etrans.sh");
        ContainerConfig containerConfig = ContainerConfig.builder()
                .image(proxyImage)
                .hostConfig(hostConfig)
                .env(envs)
                .cmd(cmd)
                .exposedPorts(ports)
                .build();

        ContainerCreation containerCreation;
        try {
            containerCreation = dockerClient.createContainer(containerConfig);
            String containerId = containerCreation.id();
            // Stored before starting, so the context keeps the id of a created container even if
            // startContainer throws and this method returns null.
            containerContext.setProxyContainerId(containerId);
            processHandler.notifyTextAvailable("Proxy container created: " + containerId + "\n", ProcessOutputTypes.STDOUT);
            dockerClient.startContainer(containerId);
            return containerId;
        } catch (Exception e) {
            processHandler.notifyTextAvailable("Failed to start proxy container: " + e.getMessage()
                    + "\n", ProcessOutputTypes.STDOUT);
            return null;
        }
    }

    /**
     * Uses find(), so the pattern may occur anywhere in the line. Returns null when nothing
     * matches.
     */
    private static String patternMatchGroup(String target, Pattern pattern, int group) {
        Matcher matcher = pattern.matcher(target);
        if(matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }
}

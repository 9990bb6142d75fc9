/*
 * Runs a run configuration that starts a local Docker proxy container and then an application
 * container that shares the proxy's network, streaming progress and logs to an IntelliJ console.
 * execute does the blocking checks on the calling thread: the connection preference, the local
 * address lookup, the Docker daemon, image availability with an optional pull dialog, and port
 * selection. It then returns a console result while a background task validates, builds an
 * EdasContainerContext, pulls images, prepares identity, reports, and starts the proxy and user
 * containers. The task and notifyExit share the containerContext and taskIndicator fields.
 * notifyExit cancels the task, sets the context's exit flag and starts a thread that repeatedly
 * removes containers and Kubernetes resources.
 */
package com.tordenix.intellij.runner.edas.container;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.edas.EdasFlowControlType;
import com.tordenix.intellij.model.edas.EdasServiceConnectAdvanceModel;
import com.tordenix.intellij.model.edas.Pair;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.container.EdasApplicationType;
import com.tordenix.intellij.model.edas.container.EdasArtifactBuildType;
import com.tordenix.intellij.model.edas.container.EdasContainerModel;
import com.tordenix.intellij.model.edas.registry.cloud.EdasContainerContext;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.tordenix.intellij.runner.edas.EdasMessageDialog;
import com.tordenix.intellij.runner.edas.registry.PatchUtils;
import com.tordenix.intellij.service.edas.TestEnvService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.service.edas.registry.cloud.ArmsAgentManager;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.tordenix.intellij.service.edas.registry.cloud.KubeCtlManager;
import com.tordenix.intellij.service.edas.registry.cloud.SpasKeyManager;
import com.aliyuncs.utils.StringUtils;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.spotify.docker.client.DefaultDockerClient;
import com.spotify.docker.client.DockerClient;
import com.spotify.docker.client.LogStream;
import com.spotify.docker.client.ProgressHandler;
import com.spotify.docker.client.exceptions.DockerException;
import com.spotify.docker.client.messages.ContainerConfig;
import com.spotify.docker.client.messages.ContainerCreation;
import com.spotify.docker.client.messages.HostConfig;
import com.spotify.docker.client.messages.ProgressMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves one launch. execute fills containerContext and taskIndicator, and notifyExit
 * reads them to stop the task and tear down what it created.
 */
public class EdasContainerState implements RunProfileState {

    private final Project project;
    private final EdasContainerRunConfiguration configuration;

    /**
     * Stays null until the background task builds it, so a notifyExit that arrives earlier only
     * cancels the indicator. It is volatile because the task thread writes it and the exit path
     * and cleanup threads read it.
     */
    private volatile EdasContainerContext containerContext;
    private volatile ConsoleViewImpl consoleView;

    /**
     * The HSF and Dubbo ports are fixed. They are copied into the context and also written
     * directly into the user container's environment.
     */
    private static final int LOCAL_HSF_PORT = 12200;
    private static final int LOCAL_DUBBO_PORT = 20880;
    /**
     * These are static, so every instance shares them. preConfigure overwrites both on each launch
     * before the background task copies them into the context and the environment variables.
     */
    private static volatile int LOCAL_SPRING_CLOUD_PORT = 8080;
    private static volatile int DEBUG_PORT = 5005;

    /**
     * Created in execute before the task is submitted. notifyExit cancels it, and
     * pullImageIfNotExists polls it, which relies on it being non-null by the time the task runs.
     */
    private volatile ProgressIndicator taskIndicator = null;

    /**
     * Only stores its arguments. All Docker, port and console work happens in execute.
     */
    public EdasContainerState(Project project, EdasContainerRunConfiguration configuration) throws ExecutionException {
        this.project = project;
        this.configuration = configuration;
    }

    /**
     * The steps that can abort the launch throw ExecutionException here, before a console is
     * returned. Everything after the task is submitted reports only to the console.
     */
    @Override
    public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        // The console is attached before any text is written, so messages from
        // preCheck-independent steps and the background task all reach it.
        EdasContainerProcessHandler processHandler = new EdasContainerProcessHandler(project, this);
        consoleView = new ConsoleViewImpl(project, false);
        consoleView.attachToProcess(processHandler);

        // The right side of the pair is the persisted connection model. A null pair, a null model
        // or a disabled feature all fall through to the exception at the end of the method.
        Pair<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> pair = PatchUtils.getPersistModel(
            this.configuration, project);

        // 校验当前配置是否开启了端云互联
        if (pair != null && pair.getRight() != null && pair.getRight().featureEnable()) {
            EdasPreferenceModel.EdasServiceConnectModel connectModel = pair.getRight();

            // Fails fast on a slow hostname lookup or an unreachable daemon, so no dialog or port
            // search runs against a broken environment.
            preCheck();

            String proxyImage = "registry.cn-hangzhou.aliyuncs.com/edas-tools/etrans-base-container";
            // Assumes the deploy model is an EdasContainerModel. The image chosen here is the one
            // that both the pull dialog and the later pull use.
            String userContainerImage = getUserContainerImage((EdasContainerModel)configuration.getDeployModel());

            // 镜像不存在时询问是否自动拉取
            boolean autoRun = autoPullImageAndRun(proxyImage, userContainerImage, consoleView);
            // False means the user dismissed the pull dialog with a non-OK exit code. True also
            // covers the case where both images already exist.
            if (!autoRun) {
                throw new ExecutionException("Run Configuration cancelled");
            }

            // 前置配置
            preConfigure(connectModel);

            // A fresh indicator for each launch, handed to the asynchronous runner so that
            // notifyExit can cancel this particular run.
            taskIndicator = new ProgressIndicatorBase();
            // The task is cancellable (third argument true). Its run method is the only place
            // where containers are created.
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(project, "Alibaba Microservice Container", true) {
                @Override
                public void run(@NotNull ProgressIndicator progressIndicator) {
                    // Any exception in the steps below is printed to the console and swallowed,
                    // because execute has already returned its result.
                    try {

                        // 1、校验
                        if (!validate(processHandler, connectModel, (EdasContainerModel)configuration.getDeployModel())) {
                            // validate has already written the reason to the console, so the task
                            // simply stops with no containers created.
                            return;
                        }

                        // 2、构建context
                        String projectName = configuration.getProject().getName();
                        // The logger is keyed by project and configuration name. It goes into the
                        // context and is later passed to proxy setup.
                        String configName = configuration.getName();
                        EdasServiceConnectLogger logger = EdasComponentUtils.getLogger(projectName, configName);
                        EdasRegistryContext registryContext = new EdasRegistryContext();
                        // The builder takes the current values of the static ports and a new
                        // Docker client. The processHandler and configuration stored here let the
                        // helpers and cleanup code reach the console and settings.
                        containerContext = EdasContainerContext.builder()
                            .processHandler(processHandler)
                            .connectModel(connectModel)
                            .registryContext(registryContext)
                            .proxyImage(proxyImage)
                            .localSpringCloudPort(LOCAL_SPRING_CLOUD_PORT)
                            .localDubboPort(LOCAL_DUBBO_PORT)
                            .localHsfPort(LOCAL_HSF_PORT)
                            .debugPort(DEBUG_PORT)
                            .dockerClient(getDockerClient())
                            .containerConfiguration(configuration)
                            .logger(logger)
                            .build();

                        // 3、拉取所需镜像
                        pullImageIfNotExists(proxyImage, userContainerImage, processHandler);

                        // Checked between steps so that once notifyExit has set the exit flag or
                        // cancelled the indicator, no new remote or container work is started.
                        if (containerContext.isExit() || progressIndicator.isCanceled()) {return;}

                        // 4、初始化微服务身份
                        initMicroserviceIdentity(containerContext, registryContext, connectModel);

                        if (containerContext.isExit() || progressIndicator.isCanceled()) {return;}

                        // 5、上报
                        EdasComponentUtils.report(true, connectModel, registryContext);

                        // 6、启动代理容器
                        boolean success = startProxyContainer(processHandler, connectModel, registryContext, logger);

                        // False means no proxy container id was recorded. The user container
                        // cannot start, because it joins the proxy's network.
                        if (!success) {
                            processHandler.notifyTextAvailable("Failed to start proxy container." + "\n",
                                ProcessOutputTypes.STDOUT);
                            return;
                        }
                        // This check comes after the proxy start, so a stop requested during proxy
                        // start-up never leads to a user container being created.
                        if (containerContext.isExit() || progressIndicator.isCanceled()) {return;}

                        // 7、启动用户容器
                        startUserContainer(processHandler, connectModel, registryContext, userContainerImage);

                    } catch (Exception e) {
                        // Only the message is shown in the console; the full stack trace goes to
                        // standard error.
                        processHandler.notifyTextAvailable("Exception occur: " + e.getMessage() + "\n",
                            ProcessOutputTypes.STDOUT);
                        e.printStackTrace();
                    }
                }
            }, taskIndicator);

            // Returned at once while the task keeps running. The console fills in as the task
            // reports progress.
            return new DefaultExecutionResult(consoleView, processHandler);
        }
        // Reached only when the connection preference is missing or its feature flag is off.
        throw new ExecutionException("端云互联未配置(Preferences -> Alibaba Cloud Toolkit -> Microservice)");
    }

    /**
     * Safe to call before the task has built a context: cancelling the indicator is then the only
     * effect. Once a context exists, it clears the temporary environment, raises the exit flag and
     * starts the cleanup thread.
     */
    public void notifyExit() {
        if (taskIndicator != null) {
            taskIndicator.cancel();
        }

        // While the context is null, no containers or Kubernetes resources exist yet, so there is
        // nothing to clean up.
        if (containerContext != null) {
            // 清除临时环境
            EdasComponentUtils.cleanDpathEnv(containerContext.getRegistryContext());
            // The exit flag makes the task's between-step checks return and makes the log loop in
            // startUserContainer break at its next line.
            containerContext.setExit(true);
            // Runs 30 cleanup passes one second apart, so containers or deployments that a
            // still-running step creates after exit are removed within roughly 30 seconds. Each
            // pass nulls ids it has handled, which turns later passes into no-ops for those
            // resources.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 清理容器上下文
                    for (int i = 0; i < 30; i++) {
                        try {
                            cleanContainer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Kubernetes mode is set only by startProxyContainer, so process and
                            // deployment cleanup runs only for runs that started a proxy that way.
                            if (containerContext.isK8sMode()) {
                                cleanK8sContext();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The one-second pause spaces out the 30 passes. An interrupt just
                            // prints the exception and moves on to the next pass.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Stops the reverse-mapping and port-forward processes and deletes the proxy deployment. It
     * nulls each reference afterwards so that repeated passes neither kill nor delete twice.
     */
    private void cleanK8sContext() {
        ProcessHandler processHandler = containerContext.getProcessHandler();

        // destroy the process reverse mapping
        Process reverseMapProcess = containerContext.getReverseMapProcess();
        // Processes that have already exited are skipped. destroyForcibly is wrapped because a
        // failure here must not stop the deployment from being deleted.
        if (reverseMapProcess != null && reverseMapProcess.isAlive()) {
            try {
                reverseMapProcess.destroyForcibly();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The reference is cleared even if destroyForcibly threw, so later passes do not retry
            // it.
            containerContext.setReverseMapProcess(null);
        }

        Process portForwardProcess = containerContext.getPortForwardProcess();
        if (portForwardProcess != null && portForwardProcess.isAlive()) {
            try {
                containerContext.getPortForwardProcess().destroyForcibly();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            containerContext.setPortForwardProcess(null);
        }

        // clean k8s proxy deployment
        if (containerContext.getProxyDeploymentName() != null) {
            // The kubeconfig and namespace were stored in startProxyContainer before the helper
            // ran, which is why they are available here.
            String kubeConfig = containerContext.getKubeConfig();
            String targetDeploy = containerContext.getProxyDeploymentName();
            String targetNamespace = containerContext.getK8sNamespace();
            String kubeCtl = KubeCtlManager.getTargetKubectl();
            try {
                EtransManager.deleteDeployment(kubeCtl, kubeConfig, targetDeploy, targetNamespace);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            processHandler.notifyTextAvailable(
                "Proxy deployment in kubernetes cluster cleared: " + containerContext.getProxyDeploymentName() + "\n",
                ProcessOutputTypes.STDOUT);
            // Cleared after a deletion attempt, whether or not it succeeded, so the console
            // message appears only once.
            containerContext.setProxyDeploymentName(null);
        }
    }

    /**
     * clean local container
     */
    private void cleanContainer() {
        // Uses its own Docker client and closes it in finally, so every one of the 30 passes opens
        // and releases a fresh connection.
        DockerClient client = null;
        try {
            client = getDockerClient();
            if (containerContext.getUserContaienrId() != null) {
                try {
                    // The user container gets a 2-second stop timeout and is handled first. The
                    // proxy, whose network it shares, is stopped with a 0-second timeout
                    // afterwards.
                    client.stopContainer(containerContext.getUserContaienrId(), 2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    client.removeContainer(containerContext.getUserContaienrId());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The id is cleared even when stop or remove threw, so a container that failed to
                // be removed is not attempted again in later passes.
                containerContext.setUserContaienrId(null);
            }
            // The proxy container id is set by the helper during startProxyContainer. If it is
            // null, no local proxy container was recorded.
            if (containerContext.getProxyContainerId() != null) {
                try {
                    client.stopContainer(containerContext.getProxyContainerId(), 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    client.removeContainer(containerContext.getProxyContainerId());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                containerContext.setProxyContainerId(null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    private DockerClient getDockerClient() throws Exception {
        DefaultDockerClient.Builder builder = DefaultDockerClient.fromEnv();
        URI uri = builder.uri();

        // 当前只支持本地模式
        if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
            // Only local daemons are accepted, because bind mounts and container network sharing
            // assume the daemon runs on this machine.
            if (!isLocalHost(uri.getHost())) {
                throw new Exception("Docker need to run locally, current docker env: " + uri.toString());
            }
        }
        return builder.build();
    }

    private boolean isLocalHost(String host) {
        if (host == null) {
            return false;
        }
        // A plain prefix test, so any address in 127.x.x.x counts as local.
        return host.startsWith("127.") || "localhost".equalsIgnoreCase(host);
    }

    /**
     * Called from execute before any dialog. Every failure here becomes an ExecutionException that
     * aborts the launch.
     */
    private void preCheck() throws ExecutionException {
        // 1、本地地址获取
        try {
            long start = System.currentTimeMillis();
            InetAddress.getLocalHost();
            long end = System.currentTimeMillis();
            // A lookup that succeeds but takes more than 1000 ms still fails the launch. For
            // example, a 1500 ms resolution throws.
            if (end - start > 1000L) {
                throw new ExecutionException("获取本地地址过慢，请使用一键诊断进行排查");
            }
        } catch (UnknownHostException e) {
            throw new ExecutionException("Get localhost failed: " + e.getMessage());
        }

        // 2、Docker
        DockerClient client = null;
        try {
            client = getDockerClient();
            // The daemon's ping reply must be exactly "OK". Any other reply is turned into the
            // generic daemon error below.
            if (!"OK".equals(client.ping())) {
                throw new Exception("Docker daemon ping failed.");
            }
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the remote-host rejection from getDockerClient, is reported
            // with the same daemon message.
            throw new ExecutionException("Local docker daemon is not OK, please check docker environment is configured.");
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Sets the static HTTP and debug ports for this launch. Either search can fail with an
     * ExecutionException that aborts execute.
     */
    private void preConfigure(EdasPreferenceModel.EdasServiceConnectModel connectModel) throws ExecutionException {
        // 1、端口号的计算
        // 8080
        if (StringUtils.isEmpty(connectModel.getServerPort())) {
            // PortManager returns -1 when no free TCP port exists in the 8080–9080 search range.
            int port = PortManager.getAvailablePortForTcp(8080, 9080);
            if (port == -1) {
                throw new ExecutionException("No available port found for http service: [8080, 9080]");
            }
            LOCAL_SPRING_CLOUD_PORT = port;
        } else {
            // An explicitly configured server port is used without checking whether it is free. A
            // non-numeric value throws NumberFormatException out of execute.
            LOCAL_SPRING_CLOUD_PORT = Integer.parseInt(connectModel.getServerPort().trim());
        }

        // 5005
        int port = PortManager.getAvailablePortForTcp(5005, 6005);
        if (port == -1) {
            throw new ExecutionException("No available port found for debug port: [5005, 6005]");
        }
        DEBUG_PORT = port;
    }

    /**
     * Picks the user container image. IMAGE uses the user's own image, JAR uses the light
     * container image, and any other application type falls through to the last image.
     */
    private String getUserContainerImage(EdasContainerModel containerModel) {
        // Checked with == against enum constants. A null application type therefore falls through
        // to the default image.
        if (containerModel.getApplicationType() == EdasApplicationType.IMAGE) {
            return containerModel.getImageIdOrName();
        } else if (containerModel.getApplicationType() == EdasApplicationType.JAR) {
            return "registry.cn-hangzhou.aliyuncs.com/edas-tools/edas-light-container";
        }
        // The image for all application types other than IMAGE and JAR.
        return "registry.cn-hangzhou.aliyuncs.com/edas-tools/edas-light-alitomcat";
    }

    /**
     * 判断指定镜像是否存在
     *
     * @param client docker client
     * @param image image name
     * @return true for exists
     */
    private boolean imageExists(DockerClient client, String image) {
        // inspectImage throws when the image is missing, but also on any daemon error. Both cases
        // are reported as "not present".
        try {
            client.inspectImage(image);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For EDAS or SAE, sets the secure token and, with flow control enabled on EDAS, decides and
     * prepares the flow-control mode. For anything else, it only resolves the MSE registry host
     * that startUserContainer later exports.
     */
    private void initMicroserviceIdentity(EdasContainerContext containerContext, EdasRegistryContext registryContext,
                                          EdasPreferenceModel.EdasServiceConnectModel connectModel) throws Exception {
        // 使用应用托管场景需要准备应用实例身份
        if (connectModel.isEdasOrSaeProduct()) {
            // Fills credentials into registryContext. startUserContainer later reads them back as
            // ACCESS_KEY, SECRET_KEY and TENANT_ID.
            SpasKeyManager.setSecureToken(connectModel, registryContext);
            // 如果启用了流控，还需要准备流控相关内容
            if (connectModel.isEdasProduct() && connectModel.isEnableFlowControl()) {
                // The same derivation is repeated in startUserContainer, so both places agree on
                // the flow-control type for a given model.
                EdasFlowControlType controlType = getFlowControlType(connectModel);
                registryContext.setFlowControlType(controlType);

                // 如果使用DPATH的方式，则需要准备全链路环境
                if (EdasFlowControlType.DPATH.equals(controlType)) {
                    // A false result aborts the task with an exception, which the task prints to
                    // the console.
                    boolean res = EdasComponentUtils.prepareDpath(connectModel, registryContext, containerContext.getLogger());
                    if (!res) {
                        throw new Exception("准备全链路环境失败，请确认当前应用及分组已加入全链路流控。");
                    }
                }
            }
        } else {
            // MSE
            registryContext.setAddressServerHost(EdasComponentUtils.getMseRegistry(connectModel));
        }
    }

    /**
     * 如果指定镜像不存在则拉取
     *
     * @param userImage 用户镜像
     * @param proxyImage 代理镜像
     * @param processHandler process handler
     */
    private void pullImageIfNotExists(final String proxyImage, final String userImage,
                                      final EdasContainerProcessHandler processHandler) throws Exception {
        // The pull runs on its own thread so that the task thread can poll cancellation every 100
        // ms, instead of blocking inside a pull it cannot cancel.
        final DockerClient client = getDockerClient();
        Thread pullThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Images are pulled in order: proxy first, then user. An exception on the
                    // first image skips the second and is only printed; the existence checks after
                    // the loop decide the outcome.
                    String[] images = new String[]{proxyImage, userImage};
                    for (String image : images) {
                        if (!imageExists(client, image)) {
                            processHandler.notifyTextAvailable("Pulling " + image + "\n", ProcessOutputTypes.STDOUT);
                            client.pull(image, new DockerPullProgressHandler(processHandler));
                        }
                    }
                } catch (Exception e) {
                    processHandler.notifyTextAvailable("Failed to pull image, error: " + e.getMessage() + "\n",
                        ProcessOutputTypes.STDOUT);
                }
            }
        });
        pullThread.start();

        // Waits until the pull finishes or notifyExit cancels taskIndicator.
        while(pullThread.isAlive() && !taskIndicator.isCanceled()) {
            Thread.sleep(100L);
        }

        // After a cancel, the pull thread is interrupted. The checks below then usually throw
        // because the image is still missing.
        if (pullThread.isAlive()) {
            pullThread.interrupt();
        }

        // Both images are checked again regardless of how the pull ended, so a pull that was
        // skipped, failed or interrupted turns into an exception for the task.
        if (!imageExists(client, proxyImage)) {
            throw new Exception("Failed to pull proxy image");
        }

        if (!imageExists(client, userImage)) {
            throw new Exception("Failed to pull user image");
        }
    }

    /**
     * Runs on execute's thread. It returns true without any UI when both images exist. Otherwise
     * it shows a modal dialog listing the missing images and returns whether the user confirmed
     * with exit code 0.
     */
    private boolean autoPullImageAndRun(final String proxyImage, final String userImage, final JComponent parent)
            throws ExecutionException {
        DockerClient client = null;
        try {
            client = getDockerClient();
        } catch (Exception e) {
            throw new ExecutionException(e.getMessage());
        }

        try {
            // 判断是否需要拉取镜像
            boolean needPullImage = false;
            // The message is HTML, so each missing image appears as its own line in the dialog.
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("<html>");
            msgBuilder.append("本地未发现以下镜像，点击确定将自动拉取所需镜像，您也可点击取消自行拉取镜像：<br>");
            String[] images = new String[]{proxyImage, userImage};
            for (String image : images) {
                if (!imageExists(client, image)) {
                    msgBuilder.append("* docker pull ").append(image).append("<br>");
                    needPullImage = true;
                }
            }
            msgBuilder.append("</html>");

            // 同步返回
            if (!needPullImage) {
                // No missing image means no dialog, and the launch continues as if the user had
                // confirmed.
                return true;
            }

            final String msg = msgBuilder.toString();
            // The dialog runs inside a Runnable, so its answer is passed out through this map
            // under a single key.
            final Map<String, Boolean> confirmMap = new ConcurrentHashMap<String, Boolean>();
            final String resultKey = "result";
            // invokeAndWait blocks until the dialog closes. ModalityState.any() lets it run even
            // while another modal dialog is open.
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    EdasMessageDialog messageDialog = new EdasMessageDialog(parent, msg, "Info");
                    messageDialog.show();
                    int result = messageDialog.getExitCode();
                    confirmMap.put(resultKey, result == 0);
                }
            }, ModalityState.any());
            // The runnable has always stored a value by the time invokeAndWait returns normally,
            // so the unboxing has a value to read.
            return confirmMap.get(resultKey);
        } finally {
            // The client is closed whether the method returns true, returns false or throws.
            client.close();
        }
    }

    /**
     * Builds the environment variables, mounts, entrypoint and command, creates and starts the
     * user container in the proxy's network, and then blocks the task thread while copying
     * container logs to the console until the log stream ends or the exit flag is seen.
     */
    private void startUserContainer(ProcessHandler processHandler, EdasPreferenceModel.EdasServiceConnectModel connectModel,
                                    EdasRegistryContext context, String userContainerImage) throws Exception{
        DockerClient client = getDockerClient();

        // 获取容器配置信息
        EdasContainerModel containerModel = (EdasContainerModel)configuration.getDeployModel();

        // Any application type other than IMAGE counts as an artifact run, which uses the start
        // script and mounts the artifact.
        boolean isUseImage = containerModel.getApplicationType() == EdasApplicationType.IMAGE;
        boolean isUseArtifact = !isUseImage;

        // docker run的相关配置
        List<String> entryPoint = new ArrayList<String>();
        // In artifact mode the command is the image's start script. In image mode it comes from
        // the user's command text, and stays empty if none is given.
        List<String> cmd = new ArrayList<String>();
        Set<String> bindMounts = new HashSet<String>();
        // Only artifact runs add the artifact mount. Image runs keep the image's own content and
        // only accept custom entrypoint and command.
        if (isUseArtifact) {
            // EDAS镜像中默认的运行脚本
            cmd.add("/home/admin/start_by_proxy.sh");

            // 使用artifact的情况需要将构建的包挂载到 /home/admin/app目录下
            String artifactPath;
            // For a Maven build, the artifact path comes from the Maven before-launch task that
            // validate has already checked.
            if (containerModel.getBuildType() == EdasArtifactBuildType.MAVEN_BUILD) {
                artifactPath = EdasComponentUtils.getMavenTarget(configuration);
                // A null here means no Maven target could be found, which aborts the task with an
                // exception.
                if (artifactPath == null) {
                    throw new Exception("Artifact not found, please make sure maven task has been set in before launch.");
                }
            } else {
                artifactPath = containerModel.getArtifactFilePath();
                if (StringUtils.isEmpty(artifactPath)) {
                    throw new Exception("Artifact file is not configured.");
                }
            }
            // Only the file name is kept inside the container. For example, /work/target/demo.jar
            // is mounted at /home/admin/app/demo.jar.
            String artifactName = new File(artifactPath).getName();
            // Binds use Docker's host:container format.
            bindMounts.add(artifactPath + ":/home/admin/app/" + artifactName);
        } else {
            // 支持自定义的镜像ENTRYPOINT和CMD
            if (!StringUtils.isEmpty(containerModel.getEntrypoint())) {
                // Split on whitespace, so "java -jar app.jar" becomes three entrypoint words.
                // Quoting is not honoured, so an argument containing spaces is broken apart.
                entryPoint.addAll(Arrays.asList(containerModel.getEntrypoint().trim().split("\\s+")));
            }
            if (!StringUtils.isEmpty(containerModel.getCommand())) {
                cmd.addAll(Arrays.asList(containerModel.getCommand().trim().split("\\s+")));
            }
        }

        // 自定义挂载映射
        if (!StringUtils.isEmpty(containerModel.getBindMounts())) {
            // Extra mounts are whitespace-separated host:container pairs. The Set drops exact
            // duplicates, including one equal to the artifact mount.
            bindMounts.addAll(Arrays.asList(containerModel.getBindMounts().trim().split("\\s+")));
        }

        // 公共的环境变量
        List<String> envs = new ArrayList<String>();

        // 建立代理容器和用户容器的路由信息
        envs.add("REMOTE_IP=" + context.getRemoteGatewayIp());
        // The LOCAL and REMOTE pairs tell the image how to route each protocol's local port to the
        // remote gateway port recorded in the registry context.
        envs.add("LOCAL_HSF_PORT=" + LOCAL_HSF_PORT);
        envs.add("REMOTE_HSF_PORT=" + context.getRemoteHsfPort());
        envs.add("LOCAL_DUBBO_PORT=" + LOCAL_DUBBO_PORT);
        envs.add("REMOTE_DUBBO_PORT=" + context.getRemoteDubboPort());

        // 远程调试
        envs.add("JAVA_TOOL_OPTIONS=-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=" + DEBUG_PORT);
        // spring cloud的端口映射
        envs.add("LOCAL_SPRING_CLOUD_PORT=" + LOCAL_SPRING_CLOUD_PORT);
        // The LOCAL value is the port that preConfigure chose or read from configuration.
        envs.add("REMOTE_SPRING_CLOUD_PORT=" + context.getRemoteHttpPort());

        // Optional JVM options and program arguments are passed as single strings, not split.
        if (!StringUtils.isEmpty(containerModel.getVmOptions())) {
            envs.add("VM_OPTION=" + containerModel.getVmOptions());
        }

        if (!StringUtils.isEmpty(containerModel.getProgramArgs())) {
            envs.add("PROGRAM_ARGS=" + containerModel.getProgramArgs());
        }

        // When the agent is used, region, address, endpoint and the app id as project name are
        // exported. Otherwise the project name is a random UUID.
        if (ArmsAgentManager.useArmsAgent(connectModel, context,null)) {
            String regionId = connectModel.getRegion().getRegionId();

            envs.add("ENABLE_ARMS=true");

            // 设置ARMS环境变量
            envs.add("ARMS_REGION=" + regionId);
            // The ARMS address and endpoint are both derived from the region id of the connection
            // model.
            envs.add("ARMS_IP=" + ArmsAgentManager.getIpByRegion(regionId));
            envs.add("ARMS_ENDPOINT=" + ArmsAgentManager.getEndpointByRegion(regionId));
            envs.add("PROJECT_NAME=" + connectModel.getApp().getAppId());

            // 是否启用本地采样
            EdasServiceConnectAdvanceModel advanceModel = connectModel.getAdvanceModel();
            if (advanceModel != null && advanceModel.isEnableTrace()) {
                envs.add("ARMS_LOCAL_TRACE=true");
            }
        } else {
            // 不使用ARMS Agent时使用随机的项目名
            envs.add("PROJECT_NAME=" + UUID.randomUUID().toString());
        }

        // 是否只订阅
        if (connectModel.isSubscribeOnly()) {
            envs.add("SUB_ONLY=true");
        }

        // 产品类型
        if (connectModel.isEdasProduct()) {
            envs.add("PRODUCT=EDAS");
        } else if (connectModel.isSaeProduct()) {
            envs.add("PRODUCT=SAE");
        } else if (connectModel.isMseProduct()) {
            envs.add("PRODUCT=MSE");
        }

        // Flow-control variables are added only for EDAS with flow control enabled, matching the
        // condition in initMicroserviceIdentity.
        if (connectModel.isEdasProduct() && connectModel.isEnableFlowControl()) {
            EdasFlowControlType controlType = getFlowControlType(connectModel);
            envs.add("ENABLE_FLOW_CONTROL=true");
            envs.add("FLOW_CONTROL_TYPE=" + controlType.name());

            // 全链路流控使用的ARMS KEY
            envs.add("ARMS_LICENSE_KEY=<ARMS_LICENSE_KEY>");

            // 应用名唯一，每次启动随机
            envs.add("ARMS_APP_NAME=" + UUID.randomUUID().toString());
            // DPATH exports the id and gateway IP that prepareDpath stored, plus the group
            // "default". SWIM_LANE exports only the swim-lane tag.
            if (EdasFlowControlType.DPATH.equals(controlType)) {
                envs.add("DPATH_ID=" + context.getEccId());
                envs.add("DPATH_IP=" + context.getRemoteGatewayIp());
                envs.add("DPATH_GROUP=" + "default");
            } else {
                // Reads the tag from the connection model's swim lane.
                envs.add("SERVICE_TAG=" + connectModel.getSwimLane().getTag());
            }
        }

        // 注册中心
        if (connectModel.isEdasOrSaeProduct()) {
            // EDAS或SAE
            if (!StringUtils.isEmpty(context.getAddressServerHost())) {
                // The address server port is exported as a fixed 8080, independent of the HTTP
                // port chosen in preConfigure.
                envs.add("ADDRESS_SERVER_HOST=" + context.getAddressServerHost());
                envs.add("ADDRESS_SERVER_PORT=8080");
            }

            // access key及secret key
            envs.add("ACCESS_KEY=" + context.getAccessKey());
            // These values come from registryContext, where SpasKeyManager stored them during
            // initMicroserviceIdentity.
            envs.add("SECRET_KEY=" + context.getSecretKey());
            envs.add("TENANT_ID=" + context.getTenantId());

            // PRIVATE_CLOUD is always exported as true or false for EDAS and SAE, decided by
            // isPrivateOrTestEnv.
            if (isPrivateOrTestEnv()) {
                envs.add("PRIVATE_CLOUD=true");
            } else {
                envs.add("PRIVATE_CLOUD=false");
            }
        } else if (connectModel.isMseProduct()) {
            // MSE
            String addressServerHost = context.getAddressServerHost();
            // Without a registry host, MSE runs get no namespace or cluster-type variables at all.
            if (!StringUtils.isEmpty(addressServerHost)) {
                envs.add("ADDRESS_SERVER_HOST=" + addressServerHost);

                // mse命名空间
                if (connectModel.getNamespace() != null && connectModel.getNamespace() != null) {
                    envs.add("NAMESPACE_ID=" + connectModel.getNamespace().getNamespaceId());
                }

                // mse的注册中心
                if ("Eureka".equals(connectModel.getMseClusterType().getId())) {
                    // Maps the cluster type id to a lower-case value. An id other than Eureka,
                    // ZooKeeper or Nacos-Ans adds no MSE_CLUSTER_TYPE.
                    envs.add("MSE_CLUSTER_TYPE=eureka");
                } else if ("ZooKeeper".equals(connectModel.getMseClusterType().getId())) {
                    envs.add("MSE_CLUSTER_TYPE=zookeeper");
                } else if ("Nacos-Ans".equals(connectModel.getMseClusterType().getId())) {
                    envs.add("MSE_CLUSTER_TYPE=nacos");
                }
            }
        }

        // 自定义环境变量
        if (!StringUtils.isEmpty(containerModel.getEnvironments())) {   // 使用 ; 分割环境变量
            // Splits on semicolons and trims the whitespace around them. For example, "A=1 ; B=2"
            // becomes "A=1" and "B=2", appended after all the generated variables.
            envs.addAll(Arrays.asList(containerModel.getEnvironments().trim().split("\\s*;\\s*")));
        }

        // 主机配置
        HostConfig.Builder hostConfigBuilder = HostConfig.builder();
        // Joins the proxy container's network namespace. The proxy id is non-null here because the
        // task only gets this far when startProxyContainer returned true.
        hostConfigBuilder.networkMode("container:" + containerContext.getProxyContainerId());
        // The binds list is set only when something is to be mounted.
        if (!bindMounts.isEmpty()) {
            hostConfigBuilder.appendBinds(bindMounts.toArray(new String[0]));
        }
        HostConfig hostConfig = hostConfigBuilder.build();

        // 容器配置
        ContainerConfig.Builder containerConfigBuilder = ContainerConfig.builder();
        // Environment variables and host config are always set. Entrypoint and command are added
        // only when non-empty, so otherwise the image defaults apply.
        containerConfigBuilder
            .image(userContainerImage)
            .env(envs)
            .hostConfig(hostConfig);

        // Leaving these unset keeps the ENTRYPOINT and CMD defined in the image.
        if (!entryPoint.isEmpty()) {
            containerConfigBuilder.entrypoint(entryPoint);
        }
        if (!cmd.isEmpty()) {
            containerConfigBuilder.cmd(cmd);
        }

        ContainerConfig containerConfig = containerConfigBuilder.build();

        // create container
        ContainerCreation containerCreation = client.createContainer(containerConfig);
        // The new container's id, which is stored in the context on the next line.
        String containerId = containerCreation.id();
        // Stored before the start, so the cleanup passes can stop and remove the container even if
        // startContainer fails.
        containerContext.setUserContaienrId(containerId);
        processHandler.notifyTextAvailable("User container created: " + containerId + "\n", ProcessOutputTypes.STDOUT);

        // start container
        client.startContainer(containerId);
        processHandler.notifyTextAvailable("User container started successfully.\n", ProcessOutputTypes.STDOUT);

        // stream logs from container
        final LogStream stream = client.logs(containerId, DockerClient.LogsParam.stdout(), DockerClient.LogsParam.stderr(),
            DockerClient.LogsParam.follow());

        // 镜像启动的stdout日志
        final PipedInputStream in = new PipedInputStream();
        // Each pipe connects the writer thread that runs attach with a reader that splits the
        // output into lines. The stdout pipe is read on the task thread and the stderr pipe on its
        // own thread.
        final PipedOutputStream out = new PipedOutputStream(in);

        // 镜像启动的stderr
        final PipedInputStream errIn = new PipedInputStream();
        final PipedOutputStream err = new PipedOutputStream(errIn);

        // attach blocks for as long as the followed log stream stays open. When it ends, the
        // finally block closes both input ends and this method's Docker client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Demultiplexes the container's output: stdout goes into out and stderr into
                    // err.
                    stream.attach(out, err);
                } catch (IOException e) {
                } finally {
                    // Closing the pipes ends the readLine loops below, which lets
                    // startUserContainer return.
                    EdasServiceConnectUtils.close(in);
                    EdasServiceConnectUtils.close(errIn);
                    client.close();
                }
            }
        }).start();

        // error stream reading
        new Thread(new Runnable() {
            // stderr lines are shown in the console as STDOUT output, the same as regular log
            // lines.
            @Override
            public void run() {
                BufferedReader errReader = null;
                try{
                    // The stderr reader is never closed explicitly; the loop ends when errIn is
                    // closed or when a read fails.
                    errReader = new BufferedReader(new InputStreamReader(errIn));
                    String line;
                    while ((line = errReader.readLine()) != null) {
                        // stderr lines are forwarded without checking the exit flag, unlike the
                        // stdout loop below.
                        processHandler.notifyTextAvailable(line + "\n", ProcessOutputTypes.STDOUT);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();

        // 输出运行日志
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        // Blocks the background task thread until the log stream ends or a line arrives after exit
        // is requested.
        while ((line = reader.readLine()) != null) {
            // The exit flag is checked only when a line arrives, so a silent container keeps this
            // loop waiting until its stream closes.
            if(!containerContext.isExit()){
                processHandler.notifyTextAvailable(line + "\n", ProcessOutputTypes.STDOUT);
            } else {
                break;
            }
        }

        // Printed both when the stream ends and when the exit flag breaks the loop.
        processHandler.notifyTextAvailable("Exit.\n", ProcessOutputTypes.STDOUT);
    }

    /**
     * 获取流控类型
     *
     * @param connectModel 端云互联配置
     * @return 流控类型
     */
    private EdasFlowControlType getFlowControlType(EdasPreferenceModel.EdasServiceConnectModel connectModel) {
        // A missing app, a missing cluster type or cluster type 2 selects DPATH. For example,
        // cluster type 1 gives SWIM_LANE.
        boolean isEcsClusterFlowControl = connectModel.getApp() == null ||
            connectModel.getApp().getNewClusterType() == null ||
            connectModel.getApp().getNewClusterType() == 2;
        return isEcsClusterFlowControl ? EdasFlowControlType.DPATH : EdasFlowControlType.SWIM_LANE;
    }

    /**
     * 是否为私有云或测试环境
     *
     * @return true for pvt
     */
    private boolean isPrivateOrTestEnv() {
        // Reads the configured service endpoint from the application-level EndpointStore.
        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        String endpoint = endpointStore.getModel().getEdasEndpoint();
        // A blank endpoint counts as public. A non-blank endpoint counts as private unless it ends
        // with ".aliyuncs.com".
        boolean isPrivateEnv = com.tordenix.intellij.util.StringUtils.isNotBlank(endpoint) &&
            !endpoint.endsWith(".aliyuncs.com");

        boolean isTestEnv = TestEnvService.isTestEnv();
        return isPrivateEnv || isTestEnv;
    }

    /**
     * Only artifact runs built with Maven are checked. Image runs and runs with a configured
     * artifact file always pass here, and the artifact file is checked later in
     * startUserContainer.
     */
    private boolean validate(ProcessHandler processHandler, EdasPreferenceModel.EdasServiceConnectModel connectModel,
                             EdasContainerModel containerModel) throws Exception {
        // An IMAGE run has no artifact, so there is nothing to validate.
        if (containerModel.getApplicationType() != EdasApplicationType.IMAGE) {
            // start by artifact的表单校验
            if (containerModel.getBuildType() == EdasArtifactBuildType.MAVEN_BUILD) {
                // The same lookup that startUserContainer uses later for the bind mount.
                String artifactPath = EdasComponentUtils.getMavenTarget(configuration);
                // 未设置构建任务或者构建任务不在最末尾将导致取到的artifact为pom而非最终的artifact
                if (artifactPath == null || artifactPath.endsWith(".pom")) {
                    // A null path or a path ending in ".pom" fails the check. For example,
                    // target/demo.pom means the last before-launch goal did not build the packaged
                    // module.
                    processHandler.notifyTextAvailable(
                        "运行配置未发现有效的Before launch构建任务，请确认：\n" +
                        "* 运行配置中Before launch已添加Run Maven Goal类型的构建任务\n" +
                        "* 如工程为多模块工程请确保最后一个构建任务为目标子模块的构建任务\n",
                        ProcessOutputTypes.STDOUT
                    );
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets the proxy profile and starts the proxy in Kubernetes or normal mode. Success is judged
     * only by whether a proxy container id ended up in the context, so an exception after the id
     * was recorded still counts as success.
     */
    private boolean startProxyContainer(ProcessHandler processHandler,
                                        EdasPreferenceModel.EdasServiceConnectModel connectModel,
                                        EdasRegistryContext registryContext,
                                        EdasServiceConnectLogger logger) throws Exception {
        // 设置模式
        EdasComponentUtils.setProxyProfile(connectModel, registryContext, logger);

        // 拉起代理容器
        try {
            // In Kubernetes mode, the mode, kubeconfig and namespace are stored before the helper
            // runs, so cleanK8sContext can reach the cluster even if the helper fails partway
            // through.
            if (registryContext.getProxyProfile().isKubernetesProxy()) {
                containerContext.setK8sMode(true);
                containerContext.setKubeConfig(registryContext.getKubernetesConfig());
                containerContext.setK8sNamespace(registryContext.getKubernetesNamespace());
                // 启动代理容器(k8s模式)
                EdasContainerHelper.startProxyContainerUnderKubernetesMode(containerContext);
            } else {
                // 启动代理容器(普通模式)
                EdasContainerHelper.startProxyContainerUnderNormalMode(containerContext);
            }
        } catch (Throwable t) {
            // The failure is shown in the console. The caller then prints its own message when no
            // proxy id was recorded.
            processHandler.notifyTextAvailable("Failed to start proxy container: " + t.getMessage() + "\n",
                ProcessOutputTypes.STDOUT);
        }
        // Returns true exactly when a helper recorded a proxy container id in containerContext.
        return containerContext.getProxyContainerId() != null;
    }

    /**
     * Returns the requested group of the first match anywhere in target, or null when nothing
     * matches. An invalid group index throws from Matcher.group.
     */
    private String patternMatchGroup(String target, Pattern pattern, int group) {
        Matcher m = pattern.matcher(target);
        if(m.find()){
            return m.group(group);
        }
        return null;
    }

    /**
     * Forwards Docker pull progress to the run console line by line, for use with client.pull in
     * pullImageIfNotExists.
     */
    static class DockerPullProgressHandler implements ProgressHandler {

        /**
         * The console target for all progress lines.
         */
        private EdasContainerProcessHandler processHandler;

        public DockerPullProgressHandler(EdasContainerProcessHandler processHandler) {
            this.processHandler = processHandler;
        }

        @Override
        public void progress(ProgressMessage progressMessage) throws DockerException {
            // Messages without a progress field, such as plain status lines, are skipped, so only
            // progress bars are printed.
            if (progressMessage.progress() == null) {
                return;
            }
            String msg = String.format("Progress: %s\n", progressMessage.progress());
            processHandler.notifyTextAvailable(msg, ProcessOutputTypes.STDOUT);
        }
    }
}

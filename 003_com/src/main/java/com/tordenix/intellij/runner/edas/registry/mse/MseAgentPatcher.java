/*
 * Prepares a run configuration to start with the agent attached. It derives a per-region home
 * directory from the agent URL, makes sure the agent is downloaded there, then appends -javaagent
 * and -D options to the caller's VM parameter list. A context object carries the URL and home
 * between these steps. Any failure is caught and logged, and it is shown as an error dialog naming
 * the log path. The returned result then stays unsuccessful.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.tordenix.intellij.runner.edas.EdasLocalEnvUtils;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MseAgentPatcher {

    /**
     * initContext must run first, because both later steps read the agent home it sets. The result
     * is marked successful only when every step completes without throwing.
     */
    public static PatchResult patch(Executor executor, Project project, String configName,
                                    List<String> vmParams, Map<String, String> environments, boolean isTomcatProfile, MseConfigModel.AgentConfig agentConfig) {
        // The logger starts as null so that catch and finally can tell whether it was ever opened.
        EdasServiceConnectLogger logger = null;
        PatchResult result = new PatchResult();
        MseContext context = new MseContext();
        try {
            String projectName = project.getName();
            logger = MseComponentUtils.getLogger(projectName, configName);

            initContext(context, agentConfig);

            downloadAgent(context, agentConfig, logger, project);
            setupJVMParams(context, agentConfig, vmParams, environments, logger);

            result.setSuccess(true);
        } catch (Throwable t) {
            t.printStackTrace();
            // The alert joins the exception message with the per-project log path, so the user
            // knows where the full stack trace is written.
            String msg = "MSE启用失败: " + t.getMessage();
            msg += "\n日志详情：" + MseComponentUtils.getLogPath(project.getName());
            EdasServiceConnectUtils.alertError(msg);
            if (logger != null) {
                logger.info(msg);
                logger.info(ExceptionUtils.getExceptionStack(t));
            }
        } finally {
            if (logger != null) {
                logger.close();
            }
        }
        return result;
    }

    /**
     * Builds the options in order and adds them to vmParams in place. For each of the license key,
     * app name, namespace and tag, a value that starts with -D is passed as a complete option. Any
     * other value is wrapped in its property name. For example, an app name "orders" becomes
     * -Dmse.appName=orders, while "-Dx=y" is added unchanged. Blank values add nothing.
     */
    private static void setupJVMParams(MseContext context, MseConfigModel.AgentConfig agentConfig, List<String> vmParams, Map<String, String> environments, EdasServiceConnectLogger logger) throws Exception {
        logger.info("Setup jvm params...");
        List<String> appendParams = new ArrayList<>();
        String agentJarPath = MseAgentDownloadManager.getAgentJarPath(context.getAgentHome());
        // These two options are always added, before any optional ones.
        appendParams.add("-Dmse.enable=true");
        appendParams.add("-javaagent:" + agentJarPath);
        if (StringUtils.isNotBlank(agentConfig.getLicenseKey())) {
            if (agentConfig.getLicenseKey().startsWith("-D")) {
                appendParams.add(agentConfig.getLicenseKey());
            } else {
                appendParams.add("-Dmse.licenseKey=" + agentConfig.getLicenseKey());
            }
        }
        if (StringUtils.isNotBlank(agentConfig.getAppName())) {
            if (agentConfig.getAppName().startsWith("-D")) {
                appendParams.add(agentConfig.getAppName());
            } else {
                appendParams.add("-Dmse.appName=" + agentConfig.getAppName());
            }
        }
        if (StringUtils.isNotBlank(agentConfig.getMseGovNamespace())) {
            if (agentConfig.getMseGovNamespace().startsWith("-D")) {
                appendParams.add(agentConfig.getMseGovNamespace());
            } else {
                appendParams.add("-Dmse.namespace=" + agentConfig.getMseGovNamespace());
            }
        }
        if (StringUtils.isNotBlank(agentConfig.getTag())) {
            if (agentConfig.getTag().startsWith("-D")) {
                appendParams.add(agentConfig.getTag());
            } else {
                appendParams.add("-Dalicloud.service.tag=" + agentConfig.getTag());
            }
        }
        // Each enabled flag adds fixed properties with no values taken from the configuration.
        if (agentConfig.isEnableRpcCanary()) {
            appendParams.add("-Dprofiler.micro.service.canary.enable=true");
            appendParams.add("-Dprofiler.micro.service.metadata.report.enable=true");
        }
        if (agentConfig.isEnableMqCanary()) {
            appendParams.add("-Dprofiler.micro.service.mq.server.gray.enable=true");
            appendParams.add("-Dprofiler.micro.service.mq.gray.enable=true");
        }
        if (agentConfig.isEnableTagTrace()) {
            appendParams.add("-Dprofiler.micro.service.tag.trace.enable=true");
        }
        vmParams.addAll(appendParams);

        // If any of the three flags is set, an informational notice about these options is shown
        // after the parameters have been added.
        if (agentConfig.isEnableRpcCanary() || agentConfig.isEnableMqCanary() || agentConfig.isEnableTagTrace()) {
            String msg = "Alibaba Cloud Toolkit 中 MSE微服务治理的 “开启RPC灰度”、“开启消息灰度” 和 “开启标签染色” 这三个按钮将在下个版本删除，请您通过在 MSE 控制台配置 “全链路灰度” 和 “消息灰度” 的方式使用，谢谢";
            EdasServiceConnectUtils.alertInfo(msg);
        }

        logger.info("Setup jvm params successfully, params: " + String.join(" ", appendParams));
    }

    private static void initContext(MseContext context, MseConfigModel.AgentConfig agentConfig) {
        String agentAddress = agentConfig.getAgentAddress();
        context.setAgentAddress(agentAddress);

        String host = getHostFromUrl(agentAddress);
        String apmRegion = host.split("\\.")[0];
        context.setAgentHome(MseConstant.MSE_AGENT_DIR + File.separator + apmRegion);
    }

    /**
     * Syntax errors are swallowed and "unknown" is returned instead, so every unparsable address
     * shares one home.
     */
    private static String getHostFromUrl(String url) {
        try {
            URI uri = new URI(url);
            return uri.getHost();
        } catch (Throwable t) {
            t.printStackTrace();
            return "unknown";
        }
    }

    private static void downloadAgent(MseContext context, MseConfigModel.AgentConfig agentConfig, EdasServiceConnectLogger logger, Project project) throws Exception {
        EdasLocalEnvUtils.downloadMseAgent(context.getAgentAddress(), context.getAgentHome(), logger, project);
    }
}

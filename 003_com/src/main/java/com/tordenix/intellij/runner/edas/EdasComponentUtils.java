/*
 * Static helpers for EDAS, SAE and MSE service-connect runs. They fill a combo box with proxy
 * profiles, find the Maven artifact built before a run, check the project JDK, look up the MSE
 * registry domain, and register or remove the Dpath gray instance. The EdasRegistryContext is the
 * state they share. setProxyProfile and prepareDpath write the proxy, ids and eccId into it.
 * cleanDpathEnv and report read those values back, so they should run after the context has been
 * filled.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryConstants;
import com.tordenix.intellij.model.edas.registry.cloud.EdasRegistryContext;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.cloud.DpathManager;
import com.tordenix.intellij.service.edas.registry.cloud.MseRegistryManager;
import com.tordenix.intellij.util.EdasMavenUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdkVersion;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.JavaSdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jgoodies.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;

/**
 * EDAS组件相关的公共工具类
 */
public class EdasComponentUtils {
    /**
     * One shared API client, used here only by cleanDpathEnv to delete the gray instance.
     */
    private static final EdasApiService edasApiService = new EdasApiService();

    /**
     * 获取日志对象
     */
    public static EdasServiceConnectLogger getLogger(String projectName, String configName) throws Exception {
        // The logger writes to one file per project and configuration, at the path built by
        // getLogPath.
        String file = getLogPath(projectName, configName);
        return new EdasServiceConnectLogger(file);
    }

    /**
     * 重新加载代理模版
     * @param preferenceModel 偏好配置模型
     * @param targetProfileId 要选中的profileId
     * @param comboBox        combobox对象
     */
    public static void reloadProxyProfiles(EdasPreferenceModel preferenceModel, String targetProfileId, JComboBox<EdasProxyProfile> comboBox) {
        // The cached list is copied before a tip entry is added, so the cached list itself is
        // never changed; a null cache is treated as empty.
        List<EdasProxyProfile> profiles = preferenceModel.getProxyProfilesFromCache();
        if (profiles == null) {
            profiles = Collections.synchronizedList(new ArrayList<>());
        } else {
            profiles = Collections.synchronizedList(new ArrayList<>(profiles));
        }
        // With no profiles the box holds a single hint entry; otherwise a select hint is put at
        // index 0, ahead of the real profiles.
        if (profiles.isEmpty()) {
            profiles.add(EdasProxyProfile.EMPTY_FULL_PATH_TIPS);
        } else {
            profiles.add(0, EdasProxyProfile.SELECT_TIPS);
        }
        EdasProxyProfile target = null;
        comboBox.removeAllItems();
        // The box is rebuilt from scratch. If several entries share targetProfileId, the last one
        // becomes the target.
        for (EdasProxyProfile proxyProfile : profiles) {
            comboBox.addItem(proxyProfile);
            // A null targetProfileId never matches, so the target stays null.
            if (proxyProfile.getId().equals(targetProfileId)) {
                target = proxyProfile;
            }
        }
        if (target == null) {
            comboBox.setSelectedItem(0);
        } else {
            comboBox.setSelectedItem(target);
        }
    }

    /**
     * Returns the artifact of the last Maven before-run task that yields one. Returns null when
     * the project has no Maven root projects or no task yields an artifact.
     */
    public static String getMavenTarget(RunConfiguration runConfiguration) {
        List<MavenProject> rootProjects = MavenProjectsManager.getInstance(runConfiguration.getProject()).getRootProjects();
        if (rootProjects.size() > 0) {
            RunManagerEx manager = RunManagerEx.getInstanceEx(runConfiguration.getProject());
            List<BeforeRunTask> tasks = new ArrayList(manager.getBeforeRunTasks(runConfiguration));
            int size = tasks.size();

            // Scanning from the end means that with two Maven tasks, say package then install, the
            // later one wins when both resolve.
            for (int i = size - 1; i >= 0; --i) {
                BeforeRunTask task = tasks.get(i);
                if (task instanceof MavenBeforeRunTask mavenTask) {
                    String artifact = null;
                    try {
                        artifact = EdasMavenUtils.getArtifact(mavenTask.getProjectPath(), mavenTask.getGoal());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (artifact != null) {
                        return artifact;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置代理连接模版
     * @param model           伪连接模型
     * @param connectContext 运行连接上下文
     * @param logger          日志对象
     * @throws Exception 配置有误
     */
    public static void setProxyProfile(EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) throws Exception {
        // 设置代理配置
        if (StringUtils.isNotEmpty(model.getProxyProfileId())) {
            // An explicit profile id must exist in the stored preferences. An unknown id aborts
            // the setup with an exception that names the id.
            EdasStore edasStore = (EdasStore) ServiceManager.getService(EdasStore.class);
            EdasPreferenceModel preferenceModel = edasStore.getModel();
            EdasProxyProfile proxyProfile = preferenceModel.getProxyProfileById(model.getProxyProfileId());
            if (proxyProfile == null) {
                throw new Exception(String.format("未配置代理(%s)", model.getProxyProfileId()));
            }
            // The context gets the result of clone() rather than the stored profile object.
            connectContext.setProxyProfile(proxyProfile.clone());
        } else {
            // 未指定代理模版时，根据SSH网关信息自动生成
            EdasProxyProfile proxyProfile = new EdasProxyProfile();
            proxyProfile.setName("auto-generated");
            List<EdasProxyModel> proxyModels = new ArrayList<>();
            String[] hostPort = model.getSshGatewayIp().split(":", 2);
            String host = hostPort[0];
            int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 22;
            // 构建传入的ssh proxy配置
            EdasProxyModel proxyModel = new EdasProxyModel(EdasProxyType.SSH.getType(), host, port, model.getSshUser(), model.getSshPassword(), null, null, 0, null);
            proxyModels.add(proxyModel);
            proxyProfile.setProxyList(proxyModels);
            connectContext.setProxyProfile(proxyProfile);
        }
        // Both branches leave a non-null profile in the context, and this log line relies on that.
        logger.info("Using proxy profile: " + connectContext.getProxyProfile().getName());
    }

    public static String getLogPath(String projectName, String configName) {
        // For project demo and configuration run1, this gives the EDAS logs directory, then demo,
        // then run1.log, joined with the platform separator.
        return EdasRegistryConstants.EDAS_LOGS_PROJECT + File.separator + projectName + File.separator + configName + ".log";
    }

    /**
     * 判断当前项目JDK是否大于8
     * @param project 项目
     * @return 项目SDK版本至少为9时返回true
     */
    public static boolean isGreaterThanJdk8(Project project) {
        // Returns false when there is no project SDK, when its type is not JavaSdkImpl, or when
        // its version is unknown. A 1.8 SDK gives false and an 11 SDK gives true.
        Sdk sdk = ProjectRootManager.getInstance(project).getProjectSdk();
        if (sdk == null) {
            // 未指定SDK，默认返回false，通用
            return false;
        } else {
            SdkTypeId sdkType = sdk.getSdkType();
            if(sdkType instanceof JavaSdkImpl){
                JavaSdkImpl sdkImpl = (JavaSdkImpl) sdkType;
                JavaSdkVersion version = sdkImpl.getVersion(sdk);
                if(version !=null){
                    return version.isAtLeast(JavaSdkVersion.JDK_1_9);
                }
            }
        }
        return false;
    }

    /**
     * 获取MSE的环境domain
     * @param connectModel 伪连接对象
     * @return MSE的domain
     * @throws Exception 未选择地域或集群，或获取domain失败
     */
    public static String getMseRegistry(EdasPreferenceModel.EdasServiceConnectModel connectModel) throws Exception {
        // Region and cluster must both be chosen; a cluster id of -1 counts as not chosen, just
        // like null.
        EdasRegionModel region = connectModel.getRegion();
        MseClusterModel cluster = connectModel.getMseCluster();
        if (region == null) {
            throw new Exception("Region is null");
        }
        if (cluster == null || "-1".equals(cluster.getId())) {
            throw new Exception("Cluster is null");
        }
        // 查询MSE的domain
        String registry = MseRegistryManager.getIntranetRegistry(region.getRegionId(), cluster.getInstanceId());
        // The domain is looked up by region id and cluster instance id; a null result becomes an
        // exception, so callers never receive null.
        if (registry == null) {
            throw new Exception("Failed to get intranet domain for cluster");
        }
        return registry;
    }

    /**
     * 准备Dpath环境
     * @param connectModel 伪连接对象
     * @param connectContext 运行连接上下文
     * @param logger 日志
     * @return 注册到灰度环境失败时返回false
     */
    public static boolean prepareDpath(EdasPreferenceModel.EdasServiceConnectModel connectModel, EdasRegistryContext connectContext, EdasServiceConnectLogger logger) {
        logger.info("Prepare Dpath environment...");
        // The eccId and the app, group and region ids are stored in the context before any check,
        // so cleanDpathEnv can read them even when registration is skipped.
        String eccId = DpathManager.getEccId();
        // App, group and region must be non-null here, because their getters are called without
        // checks.
        EdasAppModel appModel = connectModel.getApp();
        EdasAppGroupModel groupModel = connectModel.getAppGroup();
        // 设置基础参数
        connectContext.setEccId(eccId);
        logger.info("Get eccId:" + eccId);
        String appId = appModel.getAppId();
        connectContext.setAppId(appId);
        String groupId = groupModel.getGroupId();
        connectContext.setGroupId(groupId);
        String regionId = connectModel.getRegion().getRegionId();
        connectContext.setRegionId(regionId);
        // 只要有一项为空或者all，就直接返回true不必继续执行
        boolean appNotSelected = appModel.getAppId() == null || "all".equals(appModel.getAppId().toLowerCase()) || "-1".equals(appModel.getAppId());
        boolean groupNotSelected = groupModel.getGroupId() == null || "all".equals(groupModel.getGroupId().toLowerCase()) || "-1".equals(groupModel.getGroupId());
        // In that case nothing is registered, and true is returned just as on success.
        if (appNotSelected || groupNotSelected) {
            return true;
        }

        // 将ecc注册到灰度环境
        if (!DpathManager.registerEccToGrayEnv(appModel.getRegionId(), appModel.getAppId(), groupModel.getGroupId(), eccId, logger)) {
            // Registration uses the app model's own region id rather than the connect model's
            // region; this failure is the only path that returns false.
            logger.info("Register ecc to gray environment failed");
            return false;
        }

        return true;
    }

    /**
     * 清理Dpath灰度环境
     * @param connectContext 连接参数
     */
    public static void cleanDpathEnv(EdasRegistryContext connectContext) {
        // Deletion applies the same not-selected test as prepareDpath and also needs a non-blank
        // eccId, so a context where registration was skipped deletes nothing.
        try {
            // 应用或分组未选择时不删除实例
            boolean appNotSelected = connectContext.getAppId() == null || "all".equals(connectContext.getAppId().toLowerCase()) || "-1".equals(connectContext.getAppId());
            boolean groupNotSelected = connectContext.getGroupId() == null || "all".equals(connectContext.getGroupId().toLowerCase()) || "-1".equals(connectContext.getGroupId());
            if (Strings.isNotBlank(connectContext.getEccId()) && !appNotSelected && !groupNotSelected) {
                // 删除实例
                if (!edasApiService.deleteGrayInstance(connectContext.getRegionId(), connectContext.getAppId(), connectContext.getGroupId(), connectContext.getEccId())) {
                    System.out.println("Delete gray instance failed");
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including a failed delete call, is printed and swallowed, so cleanup
            // never throws to its caller.
            t.printStackTrace();
        }
    }

    /**
     * 数据上报
     * @param isLocalContainer 是否是本地容器
     * @param model 伪连接对象
     * @param connectContext 运行连接上下文
     */
    public static void report(boolean isLocalContainer, EdasPreferenceModel.EdasServiceConnectModel model, EdasRegistryContext connectContext) {
        // Products are checked in the order EDAS, SAE, MSE, and only the first match sends an
        // event; if none matches, nothing is sent.
        try {
            // A missing proxy profile is reported as ecs, the same as a non-Kubernetes one.
            boolean isK8sProxy = connectContext.getProxyProfile() != null && connectContext.getProxyProfile().isKubernetesProxy();
            Map<String, String> data = new HashMap<>();
            data.put("deviceId", RDataHelper.getInstance().getDeviceId());
            data.put("container", isLocalContainer ? "true" : "false");
            data.put("proxy", isK8sProxy ? "k8s" : "ecs");
            if (model.isEdasProduct()) {
                data.put("tenantId", connectContext.getTenantId());
                // Null microSpace, userId and address server values are sent as empty strings,
                // while tenantId is stored as it is.
                data.put("microSpace", connectContext.getMicroSpace() == null ? "" : connectContext.getMicroSpace());
                data.put("userId", connectContext.getUserId() == null ? "" : connectContext.getUserId());
                data.put("addressServer", connectContext.getAddressServerHost() == null ? "" : connectContext.getAddressServerHost());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.EDAS_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.EDAS_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());
            } else if (model.isSaeProduct()) {
                data.put("tenantId", connectContext.getTenantId());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.SAE_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.SAE_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());
            } else if (model.isMseProduct()) {
                // The MSE branch takes the cluster from the model, not from the context.
                data.put("instanceId", model.getMseCluster().getInstanceId());
                RDataHelper.getInstance().addREvent(REvent.builder()
                        .domain(EventDomainEnum.CLOUD.name())
                        .eventType(EventTypeEnum.MSE_SERVICE_CONNECT)
                        .traceType(TraceTypeEnum.NORMAL)
                        .traceId(PluginUtils.generateTraceId(EventTypeEnum.MSE_SERVICE_CONNECT))
                        .extraInfo(data)
                        .build());
            }
        }  catch (Throwable t) {
            // Reporting failures are printed and swallowed, so they never reach the caller.
            t.printStackTrace();
        }
    }

    /**
     * Windows Path处理, 将 \ 替换为 \\
     */
    public static String escapeWindowsPath(String path) {
        // Each single backslash becomes two, so C:\work\app becomes C:\\work\\app.
        return path.replace("\\", "\\\\");
    }
}

/*
 * Wraps the EDAS remote API for the IDE plugin: each public method gets a DefaultAcsClient from
 * getAcsClientByRegonId or getAcsClientByEndpoint, sends a request, and maps the response into the
 * plugin's own model objects. Credentials come from the current account in the AccountStore
 * service, and a non-blank EDAS endpoint in the EndpointStore replaces region-based endpoints for
 * every region call. Listing methods catch failures, print them and return whatever sorted list
 * they have built; lookup helpers return null on failure; deploy and detail methods throw
 * DeployException on a non-200 code. The deploy methods return a change order id that
 * getChangeOrder can later query, and the one piece of instance state is a Gson used to turn K8s
 * settings into JSON strings.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasAppGroupModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasImageModel;
import com.tordenix.intellij.model.edas.EdasK8sAppModel;
import com.tordenix.intellij.model.edas.EdasK8sConfModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.edas.model.v20170801.DeployApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployApplicationResponse;
import com.aliyuncs.edas.model.v20170801.DeployK8sApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployK8sApplicationResponse;
import com.aliyuncs.edas.model.v20170801.DeployServerlessApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployServerlessApplicationResponse;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoRequest;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoResponse;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationRequest;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationResponse;
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialRequest;
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialResponse;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenRequest;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;
import com.aliyuncs.edas.model.v20170801.GetServerlessAppConfigDetailRequest;
import com.aliyuncs.edas.model.v20170801.GetServerlessAppConfigDetailResponse;
import com.aliyuncs.edas.model.v20170801.ListAliyunRegionRequest;
import com.aliyuncs.edas.model.v20170801.ListAliyunRegionResponse;
import com.aliyuncs.edas.model.v20170801.ListApplicationRequest;
import com.aliyuncs.edas.model.v20170801.ListApplicationResponse;
import com.aliyuncs.edas.model.v20170801.ListDeployGroupRequest;
import com.aliyuncs.edas.model.v20170801.ListDeployGroupResponse;
import com.aliyuncs.edas.model.v20170801.ListHistoryDeployVersionRequest;
import com.aliyuncs.edas.model.v20170801.ListHistoryDeployVersionResponse;
import com.aliyuncs.edas.model.v20170801.ListUserDefineRegionRequest;
import com.aliyuncs.edas.model.v20170801.ListUserDefineRegionResponse;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigRequest;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigResponse;
import com.aliyuncs.endpoint.EndpointResolver;
import com.aliyuncs.endpoint.ResolveEndpointRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.Gson;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdasApiService {
    /**
     * Group name the server reports for an application's default group; getAppGroups compares
     * against it before renaming the group for display.
     */
    private static final String DEFAULT_GROUP_ORIGIN_NAME = "_DEFAULT_GROUP";
    /**
     * Display name that getAppGroups substitutes for DEFAULT_GROUP_ORIGIN_NAME, so callers get
     * this label rather than the server's name.
     */
    private static final String DEFAULT_GROUP_SHOW_NAME = "默认分组";
    /**
     * Cluster type code that getAllApps compares against to split serverless applications from the
     * rest.
     */
    private static final int SERVERLESS_CLUSTER_TYPE = 8;
    /**
     * Cluster type code that getAllApps excludes from non-serverless listings and getK8sApps
     * requires.
     */
    private static final int K8S_CLUSTER_TYPE = 5;
    /**
     * Used only by getK8sAppInfo, both to parse NAS and local-volume JSON and to turn env, mount
     * and volume lists back into JSON strings.
     */
    private Gson gson = new Gson();
    /**
     * Read and write timeout in milliseconds for every client except the endpoint probe in
     * getRegionByEndpoint.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Errors, including a missing account, propagate as ClientException rather than being caught
     * here.
     */
    public List<RegionModel> getRegionByRegionId(String regionId) throws ClientException {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        return getRegion(defaultAcsClient);
    }

    /**
     * Uses a 3000 ms timeout instead of DEFAULT_TIMEOUT, so checking an endpoint the user typed
     * fails fast; the client sends every request to that endpoint.
     */
    public List<RegionModel> getRegionByEndpoint(String endpoint) throws ClientException {
        DefaultAcsClient defaultAcsClient = getAcsClientByEndpoint(endpoint, 3000);
        return getRegion(defaultAcsClient);
    }

    /**
     * Shared by both region lookups; it maps each RegionEntity's id and name into a RegionModel,
     * keeping the server's order.
     */
    private List<RegionModel> getRegion(DefaultAcsClient defaultAcsClient) throws ClientException {
        ListAliyunRegionRequest request = new ListAliyunRegionRequest();
        ListAliyunRegionResponse response = defaultAcsClient.getAcsResponse(request);
        // A non-200 code returns Collections.emptyList(), which is immutable, so callers must not
        // add to the result; thrown client errors go to the caller.
        if (response.getCode() == 200) {
            List<ListAliyunRegionResponse.RegionEntity> regionEntities = response.getRegionEntityList();
            List<RegionModel> regionModels = new ArrayList<>();
            for (ListAliyunRegionResponse.RegionEntity regionEntity : regionEntities) {
                RegionModel regionModel = new RegionModel();
                regionModel.setRegionId(regionEntity.getId());
                regionModel.setRegionName(regionEntity.getName());
                regionModels.add(regionModel);
            }
            return regionModels;

        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Namespaces are read from the user-defined region list, with each entry's region id and name
     * becoming the namespace id and name. Every failure, including a missing account, is printed,
     * and the method returns the entries gathered so far (usually none).
     */
    public List<EdasNamespaceModel> getNamespaceByRegionId(String regionId, boolean getOnlyDebugNamespace) {
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListUserDefineRegionRequest request = new ListUserDefineRegionRequest();
            // DebugEnable is only set when filtering is wanted; leaving it unset asks for the
            // unfiltered list.
            if (getOnlyDebugNamespace) {
                request.setDebugEnable(true);
            }
            ListUserDefineRegionResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                for (ListUserDefineRegionResponse.UserDefineRegionEntity regionEntity : response.getUserDefineRegionList()) {
                    EdasNamespaceModel namespace = new EdasNamespaceModel();
                    namespace.setNamespaceId(regionEntity.getRegionId());
                    namespace.setNamespaceName(regionEntity.getRegionName());
                    namespaces.add(namespace);
                }
            } else {
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Sorting runs even after a failure, so callers always get a mutable list ordered by
        // NamespaceSortComparator.
        Collections.sort(namespaces, new EdasNamespaceModel.NamespaceSortComparator());
        return namespaces;
    }

    /**
     * Lists all applications in the region with one request, then filters by cluster type on the
     * client: serverless mode keeps only serverless apps, and the other mode keeps everything
     * except serverless and K8s apps.
     */
    public List<EdasAppModel> getAllApps(String regionId, boolean serverless) {
        List<EdasAppModel> apps = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListApplicationRequest request = new ListApplicationRequest();
            request.setRegionId(regionId);
            ListApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                for (ListApplicationResponse.Application application : response.getApplicationList()) {
                    int clusterType = application.getClusterType();

                    // Worked cases: with serverless true, the first clause reduces to clusterType
                    // != 8 and the second is true, so only type 8 is kept; with serverless false,
                    // the first clause is true and the second skips types 8 and 5, so a type 2 app
                    // is kept.
                    if ((!serverless || clusterType != SERVERLESS_CLUSTER_TYPE) && (serverless || clusterType == SERVERLESS_CLUSTER_TYPE || clusterType == K8S_CLUSTER_TYPE)) {
                        continue;
                    }
                    EdasAppModel app = new EdasAppModel();
                    app.setAppId(application.getAppId());
                    app.setAppName(application.getName());
                    app.setRegionId(application.getRegionId());
                    apps.add(app);
                }
            } else {
                // A non-200 response is printed and the method still returns a sorted, empty list.
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(apps, new EdasAppModel.AppComparator());
        return apps;
    }

    /**
     * Sends the same region-wide listing as getAllApps and filters on the client, because the
     * request carries only the region. An app is kept when its regionId equals namespaceId, or
     * equals regionId when namespaceId is null, and its cluster type is K8S_CLUSTER_TYPE.
     */
    public List<EdasK8sAppModel> getK8sApps(String regionId, String namespaceId) {
        List<EdasK8sAppModel> apps = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListApplicationRequest request = new ListApplicationRequest();
            request.setRegionId(regionId);
            String regionAndNamespace;
            // Namespace ids can take the form "region:namespace", while apps in the region's
            // default namespace report the bare region id, so a null namespace matches those. For
            // example, namespace "cn-x:dev" keeps only apps whose regionId is exactly "cn-x:dev".
            if (namespaceId != null) {
                regionAndNamespace =namespaceId ;
            }else {
                regionAndNamespace =regionId ;
            }

            ListApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                for (ListApplicationResponse.Application application : response.getApplicationList()) {
                    if (application.getRegionId().equals(regionAndNamespace) && application.getClusterType() == K8S_CLUSTER_TYPE) {
                        EdasK8sAppModel app = new EdasK8sAppModel();
                        app.setAppId(application.getAppId());
                        app.setAppName(application.getName());
                        app.setRegionId(application.getRegionId());
                        app.setClusterType("K8S");
                        // If an application's type is null, the switch in getAppType throws, and
                        // the catch below ends the listing with only the apps gathered so far.
                        app.setApplicationType(getAppType(application.getApplicationType()));
                        apps.add(app);
                    }
                }
            } else {
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(apps, new EdasK8sAppModel.AppComparator());
        return apps;
    }


    /**
     * Maps the server's application type onto three labels: "Image" and "FatJar" pass through
     * unchanged, and any other non-null value becomes "War".
     */
    private String getAppType(String ApplicationType) {
        switch (ApplicationType) {
            case "Image":
                return "Image";
            case "FatJar":
                return "FatJar";
            default:
                return "War";
        }
    }

    /**
     * Returns the application's deploy groups in server order, tagging each with the given appId;
     * failures are printed and leave the list empty or partly filled.
     */
    public List<EdasAppGroupModel> getAppGroups(String regionId, String appId) {
        List<EdasAppGroupModel> groups = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListDeployGroupRequest request = new ListDeployGroupRequest();
            request.setAppId(appId);
            ListDeployGroupResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                for (ListDeployGroupResponse.DeployGroup group : response.getDeployGroupList()) {
                    EdasAppGroupModel model = new EdasAppGroupModel();
                    model.setAppId(appId);
                    model.setGroupId(group.getGroupId());
                    model.setGroupName(group.getGroupName());
                    groups.add(model);
                }
            } else {
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Renaming happens after the request, so the returned group names never contain
        // DEFAULT_GROUP_ORIGIN_NAME; callers that need to spot the default group must compare
        // against DEFAULT_GROUP_SHOW_NAME or use the group id.
        for (EdasAppGroupModel group : groups) {
            if (DEFAULT_GROUP_ORIGIN_NAME.equals(group.getGroupName())) {
                group.setGroupName(DEFAULT_GROUP_SHOW_NAME);
            }
        }
        return groups;
    }

    /**
     * Asks for a temporary credential for package storage in the region. The result is null when
     * the call throws, when there is no response or credential, or when the credential has no
     * access key id, so callers must check for null before uploading; exceptions are dropped
     * without logging.
     */
    public GetPackageStorageCredentialResponse.Credential applyForCredential(String regionId) {
        try {
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetPackageStorageCredentialRequest request = new GetPackageStorageCredentialRequest();
            GetPackageStorageCredentialResponse response = client.getAcsResponse(request);
            if (response == null || response.getCredential() == null || response.getCredential().getAccessKeyId() == null) {
                return null;
            }
            return response.getCredential();
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Deploys a package that the server downloads from downloadUrl into one group of a standard
     * application. It returns the change order id on a 200 code and otherwise throws
     * DeployException; client errors propagate.
     */
    public String deployPackage(DeployEdasModel config, String downloadUrl) throws Exception {

        DefaultAcsClient client = getAcsClientByRegonId(config.getRegion().getRegionId(), DEFAULT_TIMEOUT);
        DeployApplicationRequest request = new DeployApplicationRequest();
        // A fixed header marks the request as coming from the IDE, while the serverless and K8s
        // deploys send the IDE's full version instead.
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", "idea-1.0.0");

        request.setAppId(config.getApp().getAppId());
        request.setGroupId(config.getAppGroup().getGroupId());
        // The "url" deploy type passes only downloadUrl, so the package must already be reachable
        // there, for example after uploading with a credential from applyForCredential.
        request.setDeployType("url");
        request.setWarUrl(downloadUrl);
        if (config.getVersion() != null && !config.getVersion().isEmpty()) {
            request.setPackageVersion(config.getVersion());
        } else {
            // With no version given, the current time in the JVM's default time zone, formatted as
            // yyyy-MM-dd HH:mm:ss, becomes the package version.
            request.setPackageVersion(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        if (config.getDescription() != null && !config.getDescription().isEmpty()) {
            request.setDesc(config.getDescription());
        } else {
            request.setDesc("From Alibaba Cloud Toolkit");
        }
        // Batch count and batch wait time are sent only when set on the model; otherwise they are
        // left off the request.
        if (config.getBatch() != null) {
            request.setBatch(config.getBatch());
        }
        if (config.getBatchWaitTime() != null) {
            request.setBatchWaitTime(config.getBatchWaitTime());
        }

        DeployApplicationResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getChangeOrderId();
        } else {
            // One server error code, for a group with no running machines, is turned into a
            // multi-line message telling the user how to scale out. It names the app id and app
            // name; every other failure carries the server message unchanged.
            if ("ex.app.deploy.group.empty".equals(response.getMessage())) {
                String appId = config.getApp().getAppId();
                String appName = config.getApp().getAppName();
                String msg = String.format("There is no machine\u00a0in this application\uff0cor machine is stopped. Please scale out machine\u00a0as follow steps\n" +
                        "[ERROR]\u300cEDAS Console - Application List - Application Detail -\u00a0Instance Information\u300d\n" +
                        "[ERROR] OR\n" +
                        "[ERROR] access https://edas.console.aliyun.com/#/detail/%s/appInfo" +
                        ".instances?appName=%s", appId, appName);
                throw new DeployException(msg);
            }
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Deploys a serverless application from either an image (deployImage true, url is the image)
     * or a package (url is the package location). Every optional setting is sent only when it is
     * not blank, and the change order id is read from the response's data block.
     */
    public String deployServerlessPackage(DeployServerlessModel serverlessModel,
                                          boolean deployImage,
                                          String url) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(serverlessModel.getRegion().getRegionId(), DEFAULT_TIMEOUT);
        DeployServerlessApplicationRequest request = new DeployServerlessApplicationRequest();
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());
        request.setAppId(serverlessModel.getApp().getAppId());
        if (!StringUtils.isBlank(serverlessModel.getPackageVersion())) {
            request.setPackageVersion(serverlessModel.getPackageVersion());
        } else {
            // The default version is eight digits: day of month, then hours, minutes and seconds.
            // It carries no month or year.
            request.setPackageVersion(new SimpleDateFormat("ddHHmmss").format(new Date()));
        }

        // Host alias, liveness and readiness apply to both image and package deploys, so they are
        // set before the branch.
        if (!StringUtils.isBlank(serverlessModel.getHostAlias())) {
            request.setCustomHostAlias(serverlessModel.getHostAlias());
        }
        if (!StringUtils.isBlank(serverlessModel.getLiveness())) {
            request.setLiveness(serverlessModel.getLiveness());
        }
        if (!StringUtils.isBlank(serverlessModel.getReadiness())) {
            request.setReadiness(serverlessModel.getReadiness());
        }

        // Command, arguments, envs and minimum ready instances are sent only for image deploys;
        // JDK, web container and jar start options only for package deploys.
        if (deployImage) {
            request.setImageUrl(url);
            if (!StringUtils.isBlank(serverlessModel.getCommand())) {
                request.setCommand(serverlessModel.getCommand());
            }
            if (!StringUtils.isBlank(serverlessModel.getCommandArgs())) {
                request.setCommandArgs(serverlessModel.getCommandArgs());
            }
            if (!StringUtils.isBlank(serverlessModel.getEnvs())) {
                request.setEnvs(serverlessModel.getEnvs());
            }

            if (!StringUtils.isBlank(serverlessModel.getMinReadyInstances())) {
                // Integer.valueOf throws NumberFormatException for non-numeric text, and this
                // happens before any request is sent.
                request.setMinReadyInstances(Integer.valueOf(serverlessModel.getMinReadyInstances()));
            }

        } else {
            request.setPackageUrl(url);
            if (!StringUtils.isBlank(serverlessModel.getJdk())) {
                request.setJdk(serverlessModel.getJdk());
            }

            if (!StringUtils.isBlank(serverlessModel.getWebContainer())) {
                request.setWebContainer(serverlessModel.getWebContainer());
            }

            if (!StringUtils.isBlank(serverlessModel.getJarStartOptions())) {
                request.setJarStartOptions(serverlessModel.getJarStartOptions());
            }

            if (!StringUtils.isBlank(serverlessModel.getJarStartArgs())) {
                request.setJarStartArgs(serverlessModel.getJarStartArgs());
            }
        }

        DeployServerlessApplicationResponse response = client.getAcsResponse(request);

        if (response.getCode() == 200) {
            return response.getData().getChangeOrderId();
        } else {
            // A non-200 code is reported with the server message alone; client errors propagate.
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Deploys a K8s application from an image or a package URL. The string "Using exist settings
     * default" is treated as "keep the current setting", and "Using timestamp default" as
     * "generate a version".
     */
    public String deployK8sPackage(DeployK8sModel k8sModel, boolean deployImage, String url) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(k8sModel.getRegion().getRegionId(), DEFAULT_TIMEOUT);
        DeployK8sApplicationRequest request = new DeployK8sApplicationRequest();
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());
        request.setAppId(k8sModel.getApp().getAppId());

        // Image deploys set only the image; JDK, container and package version are sent only for
        // package deploys.
        if (deployImage) {
            request.setImage(url);
        }else {
            request.setPackageUrl(url);

            String jdk = k8sModel.getEdasK8sConfModel().getJdk();
            // For a blank or sentinel JDK, the current JDK is read through a second API call to
            // getK8sAppInfo and sent explicitly. That lookup can throw DeployException, and it
            // yields null when the app's first deploy group has no "Open JDK" component.
            if (StringUtils.isBlank(jdk) || jdk.equals("Using exist settings default")) {
                EdasK8sAppModel edasK8sAppModel = getK8sAppInfo(k8sModel.getRegion().getRegionId(), k8sModel.getApp().getAppId());
                request.setJDK(edasK8sAppModel.getEdasK8sConfModel().getJdk());
            } else {
                request.setJDK(k8sModel.getEdasK8sConfModel().getJdk());
            }
            String webContainer = k8sModel.getEdasK8sConfModel().getWebContainer();
            // The web container is left off when it is blank, the sentinel, or the fixed runtime
            // label on this line.
            if (!StringUtils.isBlank(webContainer) && !webContainer.equals("标准Java应用运行环境") && !webContainer.equals("Using exist settings default")){
                request.setWebContainer(k8sModel.getEdasK8sConfModel().getWebContainer());
            }
            String edasContainer = k8sModel.getEdasK8sConfModel().getEdasContainerVersion();
            if(!StringUtils.isBlank(edasContainer) && !edasContainer.equals("Using exist settings default")){
                request.setEdasContainerVersion(k8sModel.getEdasK8sConfModel().getEdasContainerVersion());
            }
            String packageVersion = k8sModel.getEdasK8sConfModel().getPackageVersion();
            // A blank or "Using timestamp default" version becomes the current epoch milliseconds
            // as a decimal string, for example "1700000000000".
            if (StringUtils.isBlank(packageVersion) || packageVersion.equals("Using timestamp default"))
            {
                request.setPackageVersion(String.valueOf(System.currentTimeMillis()));
            } else {
                request.setPackageVersion(k8sModel.getEdasK8sConfModel().getPackageVersion());
            }
        }

        // The settings from here on apply to both image and package deploys.
        String cmd = k8sModel.getEdasK8sConfModel().getStartUpCmd();
        // Only the start-up command is checked for the sentinel; args, envs, NAS and volume values
        // are sent whenever they are not blank.
        if (!StringUtils.isBlank(cmd) && !cmd.equals("Using exist settings default")) {
            request.setCommand(cmd);
        }
        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getStartUpArgs())) {
            request.setArgs(k8sModel.getEdasK8sConfModel().getStartUpArgs());
        }

        if(!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getEnvsJson())) {
            request.setEnvs(k8sModel.getEdasK8sConfModel().getEnvsJson());
        }
        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getNasId())) {
            request.setNasId(k8sModel.getEdasK8sConfModel().getNasId());
        }
        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getMountDescs())) {
            request.setMountDescs(k8sModel.getEdasK8sConfModel().getMountDescs());
        }
        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getLocalvolume())) {
            request.setLocalVolume(k8sModel.getEdasK8sConfModel().getLocalvolume());
        }
        // The hooks and probes are checked for null rather than blank, so an empty string is still
        // sent. getK8sAppInfo fills these fields directly from the server, so values read back
        // from an app are sent back unchanged.
        String postJson = k8sModel.getEdasK8sConfModel().getPostStartJson();
        if(postJson != null && !postJson.equals("Using exist settings default")) {
            request.setPostStart(k8sModel.getEdasK8sConfModel().getPostStartJson());
        }
        String preJson = k8sModel.getEdasK8sConfModel().getPreStopJson();
        if(preJson != null && !preJson.equals("Using exist settings default")) {
            request.setPreStop(k8sModel.getEdasK8sConfModel().getPreStopJson());
        }
        String liveJson = k8sModel.getEdasK8sConfModel().getLivenessJson();
        if (liveJson != null && !liveJson.equals("Using exist settings default")) {
            request.setLiveness(k8sModel.getEdasK8sConfModel().getLivenessJson());
        }
        String readJson = k8sModel.getEdasK8sConfModel().getReadinessJson();
        if(readJson != null && !readJson.equals("Using exist settings default")) {
            request.setReadiness(k8sModel.getEdasK8sConfModel().getReadinessJson());
        }
        DeployK8sApplicationResponse response = client.getAcsResponse(request);

        if (response.getCode() == 200) {
            return response.getChangeOrderId();
        } else {
            // A non-200 code throws DeployException with the server message; client errors
            // propagate.
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Returns the namespace's secure token, or null on any failure. A non-200 code is printed,
     * then thrown and caught inside this method, so callers only ever see null.
     */
    public GetSecureTokenResponse.SecureToken getSecureToken(String regionId, String namespaceId) {
        try {
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetSecureTokenRequest request = new GetSecureTokenRequest();
            request.setNamespaceId(namespaceId);
            GetSecureTokenResponse response = client.getAcsResponse(request);
            if (response.getCode() == 200) {
                return response.getSecureToken();
            } else {
                System.out.println(response.getMessage());
                throw new Exception("Failed to get secure token: " + response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the state of a change order returned by a deploy method. The response code is not
     * checked here, so callers must inspect it; client errors propagate.
     */
    public GetChangeOrderInfoResponse getChangeOrder(String regionId, String changeOrderId) throws ClientException {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetChangeOrderInfoRequest request = new GetChangeOrderInfoRequest();
        request.setChangeOrderId(changeOrderId);
        GetChangeOrderInfoResponse response = client.getAcsResponse(request);
        return response;
    }

    /**
     * Returns the full serverless configuration response only on a 200 code; any other code or
     * exception gives null.
     */
    public GetServerlessAppConfigDetailResponse getServerlessPackageType(String regionId, String appId) {
        try {
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetServerlessAppConfigDetailRequest request = new GetServerlessAppConfigDetailRequest();
            request.setAppId(appId);
            GetServerlessAppConfigDetailResponse response = client.getAcsResponse(request);
            if (response.getCode() == 200) {
                return response;
            } else {
                return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Reads region configuration straight from the given endpoint, bypassing EndpointStore and
     * region resolution; any failure gives null.
     */
    public QueryRegionConfigResponse.RegionConfig queryRegionConfigResponse(String endpoint) {
        try {
            DefaultAcsClient client = getAcsClientByEndpoint(endpoint, DEFAULT_TIMEOUT);
            QueryRegionConfigRequest request = new QueryRegionConfigRequest();
            QueryRegionConfigResponse response = client.getAcsResponse(request);
            if (response.getCode() == 200) {
                return response.getRegionConfig();
            } else {
                return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a client whose endpoint resolver returns the fixed endpoint for every request,
     * whatever its region or product. Credentials come from the current account's key pair, and
     * auto retry is off, so each call is a single attempt.
     */
    private DefaultAcsClient getAcsClientByEndpoint(final String endpoint, int timeout) throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        DefaultProfile defaultProfile = DefaultProfile.getProfile();

        HttpClientConfig config = new HttpClientConfig();
        config.setClientType(HttpClientType.ApacheHttpClient);
        config.setReadTimeoutMillis(timeout);
        config.setWriteTimeoutMillis(timeout);
        defaultProfile.setHttpClientConfig(config);

        DefaultAcsClient client = new DefaultAcsClient(DefaultProfile.getProfile(), new BasicCredentials(accountModel.getAk(), accountModel.getSecret()));
        client.setAutoRetry(false);
        // The endpoint is captured as a final parameter, so each client keeps the endpoint it was
        // created with.
        client.setEndpointResolver(new EndpointResolver() {
            @Override
            public String resolve(ResolveEndpointRequest resolveEndpointRequest) throws ClientException {
                return endpoint;
            }
        });
        return client;
    }

    /**
     * Resolves the client for a region. A non-blank EDAS endpoint in EndpointStore wins and the
     * region is ignored; otherwise the region's public EDAS domain is used. It throws
     * ClientException when no account is configured.
     */
    private DefaultAcsClient getAcsClientByRegonId(String regionId, int timeout) throws ClientException {
        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
           return getAcsClientByEndpoint(endpointStore.getModel().getEdasEndpoint(), timeout);
        }

        // keep only the region part of a "region:namespace" id
        if (regionId.contains(":")) {
            // Splitting on ":" keeps the part before the first colon, so "cn-x:dev" becomes
            // "cn-x".
            regionId = regionId.split(":")[0];
        }

        // For example, region "cn-x" gives the domain "edas.cn-x.aliyuncs.com".
        String domain = "edas." + regionId + ".aliyuncs.com";
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        if (accountModel == null) {
            throw new ClientException("account is not configured");
        }
        // The endpoint is registered through the static DefaultProfile.addEndpoint for product
        // "Edas" in this region, so the profile built next resolves EDAS requests to that domain.
        // The call repeats on every client creation.
        DefaultProfile.addEndpoint(regionId, regionId, "Edas", domain);
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());

        HttpClientConfig config = new HttpClientConfig();
        config.setClientType(HttpClientType.ApacheHttpClient);
        config.setReadTimeoutMillis(timeout);
        config.setWriteTimeoutMillis(timeout);
        defaultProfile.setHttpClientConfig(config);

        DefaultAcsClient client = new DefaultAcsClient(defaultProfile);
        // Auto retry is off here too, so a failed or timed-out call surfaces at once to the method
        // that made it.
        client.setAutoRetry(false);
        return client;
    }

    /**
     * Reads the repository name, repository namespace, tag and origin type of the image the K8s
     * application currently uses. A non-200 code throws DeployException.
     */
    public EdasImageModel getImageInfo(String regionId, String appId) throws Exception {
        EdasImageModel imageModel = new EdasImageModel();

        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetK8sApplicationRequest request = new GetK8sApplicationRequest();
        request.setAppId(appId);
        // The same "deploy" origin value is sent as in getK8sAppInfo, which issues an identical
        // request.
        request.setFrom("deploy");
        GetK8sApplicationResponse response = client.getAcsResponse(request);

        if (response.getCode() == 200) {
            imageModel.setRegionId(regionId);
            imageModel.setImageRepoName(response.getApplcation().getImageInfo().getRepoName());
            imageModel.setImageRepoNameSpace(response.getApplcation().getImageInfo().getRepoNamespace());
            imageModel.setImageTag(response.getApplcation().getImageInfo().getTag());
            imageModel.setRepoOriginType(response.getApplcation().getImageInfo().getRepoOriginType());
            return imageModel;
        } else{
            throw new DeployException(response.getMessage());
        }

    }

    /**
     * Builds the application's current K8s settings in the same form that deployK8sPackage reads,
     * so the UI can show them and send them back. Blank ids are rejected before any network call,
     * and a non-200 code throws DeployException.
     */
    public EdasK8sAppModel getK8sAppInfo(String regionId, String appId) throws Exception {
        EdasK8sAppModel edasK8sAppModel = new EdasK8sAppModel();
        if (StringUtils.isBlank(regionId) || StringUtils.isBlank(appId)) {
            throw new DeployException("Application must be selected");
        }else {
            edasK8sAppModel.setAppId(appId);
            edasK8sAppModel.setRegionId(regionId);
        }
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);

        GetK8sApplicationRequest request = new GetK8sApplicationRequest();
        request.setAppId(appId);
        request.setFrom("deploy");
        GetK8sApplicationResponse response = client.getAcsResponse(request);

        if (response.getCode() == 200) {
            EdasImageModel imageModel = new EdasImageModel();
            imageModel.setRegionId(regionId);
            imageModel.setImageRepoName(response.getApplcation().getImageInfo().getRepoName());
            imageModel.setImageRepoNameSpace(response.getApplcation().getImageInfo().getRepoNamespace());
            imageModel.setImageTag(response.getApplcation().getImageInfo().getTag());
            imageModel.setRepoOriginType(response.getApplcation().getImageInfo().getRepoOriginType());
            edasK8sAppModel.setEdasImageModel(imageModel);
            EdasK8sConfModel edasK8sConfModel= new EdasK8sConfModel();
            // The JDK comes from the first deploy group's components only; if several keys start
            // with "Open JDK", the last one wins, and with none the JDK stays unset.
            if (response.getApplcation().getDeployGroups().size() > 0) {
                for (GetK8sApplicationResponse.Applcation.DeployGroup.ComponentsItem componentsItem : response.getApplcation().getDeployGroups().get(0).getComponents()) {
                    if (componentsItem.getComponentKey().startsWith("Open JDK")) {
                        edasK8sConfModel.setJdk(componentsItem.getComponentKey());
                    }
                }
            }

            // A War app with buildpack id -1 gets its Tomcat version from the first group's
            // "apache-tomcat-" component, or the fixed fallback when there are no deploy groups.
            // Its EDAS container version is set to empty, so deployK8sPackage will leave it off.
            if (response.getApplcation().getApp().getBuildpackId() == -1 && response.getApplcation().getApp().getApplicationType().equals("War")) {
                if (response.getApplcation().getDeployGroups().size() > 0) {
                    for (GetK8sApplicationResponse.Applcation.DeployGroup.ComponentsItem componentsItem : response.getApplcation().getDeployGroups().get(0).getComponents()) {
                        if (componentsItem.getComponentKey().startsWith("apache-tomcat-")) {
                            edasK8sConfModel.setWebContainer(componentsItem.getComponentKey());
                        }
                    }
                } else {
                    edasK8sConfModel.setWebContainer("apache-tomcat-7.0.91");
                }
                edasK8sConfModel.setEdasContainerVersion("");
            }else{
                edasK8sConfModel.setEdasContainerVersion(response.getApplcation().getApp().getEdasContainerVersion());
                edasK8sConfModel.setWebContainer("");
            }

            edasK8sConfModel.setStartUpCmd(response.getApplcation().getConf().getK8sCmd());
            edasK8sConfModel.setStartUpArgs(response.getApplcation().getConf().getK8sCmdArgs());
            // The env list is turned straight into JSON, which deployK8sPackage sends as the Envs
            // value whenever it is not blank.
            edasK8sConfModel.setEnvsJson(gson.toJson(response.getApplcation().getApp().getEnvList()));

            String nasInfo = response.getApplcation().getConf().getK8sNasInfo();
            if(!StringUtils.isBlank(nasInfo)) {
                // Gson reads untyped JSON into maps and ArrayLists, so the casts assume nasId is a
                // string and mountDescs is an array of objects with string values. Each entry is
                // rebuilt as a Mount(nasPath, mountPath) and turned back into JSON for the
                // MountDescs value.
                Map<String,Object> nasMap = gson.fromJson(nasInfo, HashMap.class);
                if(nasMap.containsKey("nasId")) {
                    edasK8sConfModel.setNasId((String)(nasMap.get("nasId")));
                }
                if(nasMap.containsKey("mountDescs")) {
                    ArrayList<Map<String,String>> list = (ArrayList<Map<String,String>> )nasMap.get("mountDescs");
                    ArrayList<EdasK8sConfModel.Mount> mounts = new ArrayList<>();
                    for(Map<String,String> e: list) {
                        EdasK8sConfModel.Mount m = new EdasK8sConfModel.Mount(e.get("nasPath"), e.get("mountPath"));
                        mounts.add(m);
                    }
                    edasK8sConfModel.setMountDescs(gson.toJson(mounts));
                }
            }

            // Local volumes follow the same pattern: each localVolumeDOs entry's type, nodePath
            // and mountPath become a VolMount, and the list is turned back into JSON for the
            // LocalVolume value.
            String localvolume = response.getApplcation().getConf().getK8sLocalvolumeInfo();
            if (!StringUtils.isBlank(localvolume)) {
                Map<String,Object> volMap = gson.fromJson(localvolume, HashMap.class);
                if(volMap.containsKey("localVolumeDOs")){
                    ArrayList<Map<String,String>> list = (ArrayList<Map<String,String>> )volMap.get("localVolumeDOs");
                    ArrayList<EdasK8sConfModel.VolMount> mounts = new ArrayList<>();
                    for (Map<String,String> e : list) {
                        EdasK8sConfModel.VolMount m = new EdasK8sConfModel.VolMount(e.get("type"), e.get("nodePath"), e.get("mountPath"));
                        mounts.add(m);
                    }
                    edasK8sConfModel.setLocalvolume(gson.toJson(mounts));
                }
            }

            // Hooks and probes are copied raw; a null stays null, and deployK8sPackage then leaves
            // that setting off.
            edasK8sConfModel.setPostStartJson(response.getApplcation().getConf().getPostStart());
            edasK8sConfModel.setPreStopJson(response.getApplcation().getConf().getPreStop());

            edasK8sConfModel.setLivenessJson(response.getApplcation().getConf().getLiveness());
            edasK8sConfModel.setReadinessJson(response.getApplcation().getConf().getReadiness());

            edasK8sAppModel.setEdasK8sConfModel(edasK8sConfModel);
            return edasK8sAppModel;
        } else{
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Returns the package versions previously deployed for the app, in server order. A non-200
     * code throws DeployException, and client errors propagate.
     */
    public List<String> getHistoryDeployVersion(String regionId,String appId) throws Exception {
        List<String> versions = new ArrayList<>();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        ListHistoryDeployVersionRequest request = new ListHistoryDeployVersionRequest();
        request.setAppId(appId);
        ListHistoryDeployVersionResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            for (ListHistoryDeployVersionResponse.PackageVersion packageVersion : response.getPackageVersionList()) {
                String version = packageVersion.getPackageVersion();
                versions.add(version);
            }
            return versions;
        } else{
            throw new DeployException(response.getMessage());
        }
    }
}

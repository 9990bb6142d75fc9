/*
 * Wraps the EDAS API calls an IntelliJ plugin needs. These cover listing regions, namespaces,
 * apps, deploy groups and swimlanes; deploying packages or images to classic, serverless and
 * Kubernetes apps; reading change orders; toggling gray instances; and running service tests. Each
 * public method builds a new DefaultAcsClient through getAcsClientByRegonId or
 * getAcsClientByEndpoint, which read the current account, custom endpoint and proxy settings from
 * the IDE's AccountStore and EndpointStore services. Most typed requests pass through
 * setRouteHeader, which adds a routing header only when the constructor found a route key. Listing
 * methods mostly swallow errors and return empty lists or null, while deploy and detail methods
 * throw with the server's message.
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
import com.tordenix.intellij.model.edas.EdasCnkitEntryPointModel;
import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
import com.tordenix.intellij.model.edas.EdasImageModel;
import com.tordenix.intellij.model.edas.EdasK8sAppModel;
import com.tordenix.intellij.model.edas.EdasK8sConfModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneGroupModel;
import com.tordenix.intellij.model.edas.EdasK8sSwimLaneModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.model.edas.servicetest.EdasRunApiTestModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.edas.model.v20170801.CheckCnkitNamespaceRequest;
import com.aliyuncs.edas.model.v20170801.CheckCnkitNamespaceResponse;
import com.aliyuncs.edas.model.v20170801.DeleteGrayInstanceRequest;
import com.aliyuncs.edas.model.v20170801.DeleteGrayInstanceResponse;
import com.aliyuncs.edas.model.v20170801.DeployApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployApplicationResponse;
import com.aliyuncs.edas.model.v20170801.DeployK8sApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployK8sApplicationResponse;
import com.aliyuncs.edas.model.v20170801.DeployServerlessApplicationRequest;
import com.aliyuncs.edas.model.v20170801.DeployServerlessApplicationResponse;
import com.aliyuncs.edas.model.v20170801.DescribeAppInstanceListRequest;
import com.aliyuncs.edas.model.v20170801.DescribeAppInstanceListResponse;
import com.aliyuncs.edas.model.v20170801.GetApplicationRequest;
import com.aliyuncs.edas.model.v20170801.GetApplicationResponse;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoRequest;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoResponse;
import com.aliyuncs.edas.model.v20170801.GetClusterRequest;
import com.aliyuncs.edas.model.v20170801.GetClusterResponse;
import com.aliyuncs.edas.model.v20170801.GetCnkitAuthCodeRequest;
import com.aliyuncs.edas.model.v20170801.GetCnkitAuthCodeResponse;
import com.aliyuncs.edas.model.v20170801.GetCnkitEntrypointRequest;
import com.aliyuncs.edas.model.v20170801.GetCnkitEntrypointResponse;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationRequest;
import com.aliyuncs.edas.model.v20170801.GetK8sApplicationResponse;
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialRequest;
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialResponse;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenRequest;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;
import com.aliyuncs.edas.model.v20170801.GetServerlessAppConfigDetailRequest;
import com.aliyuncs.edas.model.v20170801.GetServerlessAppConfigDetailResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageRequest;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceMethodPageRequest;
import com.aliyuncs.edas.model.v20170801.GetServiceMethodPageResponse;
import com.aliyuncs.edas.model.v20170801.GetServiceProvidersPageRequest;
import com.aliyuncs.edas.model.v20170801.GetServiceProvidersPageResponse;
import com.aliyuncs.edas.model.v20170801.GetToolkitProductRequest;
import com.aliyuncs.edas.model.v20170801.GetToolkitProductResponse;
import com.aliyuncs.edas.model.v20170801.InsertGrayInstanceRequest;
import com.aliyuncs.edas.model.v20170801.InsertGrayInstanceResponse;
import com.aliyuncs.edas.model.v20170801.ListAliyunRegionRequest;
import com.aliyuncs.edas.model.v20170801.ListAliyunRegionResponse;
import com.aliyuncs.edas.model.v20170801.ListApplicationEcuRequest;
import com.aliyuncs.edas.model.v20170801.ListApplicationEcuResponse;
import com.aliyuncs.edas.model.v20170801.ListApplicationRequest;
import com.aliyuncs.edas.model.v20170801.ListApplicationResponse;
import com.aliyuncs.edas.model.v20170801.ListDeployGroupRequest;
import com.aliyuncs.edas.model.v20170801.ListDeployGroupResponse;
import com.aliyuncs.edas.model.v20170801.ListHistoryDeployVersionRequest;
import com.aliyuncs.edas.model.v20170801.ListHistoryDeployVersionResponse;
import com.aliyuncs.edas.model.v20170801.ListSwimmingLaneGroupRequest;
import com.aliyuncs.edas.model.v20170801.ListSwimmingLaneGroupResponse;
import com.aliyuncs.edas.model.v20170801.ListSwimmingLaneRequest;
import com.aliyuncs.edas.model.v20170801.ListSwimmingLaneResponse;
import com.aliyuncs.edas.model.v20170801.ListUserDefineRegionRequest;
import com.aliyuncs.edas.model.v20170801.ListUserDefineRegionResponse;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigRequest;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigResponse;
import com.aliyuncs.endpoint.EndpointResolver;
import com.aliyuncs.endpoint.ResolveEndpointRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.common.collect.Lists;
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.util.Strings;

/**
 * No client is cached between calls. Every method builds its own client, so account, endpoint or
 * proxy changes saved in the stores take effect on the next call without recreating this service.
 */
public class EdasApiService {

    /**
     * Name the server reports for an app's default deploy group. getAppGroups replaces it with a
     * localized label before returning, so callers never see this raw value.
     */
    private static final String DEFAULT_GROUP_ORIGIN_NAME = "_DEFAULT_GROUP";

    /**
     * Cluster type codes are compared with ListApplicationResponse.Application.getClusterType().
     * getAllApps and getK8sApps filter apps locally on these constants.
     */
    private static final int SERVERLESS_CLUSTER_TYPE = 8;

    private static final int K8S_CLUSTER_TYPE = 5;

    /**
     * getK8sApps accepts this type alongside K8S_CLUSTER_TYPE. getAllApps in non-serverless mode
     * does not exclude it, so such apps appear in both listings.
     */
    private static final int CUSTOM_K8S_CLUSTER_TYPE = 7;

    /**
     * One Gson instance serves all JSON work here: serializing env and mount lists, parsing NAS
     * and local volume info, and decoding service test replies.
     */
    private Gson gson = new Gson();

    /**
     * Milliseconds, applied separately to the connection, read and write timeouts of each client.
     * A few calls pass 10000 instead.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Optional sink for failure messages. It is null when the no-arg constructor is used, so every
     * use below is guarded by a null check.
     */
    private RunProcessHandler runProcessHandler;

    /**
     * Value sent as the X-EDAS-AT-ROUTER-KEY header. It stays null unless TestEnvService reports a
     * non-empty route header when the service is built.
     */
    private String routeKey = null;

    /**
     * Fallback for getToolkitProducts. It is used when a custom endpoint is configured, when the
     * remote list is empty or unusable, and when the call fails.
     */
    private static final List<String> TOOLKIT_PRODUCTS =
            Lists.newArrayList("edas", "sae", "mse", "seata");

    /**
     * The route key is read only once, here. Later changes to the test environment setting don't
     * reach an instance that already exists.
     */
    public EdasApiService() {
        String apiRouteKey = TestEnvService.getApiRouteHeader();
        if (StringUtils.isNotEmpty(apiRouteKey)) {
            System.out.println(routeKey);
            routeKey = apiRouteKey;
        }
    }

    /**
     * Chains to the no-arg constructor first, so the route key is still loaded, then keeps the
     * handler for error output from later calls.
     */
    public EdasApiService(RunProcessHandler runProcessHandler) {
        this();
        this.runProcessHandler = runProcessHandler;
    }

    /**
     * Queries the product list from the hangzhou region only when no custom EDAS endpoint is set;
     * with a custom endpoint it returns TOOLKIT_PRODUCTS without any call. Null product names are
     * skipped and the rest are lowercased, so items "EDAS", null and "Sae" give ["edas", "sae"]. A
     * non-200 code, an empty list, a list of only nulls, or any throwable also ends in
     * TOOLKIT_PRODUCTS.
     */
    public List<String> getToolkitProducts() {
        try {
            EndpointStore edasStore =
                    ServiceManager.getService(EndpointStore.class);
            EndpointModel endpointModel = edasStore.getModel();

            if (endpointModel == null || StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
                DefaultAcsClient client = getAcsClientByRegonId("cn-hangzhou", DEFAULT_TIMEOUT);
                GetToolkitProductRequest request = new GetToolkitProductRequest();
                setRouteHeader(request);
                GetToolkitProductResponse response = client.getAcsResponse(request);
                // Both conditions must hold. A 200 reply with no products still falls through to
                // the default list.
                if (response.getCode() == 200 && !CollectionUtils.isEmpty(response.getProducts())) {
                    List<String> products = new ArrayList<>();

                    for (GetToolkitProductResponse.Item item: response.getProducts()) {
                        if (item.getProduct() == null) {
                            continue;
                        }
                        products.add(item.getProduct().toLowerCase());
                    }

                    if (!products.isEmpty()) {
                        return products;
                    }
                }
            }
        } catch (Throwable t) {
            // Printing and swallowing here keeps the result non-null for every caller.
            t.printStackTrace();
        }

        return TOOLKIT_PRODUCTS;
    }

    /**
     * Only an SDK ClientException reaches the caller. Any other failure, including the plain
     * Exception getRegion throws on a non-200 code, is swallowed and yields an empty list.
     */
    public List<RegionModel> getRegionByRegionId(String regionId) throws ClientException {

        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            return getRegion(defaultAcsClient);
        } catch (ClientException e) {
            throw e;
        } catch (Throwable t) {
        }

        return Collections.emptyList();
    }

    /**
     * Same error handling as getRegionByRegionId, but the client talks to an explicit endpoint
     * with a 10 second timeout and no region set on its profile.
     */
    public List<RegionModel> getRegionByEndpoint(String endpoint) throws ClientException {
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByEndpoint(null, endpoint, 10000);
            return getRegion(defaultAcsClient);
        } catch (ClientException e) {
            throw e;
        } catch (Throwable t) {
        }
        return Collections.emptyList();
    }

    /**
     * Variant for callers that need to see the failure itself. Every exception, including the
     * non-200 one from getRegion, propagates unchanged.
     */
    public List<RegionModel> getRegionByEndpointThrowExp(String endpoint) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByEndpoint(null, endpoint, 10000);
        return getRegion(defaultAcsClient);
    }

    /**
     * Maps each region entity to a RegionModel holding only its id and name, keeping server order.
     * A code other than 200 becomes a plain Exception whose message carries the code and server
     * message.
     */
    private List<RegionModel> getRegion(DefaultAcsClient defaultAcsClient) throws Exception {
        ListAliyunRegionRequest request = new ListAliyunRegionRequest();
        setRouteHeader(request);
        ListAliyunRegionResponse response = defaultAcsClient.getAcsResponse(request);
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
        }

        throw new Exception(String.format("获取Region失败，错误码:%d, 异常:%s", response.getCode(), response.getMessage()));
    }

    /**
     * On code 200 the server's instance list is returned as is, without copying or mapping. Any
     * other code throws with both code and message in the text.
     */
    public List<DescribeAppInstanceListResponse.Instance> describeAppInstanceList(
            String regionId, String appId) throws Exception {

        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        DescribeAppInstanceListRequest request = new DescribeAppInstanceListRequest();
        setRouteHeader(request);
        request.setAppId(appId);
        DescribeAppInstanceListResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getInstanceList();
        } else {
            throw new Exception(String.format(
                    "获取Pod列表失败，Code:%d, Message:%s",
                    response.getCode(),
                    response.getMessage()));
        }
    }

    /**
     * Same request and error pattern as describeAppInstanceList, here for the ECU entries of a
     * classic app.
     */
    public List<ListApplicationEcuResponse.EcuEntity> listApplicationEcu(
            String regionId, String appId) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        ListApplicationEcuRequest request = new ListApplicationEcuRequest();
        setRouteHeader(request);
        request.setAppId(appId);
        ListApplicationEcuResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getEcuInfoList();
        } else {
            throw new Exception(String.format(
                    "获取ECS列表失败，Code:%d, Message:%s",
                    response.getCode(),
                    response.getMessage()));
        }

    }

    /**
     * Returns true only when the reply has a data block and its debug flag is non-null and true. A
     * missing block or flag counts as false, not as an error; only a non-200 code throws.
     */
    public boolean checkCnkitNamespace(String regionId, String namespaceId) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        CheckCnkitNamespaceRequest request = new CheckCnkitNamespaceRequest();
        setRouteHeader(request);
        request.setNamespaceId(namespaceId);
        CheckCnkitNamespaceResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getData() != null && response.getData().getDebugEnable() != null
                    && response.getData().getDebugEnable();
        } else {
            throw new Exception(String.format(
                    "获取微服务空间调试开关失败，Code:%d, Message:%s",
                    response.getCode(),
                    response.getMessage()));
        }
    }

    /**
     * Converts the model's entry point type to the API's integer code: Ingress sends 1, while
     * PublicLoadBalancer and any other value send 0.
     */
    public List<EdasCnkitEntryPointModel> getCnkitEntryPoint(String regionId, String clusterId,
                                                             EdasCnkitEntryPointModel.Type type) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetCnkitEntrypointRequest request = new GetCnkitEntrypointRequest();
        setRouteHeader(request);
        request.setClusterId(clusterId);
        switch (type) {
            case PublicLoadBalancer:
                request.setType(0);
                break;
            case Ingress:
                request.setType(1);
                break;
            default:
                request.setType(0);
                break;
        }
        GetCnkitEntrypointResponse response = defaultAcsClient.getAcsResponse(request);
        // A missing entrypoint or entry list still returns the empty list created here rather than
        // throwing. The early return inside the loop hands back this same list.
        if (response.getCode() == 200) {
            List<EdasCnkitEntryPointModel> entryPoints = new ArrayList<>();
            if (response.getEntrypoint() != null) {
                if (response.getEntrypoint().getEntries() != null) {
                    for (GetCnkitEntrypointResponse.Entrypoint.Entry entry : response.getEntrypoint().getEntries()) {
                        EdasCnkitEntryPointModel entryPointModel = new EdasCnkitEntryPointModel();
                        entryPointModel.setHost(entry.getHost());
                        entryPointModel.setIp(entry.getIp());
                        entryPointModel.setPort(entry.getPort());
                        entryPointModel.setProtocol(entry.getBizProtocol());

                        // Reverses the request mapping for each entry: 0 becomes
                        // PublicLoadBalancer, 1 becomes Ingress, and any other code becomes
                        // Unknown.
                        switch (entry.getType()) {
                            case 0:
                                entryPointModel.setType(EdasCnkitEntryPointModel.Type.PublicLoadBalancer);
                                break;
                            case 1:
                                entryPointModel.setType(EdasCnkitEntryPointModel.Type.Ingress);
                                break;
                            default:
                                entryPointModel.setType(EdasCnkitEntryPointModel.Type.Unknown);
                                break;
                        }

                        entryPoints.add(entryPointModel);
                    }

                    return entryPoints;
                }
            }

            return entryPoints;
        } else {
            throw new Exception(String.format(
                    "获取Cnkit入口失败，Code:%d, Message:%s",
                    response.getCode(),
                    response.getMessage()));
        }
    }

    /**
     * Uses the configured custom EDAS endpoint when there is one, otherwise the hangzhou region.
     * Both paths use a 10 second timeout instead of DEFAULT_TIMEOUT. A non-200 code throws with
     * the code and message.
     */
    public String getCnkitAuthCode() throws Exception {
        EndpointStore edasStore =
                ServiceManager.getService(EndpointStore.class);
        EndpointModel endpointModel = edasStore.getModel();

        DefaultAcsClient client;
        if (endpointModel != null && !StringUtils.isBlank(endpointModel.getEdasEndpoint())) {
            client = getAcsClientByEndpoint(null, endpointModel.getEdasEndpoint(), 10000);
        } else {
            client = getAcsClientByRegonId("cn-hangzhou", 10000);
        }

        GetCnkitAuthCodeRequest request = new GetCnkitAuthCodeRequest();
        setRouteHeader(request);
        GetCnkitAuthCodeResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getAuthCode();
        }

        throw new Exception(
                String.format("Failed to generate auth code, http code: %d, message: %s",
                        response.getCode(), response.getMessage())
        );
    }

    /**
     * When getOnlyDebugNamespace is true, the request asks the server to filter to debug-enabled
     * namespaces; when false the flag is left off entirely. Each user-defined region entity
     * becomes a namespace, with the entity's region id used as the namespace id. Failures are
     * printed and swallowed, and the possibly empty list is still sorted with
     * NamespaceSortComparator.
     */
    public List<EdasNamespaceModel> getNamespaceByRegionId(String regionId, boolean getOnlyDebugNamespace) {
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListUserDefineRegionRequest request = new ListUserDefineRegionRequest();
            setRouteHeader(request);
            if (getOnlyDebugNamespace) {
                request.setDebugEnable(true);
            }
            ListUserDefineRegionResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListUserDefineRegionResponse.UserDefineRegionEntity> regionEntityList = response.getUserDefineRegionList();
                for (ListUserDefineRegionResponse.UserDefineRegionEntity regionEntity : regionEntityList) {
                    EdasNamespaceModel namespace = new EdasNamespaceModel();
                    namespace.setNamespaceId(regionEntity.getRegionId());
                    namespace.setNamespaceName(regionEntity.getRegionName());
                    namespace.setUserId(regionEntity.getUserId());
                    namespaces.add(namespace);
                }
            } else {
                // On a non-200 code the request id goes to the run console when one is attached,
                // and the message goes to stdout. The method then returns whatever list it has,
                // which is empty here.
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(namespaces, new EdasNamespaceModel.NamespaceSortComparator());
        return namespaces;
    }

    /**
     * Unlike getAllApps, the logical region filter is applied by the server, and failures are
     * thrown rather than swallowed. The non-200 exception raised inside the try is also caught by
     * the catch below and re-wrapped, so its text ends up nested after the outer prefix. SDK
     * errors get that same outer prefix. The result is sorted with AppComparator.
     */
    public List<EdasAppModel> getNamespaceApps(String regionId, String logicalRegionId) throws Exception {
        List<EdasAppModel> apps = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListApplicationRequest request = new ListApplicationRequest();
            request.setLogicalRegionId(logicalRegionId);
            setRouteHeader(request);
            ListApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListApplicationResponse.Application> applicationList = response.getApplicationList();
                for (ListApplicationResponse.Application application : applicationList) {
                    EdasAppModel app = new EdasAppModel();
                    app.setAppId(application.getAppId());
                    app.setAppName(application.getName());
                    app.setRegionId(application.getRegionId());
                    app.setNewClusterType(application.getClusterType());
                    app.setClusterId(application.getClusterId());
                    // Count and instances are copied only when the server sent them, so the model
                    // keeps its own defaults for absent values.
                    if (application.getRunningInstanceCount() != null) {
                        app.setRunningInstanceCount(application.getRunningInstanceCount());
                    }
                    if (application.getInstances() != null) {
                        app.setInstances(application.getInstances());
                    }
                    apps.add(app);
                }
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                throw new Exception("请求失败，requestId:" + response.getRequestId() + ", 报错信息为: " + response.getMessage());
            }
        }catch (Throwable t) {
            throw new Exception("请求失败，报错信息为: " + t.getMessage());
        }
        Collections.sort(apps, new EdasAppModel.AppComparator());
        return apps;
    }

    /**
     * Lists every app in the region and filters by cluster type locally. With serverless true,
     * only SERVERLESS_CLUSTER_TYPE apps are kept. With false, SERVERLESS_CLUSTER_TYPE and
     * K8S_CLUSTER_TYPE apps are dropped and all others are kept. For example, apps of types 8, 5,
     * 7 and 1 give one app for true and two, types 7 and 1, for false. Errors are swallowed and
     * the result is sorted.
     */
    public List<EdasAppModel> getAllApps(String regionId, boolean serverless) {
        List<EdasAppModel> apps = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListApplicationRequest request = new ListApplicationRequest();
            setRouteHeader(request);
            ListApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListApplicationResponse.Application> applicationList = response.getApplicationList();
                for (ListApplicationResponse.Application application : applicationList) {
                    int clusterType = application.getClusterType();
                    if (serverless && clusterType == SERVERLESS_CLUSTER_TYPE) {
                        EdasAppModel app = new EdasAppModel();
                        app.setAppId(application.getAppId());
                        app.setAppName(application.getName());
                        app.setRegionId(application.getRegionId());
                        apps.add(app);
                    }

                    if (!serverless) {
                        if (clusterType == SERVERLESS_CLUSTER_TYPE || clusterType == K8S_CLUSTER_TYPE) {
                            continue;
                        }

                        EdasAppModel app = new EdasAppModel();
                        app.setAppId(application.getAppId());
                        app.setAppName(application.getName());
                        app.setRegionId(application.getRegionId());
                        apps.add(app);
                    }
                }
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                System.out.println(response.getMessage());
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(apps, new EdasAppModel.AppComparator());
        return apps;
    }

    /**
     * Fetches all apps in the region, then keeps only those matching the chosen id whose cluster
     * type is K8S_CLUSTER_TYPE or CUSTOM_K8S_CLUSTER_TYPE. Each kept app is labelled "K8S" and
     * given a type label through getAppType. Errors are swallowed and the result is sorted with
     * the K8s AppComparator.
     */
    public List<EdasK8sAppModel> getK8sApps(String regionId, String namespaceId) {
        List<EdasK8sAppModel> apps = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListApplicationRequest request = new ListApplicationRequest();
            setRouteHeader(request);
            request.setRegionId(regionId);
            // The namespace id, or the region id when namespaceId is null, is compared for exact
            // equality with each application's region id field. So with namespaceId "r:ns", only
            // apps whose region id is exactly "r:ns" pass.
            String regionAndNamespace;
            if (namespaceId != null) {
                regionAndNamespace = namespaceId;
            } else {
                regionAndNamespace = regionId;
            }

            ListApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListApplicationResponse.Application> applicationList = response.getApplicationList();
                for (ListApplicationResponse.Application application : applicationList) {
                    if (application.getRegionId().equals(regionAndNamespace) && (application.getClusterType() == K8S_CLUSTER_TYPE || application.getClusterType() == CUSTOM_K8S_CLUSTER_TYPE)) {
                        EdasK8sAppModel app = new EdasK8sAppModel();
                        app.setAppId(application.getAppId());
                        app.setAppName(application.getName());
                        app.setRegionId(application.getRegionId());
                        app.setClusterType("K8S");
                        app.setApplicationType(getAppType(application.getApplicationType()));
                        apps.add(app);
                    }
                }
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                System.out.println(response.getMessage());
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(apps, new EdasK8sAppModel.AppComparator());
        return apps;
    }

    /**
     * Detail lookup sent without the route header. Code 200 returns the application block; any
     * other code throws with code and message.
     */
    public GetK8sApplicationResponse.Applcation getK8sApplication(String regionId, String appId) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetK8sApplicationRequest request = new GetK8sApplicationRequest();
        request.setAppId(appId);
        GetK8sApplicationResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getApplcation();
        }

        throw new Exception(String.format(
                "获取K8s应用信息失败，Code:%d, Message:%s",
                response.getCode(),
                response.getMessage()));
    }

    /**
     * Same shape as getK8sApplication, for a cluster: no route header, and any code other than 200
     * throws.
     */
    public GetClusterResponse.Cluster getCluster(String regionId, String clusterId) throws Exception {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetClusterRequest request = new GetClusterRequest();
        request.setClusterId(clusterId);
        GetClusterResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getCluster();
        } else {
            throw new Exception(String.format(
                    "获取集群信息失败，Code:%d, Message:%s",
                    response.getCode(),
                    response.getMessage()));
        }
    }

    /**
     * Returns null both on a non-200 code and on any throwable, so callers can't tell the two
     * apart. No route header is added.
     */
    public GetApplicationResponse.Applcation getApplication(String regionId, String appId) {
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetApplicationRequest request = new GetApplicationRequest();
            request.setAppId(appId);
            GetApplicationResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                return response.getApplcation();
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Normalizes the server's application type to one of three labels. Blank, null and "Image"
     * give "Image"; "FatJar" gives "FatJar"; any other value, such as "War" or "Jar", gives "War".
     */
    private String getAppType(String ApplicationType) {
        if (Strings.isBlank(ApplicationType)) {
            return "Image";
        }

        switch (ApplicationType) {
            case "Image":
                return "Image";
            case "FatJar":
                return "FatJar";
        }

        return "War";
    }

    /**
     * Lists swimlane groups for a logical region, without the route header. A non-200 code and any
     * exception both return what was collected, which is then an empty list.
     */
    public List<EdasK8sSwimLaneGroupModel> listSwimmingLaneGroup(String regionId, String logicalRegionId) {
        List<EdasK8sSwimLaneGroupModel> groups = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListSwimmingLaneGroupRequest request = new ListSwimmingLaneGroupRequest();
            request.setLogicalRegionId(logicalRegionId);
            ListSwimmingLaneGroupResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListSwimmingLaneGroupResponse.SwimmingLaneGroup> data = response.getData();
                for (ListSwimmingLaneGroupResponse.SwimmingLaneGroup group : data) {
                    EdasK8sSwimLaneGroupModel model = new EdasK8sSwimLaneGroupModel();
                    model.setId(group.getId());
                    model.setName(group.getName());
                    groups.add(model);
                }
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return groups;
    }

    /**
     * Lists the lanes of one group with their id, name and tag. Error handling is the same silent
     * pattern as listSwimmingLaneGroup.
     */
    public List<EdasK8sSwimLaneModel> listSwimmingLane(String regionId, Long groupId) {
        List<EdasK8sSwimLaneModel> lanes = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListSwimmingLaneRequest request = new ListSwimmingLaneRequest();
            request.setGroupId(groupId);
            ListSwimmingLaneResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListSwimmingLaneResponse.SwimmingLane> lanesEntity = response.getData();
                for (ListSwimmingLaneResponse.SwimmingLane lane : lanesEntity) {
                    EdasK8sSwimLaneModel model = new EdasK8sSwimLaneModel();
                    model.setId(lane.getId());
                    model.setName(lane.getName());
                    model.setTag(lane.getTag());
                    lanes.add(model);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return lanes;
    }

    /**
     * Each group's id and name come from the server, while the app id is copied from the argument.
     * The rename loop after the try runs whether the call succeeded or not, so on failure it
     * simply walks an empty list.
     */
    public List<EdasAppGroupModel> getAppGroups(String regionId, String appId) {
        List<EdasAppGroupModel> groups = new ArrayList<>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListDeployGroupRequest request = new ListDeployGroupRequest();
            setRouteHeader(request);
            request.setAppId(appId);
            ListDeployGroupResponse response = defaultAcsClient.getAcsResponse(request);
            if (response.getCode() == 200) {
                List<ListDeployGroupResponse.DeployGroup> deployGroupList = response.getDeployGroupList();
                for (ListDeployGroupResponse.DeployGroup group : deployGroupList) {
                    EdasAppGroupModel model = new EdasAppGroupModel();
                    model.setAppId(appId);
                    model.setGroupId(group.getGroupId());
                    model.setGroupName(group.getGroupName());
                    groups.add(model);
                }
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                System.out.println(response.getMessage());
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        for (EdasAppGroupModel group : groups) {
            if (DEFAULT_GROUP_ORIGIN_NAME.equals(group.getGroupName())) {
                group.setGroupName("默认分组");
            }
        }
        return groups;
    }

    /**
     * Returns the package storage credential. It returns null when the response, the credential or
     * its access key id is missing, and also when any throwable occurs, so callers only need to
     * check for null.
     */
    public GetPackageStorageCredentialResponse.Credential applyForCredential(String regionId) {
        try {
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetPackageStorageCredentialRequest request = new GetPackageStorageCredentialRequest();
            setRouteHeader(request);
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
     * Deploys a package already reachable at downloadUrl to one group of a classic app, using the
     * "url" deploy type. It returns the change order id, which getChangeOrder accepts. The region
     * comes from config.getRegion(), and the app and group ids come from the config models.
     */
    public String deployPackage(DeployEdasModel config, String downloadUrl) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(config.getRegion().getRegionId(), DEFAULT_TIMEOUT);

        DeployApplicationRequest request = new DeployApplicationRequest();
        // Tags the request with the running IDE's full version string so the deploy source is
        // recorded with it.
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());
        setRouteHeader(request);
        request.setAppId(config.getApp().getAppId());
        request.setGroupId(config.getAppGroup().getGroupId());
        request.setDeployType("url");
        request.setWarUrl(downloadUrl);

        // A null or empty version is replaced by the current local time, formatted as
        // year-month-day hour:minute:second. An empty description is likewise replaced by a fixed
        // label.
        if (config.getVersion() != null && !config.getVersion().isEmpty()) {
            request.setPackageVersion(config.getVersion());
        } else {
            request.setPackageVersion(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }

        if (config.getDescription() != null && !config.getDescription().isEmpty()) {
            request.setDesc(config.getDescription());
        } else {
            request.setDesc("From Alibaba Cloud Toolkit");
        }

        // Batch count and batch wait time are sent only when non-null; otherwise they are left off
        // the request.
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
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }

            // This specific error message means the target group has no usable machines. It is
            // turned into a DeployException carrying scale-out steps and a console address built
            // from the app id and name. Every other failure message is thrown as is.
            if ("ex.app.deploy.group.empty".equals(response.getMessage())) {
                String appId = config.getApp().getAppId();
                String appName = config.getApp().getAppName();

                String msg = String.format("There is no machine\u00a0in this application，or machine is stopped. Please scale out machine\u00a0as follow steps\n" +
                        "[ERROR]「EDAS Console - Application List - Application Detail -\u00a0Instance Information」\n" +
                        "[ERROR] OR\n" +
                        "[ERROR] access https://edas.console.aliyun.com/#/detail/%s/appInfo.instances?appName=%s", appId, appName);

                throw new DeployException(msg);
            }

            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Deploys to a serverless app, either as an image, when deployImage is true and url is the
     * image, or as a package, when url is the package address. A blank package version becomes
     * eight digits of the current day, hour, minute and second. Optional fields are set only when
     * non-blank, so blank form values are left off the request.
     */
    public String deployServerlessPackage(DeployServerlessModel serverlessModel, boolean deployImage, String url) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(serverlessModel.getRegion().getRegionId(), DEFAULT_TIMEOUT);

        DeployServerlessApplicationRequest request = new DeployServerlessApplicationRequest();
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());
        setRouteHeader(request);
        request.setAppId(serverlessModel.getApp().getAppId());

        if (!StringUtils.isBlank(serverlessModel.getPackageVersion())) {
            request.setPackageVersion(serverlessModel.getPackageVersion());
        } else {
            request.setPackageVersion(new SimpleDateFormat("ddHHmmss").format(new Date()));
        }

        if (!StringUtils.isBlank(serverlessModel.getHostAlias())) {
            request.setCustomHostAlias(serverlessModel.getHostAlias());
        }

        if (!StringUtils.isBlank(serverlessModel.getLiveness())) {
            request.setLiveness(serverlessModel.getLiveness());
        }

        if (!StringUtils.isBlank(serverlessModel.getReadiness())) {
            request.setReadiness(serverlessModel.getReadiness());
        }

        // Image deploys carry command, args, envs and minimum ready instances. Package deploys
        // carry JDK, web container and jar start options instead. Values for the other mode are
        // ignored even if filled in.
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

            // The model holds this count as a string and it is parsed here, so a non-numeric value
            // throws NumberFormatException to the caller before any request is sent.
            if (!StringUtils.isBlank(serverlessModel.getMinReadyInstances())) {
                request.setMinReadyInstances(Integer.valueOf(serverlessModel.getMinReadyInstances()));
            }
        } else  {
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
            // On success the change order id sits inside the data block, unlike the top-level
            // field read by deployPackage and deployK8sPackage. Failures throw DeployException
            // with only the server message.
            return response.getData().getChangeOrderId();
        } else {
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Deploys an image or a package to a Kubernetes app and returns the change order id. In the
     * config model, the value "Using exist settings default" marks a field to leave off the
     * request, and "Using timestamp default" does the same for the package version. Package-only
     * fields are read only when deployImage is false; the command, args, storage, hook and probe
     * fields apply to both modes.
     */
    public String deployK8sPackage(DeployK8sModel k8sModel, boolean deployImage, String url) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(k8sModel.getRegion().getRegionId(), DEFAULT_TIMEOUT);

        DeployK8sApplicationRequest request = new DeployK8sApplicationRequest();
        setRouteHeader(request);
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());

        request.setAppId(k8sModel.getApp().getAppId());

        if (deployImage) {
            request.setImage(url);
        } else {
            request.setPackageUrl(url);
            // Chooses the JDK in three ways. A real value is sent as is. A blank value is filled
            // from the app's current settings through getK8sAppInfo. The sentinel also triggers
            // that lookup but sends no JDK. The lookup is an extra API call whose failure throws
            // out of this method.
            String jdk = k8sModel.getEdasK8sConfModel().getJdk();
            if (!StringUtils.isBlank(jdk) && !jdk.equals("Using exist settings default")) {
                request.setJDK(k8sModel.getEdasK8sConfModel().getJdk());
            } else {
                EdasK8sAppModel edasK8sAppModel = getK8sAppInfo(k8sModel.getRegion().getRegionId(), k8sModel.getApp().getAppId());
                if (!"Using exist settings default".equals(jdk)) {
                    request.setJDK(edasK8sAppModel.getEdasK8sConfModel().getJdk());
                }
            }
            String webContainer = k8sModel.getEdasK8sConfModel().getWebContainer();
            // Besides blank and the sentinel, the localized label for the standard Java runtime
            // also means no web container is sent.
            if (!StringUtils.isBlank(webContainer) && !webContainer.equals("标准Java应用运行环境") && !webContainer.equals("Using exist settings default")) {
                request.setWebContainer(k8sModel.getEdasK8sConfModel().getWebContainer());
            }
            String edasContainer = k8sModel.getEdasK8sConfModel().getEdasContainerVersion();
            if (!StringUtils.isBlank(edasContainer) && !edasContainer.equals("Using exist settings default")) {
                request.setEdasContainerVersion(k8sModel.getEdasK8sConfModel().getEdasContainerVersion());
            }
            String packageVersion = k8sModel.getEdasK8sConfModel().getPackageVersion();
            // Without an explicit version, the package version is the current epoch milliseconds
            // as a decimal string, e.g. 1700000000000 becomes "1700000000000".
            if (!StringUtils.isBlank(packageVersion) && !packageVersion.equals("Using timestamp default")) {
                request.setPackageVersion(k8sModel.getEdasK8sConfModel().getPackageVersion());
            } else {
                request.setPackageVersion(String.valueOf(System.currentTimeMillis()));
            }
        }

        String cmd = k8sModel.getEdasK8sConfModel().getStartUpCmd();
        if (!StringUtils.isBlank(cmd) && !cmd.equals("Using exist settings default")) {
            request.setCommand(cmd);
        }

        // Args, envs, NAS id, mount descriptions and local volume are sent whenever non-blank; no
        // sentinel check applies to them.
        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getStartUpArgs())) {
            request.setArgs(k8sModel.getEdasK8sConfModel().getStartUpArgs());
        }

        if (!StringUtils.isBlank(k8sModel.getEdasK8sConfModel().getEnvsJson())) {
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

        // These four hook and probe fields use a null check rather than a blank check, so an empty
        // string is still sent. Only null and the sentinel are skipped.
        String postJson = k8sModel.getEdasK8sConfModel().getPostStartJson();
        if (postJson != null && !postJson.equals("Using exist settings default")) {
            request.setPostStart(k8sModel.getEdasK8sConfModel().getPostStartJson());
        }

        String preJson = k8sModel.getEdasK8sConfModel().getPreStopJson();
        if (preJson != null && !preJson.equals("Using exist settings default")) {
            request.setPreStop(k8sModel.getEdasK8sConfModel().getPreStopJson());
        }

        String liveJson = k8sModel.getEdasK8sConfModel().getLivenessJson();
        if (liveJson != null && !liveJson.equals("Using exist settings default")) {
            request.setLiveness(k8sModel.getEdasK8sConfModel().getLivenessJson());
        }

        String readJson = k8sModel.getEdasK8sConfModel().getReadinessJson();
        if (readJson != null && !readJson.equals("Using exist settings default")) {
            request.setReadiness(k8sModel.getEdasK8sConfModel().getReadinessJson());
        }

        DeployK8sApplicationResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            return response.getChangeOrderId();
        } else {
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Fetches a secure token for one namespace. A non-200 code prints the message to stdout and
     * the request id to the run console when attached, then throws.
     */
    public GetSecureTokenResponse.SecureToken getSecureToken(String regionId, String namespaceId) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetSecureTokenRequest request = new GetSecureTokenRequest();
        setRouteHeader(request);
        request.setNamespaceId(namespaceId);
        GetSecureTokenResponse response = client.getAcsResponse(request);
        if(response.getCode() == 200) {
            return response.getSecureToken();
        } else {
            System.out.println(response.getMessage());
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            throw new Exception("Failed to get secure token: " + response.getMessage());
        }
    }

    /**
     * Returns the raw response without checking its code, so callers must read the code and order
     * status themselves. Only SDK errors throw here.
     */
    public GetChangeOrderInfoResponse getChangeOrder(String regionId, String changeOrderId) throws ClientException {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetChangeOrderInfoRequest request = new GetChangeOrderInfoRequest();
        setRouteHeader(request);
        request.setChangeOrderId(changeOrderId);
        return client.getAcsResponse(request);
    }

    /**
     * Returns the whole serverless config detail response, or null on a non-200 code or any
     * throwable. No route header is added.
     */
    public GetServerlessAppConfigDetailResponse getServerlessPackageType(String regionId, String appId) {
        try {
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetServerlessAppConfigDetailRequest request = new GetServerlessAppConfigDetailRequest();
            request.setAppId(appId);
            GetServerlessAppConfigDetailResponse response = client.getAcsResponse(request);
            if (response.getCode() != 200) {
                return null;
            }
            return response;
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the client from the given endpoint rather than a region, and returns the region
     * config on code 200. It returns null otherwise or on any throwable, reporting the request id
     * when a handler is attached.
     */
    public QueryRegionConfigResponse.RegionConfig queryRegionConfigResponse(String endpoint) {
        try {
            DefaultAcsClient client = getAcsClientByEndpoint(null, endpoint, DEFAULT_TIMEOUT);
            QueryRegionConfigRequest request = new QueryRegionConfigRequest();
            setRouteHeader(request);
            QueryRegionConfigResponse response = client.getAcsResponse(request);
            if (response.getCode() == 200) {
                return response.getRegionConfig();
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a client that sends every request to the given endpoint, because the resolver below
     * ignores the request and always returns it. Credentials come from the current account in
     * AccountStore. A non-null regionId only selects the profile's region. When EndpointStore
     * enables the proxy, the HTTP layer is a custom client class that reads PROXY_HOST and
     * PROXY_PORT ext params. Auto retry is off, so each call is attempted once.
     */
    private DefaultAcsClient getAcsClientByEndpoint(String regionId, final String endpoint,
                                                    int timeout) throws ClientException {
        AccountStore accountStore =
                ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        DefaultProfile defaultProfile;
        if (regionId != null) {
            defaultProfile = DefaultProfile.getProfile(regionId);
        } else {
            defaultProfile = DefaultProfile.getProfile();
        }

        // The same timeout value bounds connecting, reading and writing, so a slow call can wait
        // up to that long in each phase.
        HttpClientConfig config = new HttpClientConfig();
        config.setConnectionTimeoutMillis(timeout);
        config.setReadTimeoutMillis(timeout);
        config.setWriteTimeoutMillis(timeout);

        EndpointModel endpointModel = ((EndpointStore) ServiceManager.getService(EndpointStore.class)).getModel();

        if (endpointModel != null && endpointModel.isUseProxy()) {
            config.setClientType(HttpClientType.Custom);
            config.setCustomClientClassName(
                    "com.tordenix.intellij.service.edas.proxy.EdasProxyApacheHttpClient");
            config.setExtParam("PROXY_HOST", endpointModel.getProxyHost());
            config.setExtParam("PROXY_PORT", endpointModel.getProxyPort());
        } else {
            config.setClientType(HttpClientType.ApacheHttpClient);
        }

        defaultProfile.setHttpClientConfig(config);

        DefaultAcsClient client =
                new DefaultAcsClient(defaultProfile,
                        new BasicCredentials(accountModel.getAk(), accountModel.getSecret()));
        client.setAutoRetry(false);
        // Every product and region resolves to the fixed endpoint, which lets a custom or private
        // EDAS deployment replace the public domains.
        client.setEndpointResolver(new EndpointResolver(){

            @Override
            public String resolve(ResolveEndpointRequest request) throws ClientException {
                return endpoint;
            }

        });

        return client;
    }

    /**
     * Builds a client for a region id. A configured custom EDAS endpoint takes precedence, and the
     * region id is passed on unchanged. Otherwise anything after a colon is dropped:
     * "cn-shanghai:dev" becomes "cn-shanghai", with domain "edas.cn-shanghai.aliyuncs.com". A
     * missing current account raises ClientException. Timeouts, proxy selection and disabled retry
     * match getAcsClientByEndpoint.
     */
    private DefaultAcsClient getAcsClientByRegonId(
            String regionId, int timeout) throws ClientException {
        EndpointStore endpointStore =
                ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            return getAcsClientByEndpoint(regionId, endpointStore.getModel().getEdasEndpoint(), timeout);
        }

        if (regionId.contains(":")) {
            regionId = regionId.split(":")[0];
        }

        String domain = "edas." + regionId + ".aliyuncs.com";
        AccountStore accountStore =
                ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();

        if (accountModel == null) {
            throw new ClientException("account is not configured");
        }

        // The domain is registered for product "Edas" under the stripped region before the profile
        // is created, so requests built for that region resolve to it.
        DefaultProfile.addEndpoint(regionId, regionId, "Edas", domain);
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());

        HttpClientConfig config = new HttpClientConfig();
        config.setReadTimeoutMillis(timeout);
        config.setWriteTimeoutMillis(timeout);
        config.setConnectionTimeoutMillis(timeout);

        EndpointModel endpointModel = ((EndpointStore) ServiceManager.getService(EndpointStore.class)).getModel();
        if (endpointModel != null && endpointModel.isUseProxy()) {
            config.setClientType(HttpClientType.Custom);
            config.setCustomClientClassName(
                    "com.tordenix.intellij.service.edas.proxy.EdasProxyApacheHttpClient");
            config.setExtParam("PROXY_HOST", endpointModel.getProxyHost());
            config.setExtParam("PROXY_PORT", endpointModel.getProxyPort());
        } else {
            config.setClientType(HttpClientType.ApacheHttpClient);
        }

        defaultProfile.setHttpClientConfig(config);
        // Credentials live in the profile built above, unlike the endpoint path, which passes
        // BasicCredentials to the client directly.
        DefaultAcsClient client = new DefaultAcsClient(defaultProfile);
        client.setAutoRetry(false);

        return client;
    }

    /**
     * Reads the image repository name, namespace, tag and origin type of a Kubernetes app into an
     * EdasImageModel tagged with the region. The request marks its source as "deploy". A non-200
     * code throws DeployException.
     */
    public EdasImageModel getImageInfo(String regionId, String appId) throws Exception {
        EdasImageModel imageModel = new EdasImageModel();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        GetK8sApplicationRequest request = new GetK8sApplicationRequest();
        setRouteHeader(request);
        request.setAppId(appId);
        request.setFrom("deploy");
        GetK8sApplicationResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            imageModel.setRegionId(regionId);
            imageModel.setImageRepoName(response.getApplcation().getImageInfo().getRepoName());
            imageModel.setImageRepoNameSpace(response.getApplcation().getImageInfo().getRepoNamespace());
            imageModel.setImageTag(response.getApplcation().getImageInfo().getTag());
            imageModel.setRepoOriginType(response.getApplcation().getImageInfo().getRepoOriginType());
            return imageModel;
        } else {
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Loads an app's current Kubernetes deploy settings into an EdasK8sAppModel holding an image
     * model and a conf model. deployK8sPackage calls this to fill a blank JDK. Both ids must be
     * non-blank, or a DeployException is thrown before any call. A non-200 code also throws
     * DeployException.
     */
    public EdasK8sAppModel getK8sAppInfo(String regionId, String appId) throws Exception {
        if (!StringUtils.isBlank(regionId) && !StringUtils.isBlank(appId)) {
            EdasK8sAppModel edasK8sAppModel = new EdasK8sAppModel();
            edasK8sAppModel.setAppId(appId);
            edasK8sAppModel.setRegionId(regionId);
            DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            GetK8sApplicationRequest request = new GetK8sApplicationRequest();
            setRouteHeader(request);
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
                EdasK8sConfModel edasK8sConfModel = new EdasK8sConfModel();
                // The JDK comes from the first deploy group's component keys that start with "Open
                // JDK". If several match, the last one wins; if none match, or there are no
                // groups, the JDK stays unset.
                if (response.getApplcation().getDeployGroups().size() > 0) {
                    for (GetK8sApplicationResponse.Applcation.DeployGroup.ComponentsItem componentsItem : (response.getApplcation().getDeployGroups().get(0)).getComponents()) {
                        if (componentsItem.getComponentKey().startsWith("Open JDK")) {
                            edasK8sConfModel.setJdk(componentsItem.getComponentKey());
                        }
                    }
                }
                // When the buildpack id is -1 and the type is "War", the web container is read
                // from the first group's "apache-tomcat-" components, or set to a fixed Tomcat key
                // when there are no deploy groups, and the container version is emptied. In every
                // other case the container version is copied and the web container emptied.
                if (response.getApplcation().getApp().getBuildpackId() == -1L && response.getApplcation().getApp().getApplicationType().equals("War")) {
                    if (response.getApplcation().getDeployGroups().size() > 0) {
                        for (GetK8sApplicationResponse.Applcation.DeployGroup.ComponentsItem componentsItem : (response.getApplcation().getDeployGroups().get(0)).getComponents()) {
                            if (componentsItem.getComponentKey().startsWith("apache-tomcat-")) {
                                edasK8sConfModel.setWebContainer(componentsItem.getComponentKey());
                            }
                        }
                    } else {
                        edasK8sConfModel.setWebContainer("apache-tomcat-7.0.91");
                    }
                    edasK8sConfModel.setEdasContainerVersion("");
                } else {
                    edasK8sConfModel.setEdasContainerVersion(response.getApplcation().getApp().getEdasContainerVersion());
                    edasK8sConfModel.setWebContainer("");
                }
                edasK8sConfModel.setStartUpCmd(response.getApplcation().getConf().getK8sCmd());
                edasK8sConfModel.setStartUpArgs(response.getApplcation().getConf().getK8sCmdArgs());
                // The env list is serialized back to a JSON string, the form deployK8sPackage
                // later sends as envs.
                edasK8sConfModel.setEnvsJson(gson.toJson(response.getApplcation().getApp().getEnvList()));
                String nasInfo = response.getApplcation().getConf().getK8sNasInfo();
                if (!StringUtils.isBlank(nasInfo)) {
                    // NAS info arrives as a JSON string. Its nasId and each mountDescs entry's
                    // nasPath and mountPath are copied, then re-serialized as Mount objects. For
                    // example, {"nasId":"n1","mountDescs":[{"nasPath":"/a","mountPath":"/b"}]}
                    // gives NAS id "n1" and a one-element mount list.
                    Map<String, Object> nasMap = gson.fromJson(nasInfo, HashMap.class);
                    if (nasMap.containsKey("nasId")) {
                        edasK8sConfModel.setNasId((String)nasMap.get("nasId"));
                    }
                    if (nasMap.containsKey("mountDescs")) {
                        ArrayList<Map> list = (ArrayList<Map>) nasMap.get("mountDescs");
                        ArrayList<EdasK8sConfModel.Mount> mounts = new ArrayList<>();
                        for (Map e : list) {
                            EdasK8sConfModel.Mount m = new EdasK8sConfModel.Mount((String) e.get("nasPath"), (String) e.get("mountPath"));
                            mounts.add(m);
                        }
                        edasK8sConfModel.setMountDescs(gson.toJson(mounts));
                    }
                }
                String localvolume = response.getApplcation().getConf().getK8sLocalvolumeInfo();
                if (!StringUtils.isBlank(localvolume)) {
                    // Each localVolumeDOs entry becomes a VolMount of its type, nodePath and
                    // mountPath, serialized back to JSON. Blank volume info leaves the field
                    // unset.
                    Map<String, Object> volMap = gson.fromJson(localvolume, HashMap.class);
                    if (volMap.containsKey("localVolumeDOs")) {
                        ArrayList<Map> list = (ArrayList<Map>) volMap.get("localVolumeDOs");
                        ArrayList<EdasK8sConfModel.VolMount> mounts = new ArrayList<>();
                        for (Map e : list) {
                            EdasK8sConfModel.VolMount m = new EdasK8sConfModel.VolMount((String) e.get("type"), (String) e.get("nodePath"), (String) e.get("mountPath"));
                            mounts.add(m);
                        }

                        edasK8sConfModel.setLocalvolume(gson.toJson(mounts));
                    }
                }
                // Hook and probe definitions are copied as raw JSON strings, so a redeploy can
                // send them back unchanged.
                edasK8sConfModel.setPostStartJson(response.getApplcation().getConf().getPostStart());
                edasK8sConfModel.setPreStopJson(response.getApplcation().getConf().getPreStop());
                edasK8sConfModel.setLivenessJson(response.getApplcation().getConf().getLiveness());
                edasK8sConfModel.setReadinessJson(response.getApplcation().getConf().getReadiness());
                edasK8sAppModel.setEdasK8sConfModel(edasK8sConfModel);
                return edasK8sAppModel;
            } else {
                if (runProcessHandler != null) {
                    runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
                }
                throw new DeployException(response.getMessage());
            }

        } else {
            throw new DeployException("Application must be selected");
        }
    }

    /**
     * Collects package version strings in server order; an app with no history gives an empty
     * list. A non-200 code reports the request id and throws DeployException.
     */
    public List<String> getHistoryDeployVersion(String regionId, String appId) throws Exception {
        List<String> versions = new ArrayList<>();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        ListHistoryDeployVersionRequest request = new ListHistoryDeployVersionRequest();
        setRouteHeader(request);
        request.setAppId(appId);
        ListHistoryDeployVersionResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            List<ListHistoryDeployVersionResponse.PackageVersion> packageVersionList = response.getPackageVersionList();
            for (ListHistoryDeployVersionResponse.PackageVersion packageVersion : packageVersionList) {
                String version = packageVersion.getPackageVersion();
                versions.add(version);
            }
        } else {
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            throw new DeployException(response.getMessage());
        }
        return versions;
    }

    /**
     * Adds the routing header only when routeKey is non-empty. Requests built without calling
     * this, and the CommonRequest calls below, never carry it.
     */
    private void setRouteHeader(RoaAcsRequest request) {
        if (StringUtils.isNotEmpty(routeKey)) {
            request.putHeaderParameter("X-EDAS-AT-ROUTER-KEY", routeKey);
        }
    }

    /**
     * Returns true on code 200 and false on any other code, after reporting the request id. SDK
     * exceptions propagate to the caller.
     */
    public boolean insertGrayInstance(String regionId, String appId, String groupId, String eccId) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        InsertGrayInstanceRequest request = new InsertGrayInstanceRequest();
        setRouteHeader(request);
        request.setEccId(eccId);
        request.setGroupId(groupId);
        request.setAppId(appId);
        InsertGrayInstanceResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            return true;
        } else {
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            return false;
        }
    }

    /**
     * Mirror of insertGrayInstance for removing an instance from the gray group, with the same
     * true or false result and error reporting.
     */
    public boolean deleteGrayInstance(String regionId, String appId, String groupId, String eccId) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        DeleteGrayInstanceRequest request = new DeleteGrayInstanceRequest();
        setRouteHeader(request);
        request.setEccId(eccId);
        request.setGroupId(groupId);
        request.setAppId(appId);
        DeleteGrayInstanceResponse response = client.getAcsResponse(request);
        if (response.getCode() == 200) {
            return true;
        } else {
            if (runProcessHandler != null) {
                runProcessHandler.printError("request failed, requestId:" + response.getRequestId() + "\n");
            }
            return false;
        }
    }

    /**
     * Callers pass one-based page numbers, which are converted to the server's zero-based page, so
     * pageNumber 1 sends page 0. Search type and value are sent only when non-empty. The raw
     * response is returned without checking its code.
     */
    public GetServiceListPageResponse getServiceListPage(String regionId, String namespace, String serviceType,
                                                         String searchType, String searchValue, int pageNumber, int pageSize) throws Exception {
        GetServiceListPageRequest request = new GetServiceListPageRequest();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        setRouteHeader(request);
        request.setRegion(regionId);
        request.setNamespace(namespace);
        request.setServiceType(serviceType);
        if (StringUtils.isNotEmpty(searchType)) {
            request.setSearchType(searchType);
        }
        if (StringUtils.isNotEmpty(searchValue)) {
            request.setSearchValue(searchValue);
        }
        request.setPage(pageNumber - 1);
        request.setSize(pageSize);
        return client.getAcsResponse(request);
    }

    /**
     * Same zero-based page conversion as getServiceListPage. All filters, including group and
     * version, are sent even when null or empty.
     */
    public GetServiceProvidersPageResponse getServiceProvidersPage(String regionId, String namespace, String serviceType, String serviceName, String group, String version, String appId,
                                                                   int pageNumber, int pageSize) throws Exception {
        GetServiceProvidersPageRequest request = new GetServiceProvidersPageRequest();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        setRouteHeader(request);
        request.setRegion(regionId);
        request.setNamespace(namespace);
        request.setServiceType(serviceType);
        request.setAppId(appId);
        request.setServiceName(serviceName);
        request.setGroup(group);
        request.setServiceVersion(version);
        request.setPage(pageNumber - 1);
        request.setSize(pageSize);
        return client.getAcsResponse(request);
    }

    /**
     * Unlike the two list methods above, the page number is passed unchanged through the
     * PageNumber and PageSize fields.
     */
    public GetServiceMethodPageResponse getServiceMethodPage(String regionId, String namespace, String serviceType, String serviceName, String group, String version, String appId,
                                                             int pageNumber, int pageSize) throws Exception {
        GetServiceMethodPageRequest request = new GetServiceMethodPageRequest();
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
        setRouteHeader(request);
        request.setRegion(regionId);
        request.setNamespace(namespace);
        request.setServiceType(serviceType);
        request.setAppId(appId);
        request.setServiceName(serviceName);
        request.setGroup(group);
        request.setServiceVersion(version);
        request.setPageNumber(pageNumber);
        request.setPageSize(pageSize);
        return client.getAcsResponse(request);
    }

    /**
     * Generic GET against the service-info URI. The system domain is fixed to the hangzhou host
     * whatever regionId is, while the client's credentials, endpoint and proxy settings still come
     * from getAcsClientByRegonId. The raw CommonResponse is returned, and the caller parses
     * getData().
     */
    public CommonResponse getHsfServiceInfo(String regionId, String namespace, String serviceType, String serviceName,
                                                       String group, String version, String appId) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);

        CommonRequest request = new CommonRequest();
        request.setSysMethod(MethodType.GET);
        request.setSysDomain("edas.cn-hangzhou.aliyuncs.com");
        request.setSysVersion("2017-08-01");
        request.setSysUriPattern("/pop/v5/mst/hsf_service_info");
        request.putQueryParameter("Region", regionId);
        request.putQueryParameter("Namespace", namespace);
        request.putQueryParameter("Origin", "agent");
        request.putQueryParameter("ServiceType", serviceType);
        request.putQueryParameter("AppId", appId);
        request.putQueryParameter("ServiceName", serviceName);
        request.putQueryParameter("ServiceVersion", version);
        request.putQueryParameter("Group", group);

        return client.getCommonResponse(request);
    }

    /**
     * Runs a Dubbo call through the service test API and parses the reply. The domain is the
     * trimmed custom endpoint, or one built from regionId exactly as passed, with no colon
     * stripping here. All inputs, including body and attachments, go as query parameters.
     */
    public EdasRunApiTestModel dubboTest(
            String regionId,
            String namespaceId,
            String appId,
            String appName,
            EdasDubboInterfaceModel interfaceModel,
            EdasDubboMethodModel methodModel,
            String url,
            String body,
            String attachments) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);

        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);

        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            request.setDomain(endpointStore.getModel().getEdasEndpoint().trim());
        } else {
            request.setDomain("edas." + regionId + ".aliyuncs.com");
        }

        request.setVersion("2017-08-01");
        request.setUriPattern("/pop/v5/mst/RunApiTest");

        request.putHeadParameter("Content-Type", "application/json");
        request.putHeadParameter("X-MST-TOOLS", "Intellij IDEA");

        request.putQueryParameter("Region", regionId);
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("ServiceType", "dubbo");
        request.putQueryParameter("TargetType", "app");
        request.putQueryParameter("AppId", appId);
        request.putQueryParameter("AppName", appName);
        request.putQueryParameter("Method", methodModel.getMethodName());
        request.putQueryParameter("MethodTypes", methodModel.getOriginalParamTypesStr());
        request.putQueryParameter("Url", url);
        request.putQueryParameter("ServiceName", interfaceModel.getServiceName());
        request.putQueryParameter("ServiceGroup", interfaceModel.getGroup());
        request.putQueryParameter("ServiceVersion", interfaceModel.getVersion());
        request.putQueryParameter("RpcAttachments", attachments);
        request.putQueryParameter("Body", body);

        CommonResponse response = client.getCommonResponse(request);

        // The reply's data JSON is decoded into EdasRunApiTestModel. A parse failure is rethrown
        // as a plain Exception carrying the cause's message.
        try {
            return gson.fromJson(response.getData(), EdasRunApiTestModel.class);
        } catch (Throwable t) {
            throw new Exception("异常：" + t.getMessage());
        }
    }

    /**
     * Same flow as dubboTest with service type "hsf" and the HSF interface and method models;
     * parameter names, domain choice and reply parsing are identical.
     */
    public EdasRunApiTestModel hsfTest(
            String regionId,
            String namespaceId,
            String appId,
            String appName,
            EdasHsfInterfaceModel interfaceModel,
            EdasHsfMethodModel methodModel,
            String url,
            String body,
            String attachments) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);

        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);

        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            request.setDomain(endpointStore.getModel().getEdasEndpoint().trim());
        } else {
            request.setDomain("edas." + regionId + ".aliyuncs.com");
        }

        request.setVersion("2017-08-01");
        request.setUriPattern("/pop/v5/mst/RunApiTest");
        request.putHeadParameter("Content-Type", "application/json");
        request.putHeadParameter("X-MST-TOOLS", "Intellij IDEA");

        request.putQueryParameter("Region", regionId);
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("ServiceType", "hsf");
        request.putQueryParameter("TargetType", "app");
        request.putQueryParameter("AppId", appId);
        request.putQueryParameter("AppName", appName);
        request.putQueryParameter("Method", methodModel.getMethodName());
        request.putQueryParameter("MethodTypes", methodModel.getOriginalParamTypesStr());
        request.putQueryParameter("Url", url);
        request.putQueryParameter("ServiceName", interfaceModel.getServiceName());
        request.putQueryParameter("ServiceGroup", interfaceModel.getGroup());
        request.putQueryParameter("ServiceVersion", interfaceModel.getVersion());
        request.putQueryParameter("RpcAttachments", attachments);
        request.putQueryParameter("Body", body);

        CommonResponse response = client.getCommonResponse(request);

        try {
            return gson.fromJson(response.getData(), EdasRunApiTestModel.class);
        } catch (Throwable t) {
            throw new Exception("异常：" + t.getMessage());
        }
    }

    /**
     * HTTP variant of the service test: method, params, headers and cookie are sent in place of
     * the RPC method types and attachments. Domain choice and reply parsing match dubboTest.
     */
    public EdasRunApiTestModel springCloudTest(
            String regionId,
            String namespaceId,
            String appId,
            String method,
            String url,
            String params,
            String body,
            String headers,
            String cookie) throws Exception {
        DefaultAcsClient client = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);

        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);

        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            request.setDomain(endpointStore.getModel().getEdasEndpoint().trim());
        } else {
            request.setDomain("edas." + regionId + ".aliyuncs.com");
        }

        request.setVersion("2017-08-01");
        request.setUriPattern("/pop/v5/mst/RunApiTest");
        request.putHeadParameter("Content-Type", "application/json");
        request.putHeadParameter("X-MST-TOOLS", "Intellij IDEA");

        request.putQueryParameter("Region", regionId);
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("ServiceType", "http");
        request.putQueryParameter("TargetType", "app");
        request.putQueryParameter("AppId", appId);
        request.putQueryParameter("Method", method);
        request.putQueryParameter("Url", url);
        request.putQueryParameter("Params", params);
        request.putQueryParameter("Body", body);
        request.putQueryParameter("Headers", headers);
        request.putQueryParameter("Cookie", cookie);

        CommonResponse response = client.getCommonResponse(request);

        try {
            return gson.fromJson(response.getData(), EdasRunApiTestModel.class);
        } catch (Throwable t) {
            throw new Exception("异常：" + t.getMessage());
        }
    }

    /**
     * check Account
     */
    public boolean checkIfAccountIfOpen() {
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        try {
            String regionId = "cn-hangzhou";
            // Probes the account by listing namespaces in the hangzhou region, through the custom
            // endpoint when one is set.
            DefaultAcsClient defaultAcsClient = getAcsClientByRegonId(regionId, DEFAULT_TIMEOUT);
            ListUserDefineRegionRequest request = new ListUserDefineRegionRequest();
            setRouteHeader(request);
            ListUserDefineRegionResponse response = defaultAcsClient.getAcsResponse(request);
            // Returns false only when a non-null, non-200 code comes with a message containing the
            // invalid-user error code. Every other outcome returns true, including code 200, other
            // errors, a null code and any throwable.
            if (response.getCode() != null) {
                if (response.getCode() == 200) {
                    return true;
                } else {
                    if (response.getMessage() != null && response.getMessage().contains("Edas.errorcode.User.Invalid.message")) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }
}

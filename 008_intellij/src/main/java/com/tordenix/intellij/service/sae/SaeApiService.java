/*
 * Wraps the SAE OpenAPI calls the plugin needs: listings of regions, namespaces and applications,
 * application config lookup, upload signatures, namespace secure tokens, deployment and
 * change-order queries. Every public method builds a fresh DefaultAcsClient through
 * getAcsClientByRegionId or getAcsClientByEndpoint. Both read the current account's key pair from
 * AccountStore, and when EndpointStore holds a custom endpoint every request goes there instead of
 * the regional domain. The listing methods print and swallow failures and return empty or partial
 * lists. The signature, token, change-order and deploy calls let ClientException reach the caller.
 * A deploy returns a change order id that getChangeOrder can then poll.
 */
package com.tordenix.intellij.service.sae;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.sae.SaeUploadSignatureModel;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.endpoint.EndpointResolver;
import com.aliyuncs.endpoint.ResolveEndpointRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;
import com.aliyuncs.sae.model.v20190506.DeployApplicationRequest;
import com.aliyuncs.sae.model.v20190506.DeployApplicationResponse;
import com.aliyuncs.sae.model.v20190506.DescribeApplicationConfigRequest;
import com.aliyuncs.sae.model.v20190506.DescribeApplicationConfigResponse;
import com.aliyuncs.sae.model.v20190506.DescribeChangeOrderRequest;
import com.aliyuncs.sae.model.v20190506.DescribeChangeOrderResponse;
import com.aliyuncs.sae.model.v20190506.DescribeNamespaceListRequest;
import com.aliyuncs.sae.model.v20190506.DescribeNamespaceListResponse;
import com.aliyuncs.sae.model.v20190506.DescribeRegionsRequest;
import com.aliyuncs.sae.model.v20190506.DescribeRegionsResponse;
import com.aliyuncs.sae.model.v20190506.ListApplicationsRequest;
import com.aliyuncs.sae.model.v20190506.ListApplicationsResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SaeApiService {
    /**
     * Timeout in milliseconds handed to every client builder, except that getRegionByEndpoint
     * passes 3000 instead.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    /**
     * Shared parser for the raw JSON bodies of the CommonRequest calls; Gson instances are
     * thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * When EndpointStore holds a custom endpoint, regionId plays no part in routing and the call
     * goes to that endpoint.
     */
    public List<RegionModel> getRegionByRegionId(String regionId) throws ClientException {
        DefaultAcsClient defaultAcsClient = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
        return getRegion(defaultAcsClient);

    }

    /**
     * 通过访问指定endpoint获取地域数据
     */
    public List<RegionModel> getRegionByEndpoint(String endpoint) throws ClientException {
        DefaultAcsClient defaultAcsClient = getAcsClientByEndpoint(endpoint, 3000);
        return getRegion(defaultAcsClient);
    }

    /**
     * Maps each region to a RegionModel, using the localized name as the display name. Any other
     * response code yields an immutable empty list, never null, so callers must not add to it.
     */
    private List<RegionModel> getRegion(DefaultAcsClient defaultAcsClient) throws ClientException {
        DescribeRegionsRequest request = new DescribeRegionsRequest();
        DescribeRegionsResponse response = defaultAcsClient.getAcsResponse(request);
        if (response.getCode() == 200) {
            List<DescribeRegionsResponse.Region> regionEntities = response.getRegions();
            List<RegionModel> regionModels = new ArrayList<RegionModel>();
            for (DescribeRegionsResponse.Region regionEntity : regionEntities) {
                RegionModel regionModel = new RegionModel();
                regionModel.setRegionId(regionEntity.getRegionId());
                regionModel.setRegionName(regionEntity.getLocalName());
                regionModels.add(regionModel);
            }

            return regionModels;
        }

        return Collections.emptyList();
    }

    /**
     * Returns the app's configuration or null. Null covers the not-yet-created marker "-1", a
     * non-200 code and any thrown error, including a NullPointerException from a null appId, so
     * callers must check for null instead of catching.
     */
    public DescribeApplicationConfigResponse getServerlessPackageType(String regionId, String appId) {
        try {
            //如果appId标记为未创建应用，则返回null
            if (appId.equals("-1")) {
                return null;
            }
            DefaultAcsClient client = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
            DescribeApplicationConfigRequest request = new DescribeApplicationConfigRequest();
            request.setAppId(appId);
            DescribeApplicationConfigResponse response = client.getAcsResponse(request);
            if (!"200".equals(response.getCode())) {
                return null;
            }
            return response;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Errors are printed and swallowed, so callers get an empty list on failure. The list is
     * sorted with NamespaceSortComparator in every case.
     */
    public List<EdasNamespaceModel> getNamespaceByRegionId(String regionId) {
        List<EdasNamespaceModel> namespaces = new ArrayList<EdasNamespaceModel>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
            DescribeNamespaceListRequest request = new DescribeNamespaceListRequest();
            request.setContainCustom(true);
            DescribeNamespaceListResponse response = defaultAcsClient.getAcsResponse(request);
            if ("200".equals(response.getCode())) {
                for (DescribeNamespaceListResponse.RegionList regionEntity : response.getData()) {
                    EdasNamespaceModel namespace = new EdasNamespaceModel();
                    namespace.setNamespaceId(regionEntity.getNamespaceId());
                    namespace.setNamespaceName(regionEntity.getNamespaceName());
                    namespaces.add(namespace);
                }
            } else {
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(namespaces, new EdasNamespaceModel.NamespaceSortComparator());
        return namespaces;
    }

    /**
     * An exception part-way through the loop keeps the apps collected so far, so the result may be
     * partial. It is still sorted with AppComparator.
     */
    public List<EdasAppModel> getAllApps(String regionId) {
        List<EdasAppModel> apps = new ArrayList<EdasAppModel>();
        try {
            DefaultAcsClient defaultAcsClient = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
            ListApplicationsRequest request = new ListApplicationsRequest();
            ListApplicationsResponse response = defaultAcsClient.getAcsResponse(request);
            if ("200".equals(response.getCode())) {
                // ListApplicationsRequest is sent with no filters, so every application the
                // account can see in that region is listed.
                for (ListApplicationsResponse.Data.Application application : response.getData().getApplications()) {
                    EdasAppModel app = new EdasAppModel();
                    app.setAppId(application.getAppId());
                    app.setAppName(application.getAppName());
                    //namespaceId为空时使用regionId
                    if (StringUtils.isEmpty(application.getNamespaceId())) {
                        app.setRegionId(application.getRegionId());
                    } else {
                        // From here on, the regionId field of EdasAppModel holds the namespace id
                        // whenever one exists, so downstream code reads it as a namespace key.
                        app.setRegionId(application.getNamespaceId());
                    }
                    apps.add(app);
                }
            } else {
                System.out.println(response.getMessage());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Collections.sort(apps, new EdasAppModel.AppComparator());
        return apps;
    }

    /** The signature for a package of the application (the upload goes to the application's own place). */
    public SaeUploadSignatureModel getUploadSignature(String appId, String regionId, String fileName, String packageVersion) throws ClientException {
        return requestUploadSignature(regionId, fileName, packageVersion, appId);
    }

    /**
     * No AppId parameter is sent on this path; SaeOssService.upload uses this overload.
     */
    public SaeUploadSignatureModel getUploadSignature(String regionId, String fileName, String packageVersion) throws ClientException {
        return requestUploadSignature(regionId, fileName, packageVersion, null);
    }

    /**
     * Built by hand as a CommonRequest with a URI pattern, so domain, version and path are all set
     * here. The JSON body is parsed straight into SaeUploadSignatureModel, whose data part
     * supplies the URL, key, policy, signature and access key id that SaeOssService posts.
     */
    private SaeUploadSignatureModel requestUploadSignature(String regionId, String fileName, String packageVersion, String appId) throws ClientException {
        CommonRequest request = new CommonRequest();
        if (appId != null) {
            request.putQueryParameter("AppId", appId);
        }
        request.setMethod(MethodType.POST);
        request.setDomain("sae." + regionId + ".aliyuncs.com");
        request.setVersion("2019-05-06");
        request.setUriPattern("/pop/v1/sam/oss/assignUploadSignature");
        request.putQueryParameter("RegionId", regionId);
        request.putQueryParameter("PackageVersion", packageVersion);
        request.putQueryParameter("FileName", fileName);
        request.putHeadParameter("Content-Type", "application/json");

        // An empty JSON body is sent; every input travels as a query parameter.
        String requestBody = "";

        request.setHttpContent(requestBody.getBytes(), "utf-8", FormatType.JSON);

        CommonResponse response = null;
        DefaultAcsClient client = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
        response = client.getCommonResponse(request);

        // The model is built from the body alone; the HTTP status of the CommonResponse is not
        // consulted here.
        return GSON.fromJson(response.getData(), SaeUploadSignatureModel.class);
    }

    /** The registry's secure token of an SAE namespace (service connect), or null when none is answered. */
    public GetSecureTokenResponse.SecureToken getSecureToken(String regionId, String namespaceId) throws ClientException {
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.GET);
        request.setDomain("sae." + regionId + ".aliyuncs.com");
        request.setVersion("2019-05-06");
        request.setUriPattern("/pop/v1/sam/namespace/secureToken");
        request.putQueryParameter("RegionId", regionId);
        request.putQueryParameter("NamespaceId", namespaceId);
        CommonResponse response = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT).getCommonResponse(request);
        // The wrapper maps only the top-level data field, so other fields in the body are ignored.
        // Gson returns null for an empty or null body, and the next line turns that into a null
        // token.
        SecureTokenResult result = GSON.fromJson(response.getData(), SecureTokenResult.class);
        return result == null ? null : result.data;
    }

    /**
     * Minimal Gson target for the secure-token response; the field must keep the name data to
     * match the JSON key.
     */
    private static class SecureTokenResult {
        private GetSecureTokenResponse.SecureToken data;
    }

    /**
     * Returns the raw response without checking its code; SaeChangeOrderTracerService polls this
     * method and inspects code, pipelines and status itself.
     */
    public DescribeChangeOrderResponse getChangeOrder(String regionId, String changeOrderId) throws ClientException {
        DefaultAcsClient client = getAcsClientByRegionId(regionId, DEFAULT_TIMEOUT);
        DescribeChangeOrderRequest request = new DescribeChangeOrderRequest();
        request.setChangeOrderId(changeOrderId);
        return client.getAcsResponse(request);
    }

    /**
     * Builds a DeployApplicationRequest from the deploy model and returns the new change order id.
     * deployImage decides which field receives url. Image deploys take command, arguments, envs
     * and minimum ready instances. Package deploys take JDK, web container and jar options. Blank
     * options are left off the request. A response without a change order id becomes a
     * DeployException carrying the server message.
     */
    public String deployServerlessPackage(DeployServerlessModel serverlessModel, boolean deployImage, String url, String packageVersion) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(serverlessModel.getRegion().getRegionId(), DEFAULT_TIMEOUT);
        DeployApplicationRequest request = new DeployApplicationRequest();
        // Tags the deploy with the IDE's full version string as its source.
        request.putHeaderParameter("X-EDAS-DEPLOY-SOURCE", ApplicationInfo.getInstance().getFullVersion());
        request.setAppId(serverlessModel.getApp().getAppId());
        if (!StringUtils.isBlank(packageVersion)) {
            request.setPackageVersion(packageVersion);
        } else {
            // Without an explicit version, the day of month, hour, minute and second become the
            // package version, always eight digits.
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
                // Integer.valueOf throws NumberFormatException for non-numeric text, and that
                // exception leaves this method before any request is sent.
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
        // A ClientException from the call itself is not caught here and reaches the caller
        // unchanged.
        DeployApplicationResponse response = client.getAcsResponse(request);
        if (response.getData() != null && response.getData().getChangeOrderId() != null) {
            return response.getData().getChangeOrderId();
        } else {
            throw new DeployException(response.getMessage());
        }
    }

    /**
     * Prefers an endpoint the user configured in EndpointStore. Otherwise it builds a client for
     * the regional SAE host, signed with the current account's key pair and using the Apache HTTP
     * client with the given read and write timeouts. With auto retry off, the client does not
     * retry a failed call.
     */
    private DefaultAcsClient getAcsClientByRegionId(String regionId, int timeout) throws ClientException {
        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            return getAcsClientByEndpoint(endpointStore.getModel().getEdasEndpoint(), timeout);
        }
        String domain = "sae." + regionId + ".aliyuncs.com";
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        // Registers the regional host in the SDK's process-wide endpoint table before the profile
        // is created, so product Sae in this region resolves to that host.
        DefaultProfile.addEndpoint(regionId, regionId, "Sae", domain);
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        HttpClientConfig config = new HttpClientConfig();
        config.setClientType(HttpClientType.ApacheHttpClient);
        config.setReadTimeoutMillis(timeout);
        config.setWriteTimeoutMillis(timeout);
        defaultProfile.setHttpClientConfig(config);
        DefaultAcsClient client = new DefaultAcsClient(defaultProfile);
        client.setAutoRetry(false);

        return client;
    }

    /**
     * The anonymous resolver returns the given endpoint for every product and region, so every
     * request this client sends goes to that one address. Credentials come from the current
     * account.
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
        client.setEndpointResolver(new EndpointResolver() {
            @Override
            public String resolve(ResolveEndpointRequest request) throws ClientException {
                return endpoint;
            }
        });

        return client;
    }
}

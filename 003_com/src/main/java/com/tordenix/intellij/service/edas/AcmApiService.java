/*
 * Reads, creates, updates and lists configuration entries in the ACM service of a given region,
 * using generic CommonRequests against that region's acm host. Each public method builds a fresh
 * HTTPS client from the current account, sets method, path, API version and query parameters, then
 * parses the JSON body with Gson into a model whose code must be "OK". A non-OK code or a parse
 * error is rethrown as a plain Exception carrying only the message, while transport errors from
 * getCommonResponse propagate unchanged because they occur before the try. The four calls share no
 * state beyond the Gson instance.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.AcmDeployConfigurationModel;
import com.tordenix.intellij.model.edas.AcmDescribeConfigurationModel;
import com.tordenix.intellij.model.edas.AcmDescribeConfigurationsModel;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ServiceManager;

public class AcmApiService {

    /**
     * Read and write timeout for every client, in milliseconds, i.e. 10 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * A Gson instance is thread-safe once built, so one is shared by all calls.
     */
    private static final Gson GSON;

    static {
        GSON = new GsonBuilder().create();

    }

    /**
     * GET /diamond-ops/pop/configuration
     */
    public AcmDescribeConfigurationModel describeConfiguration(String regionId, String namespaceId, String dataId, String group) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.GET);
        // The host is built from the region, e.g. cn-shanghai gives acm.cn-shanghai.aliyuncs.com,
        // the same host getAcsClientByRegionId registers for that region.
        request.setDomain("acm." + regionId + ".aliyuncs.com");
        request.setVersion("2020-02-06");
        request.setUriPattern("/diamond-ops/pop/configuration");
        // All values travel as query parameters; the header declares form encoding for the
        // request.
        request.putHeadParameter("Content-Type", "application/x-www-form-urlencoded");
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("DataId", dataId);
        request.putQueryParameter("Group", group);

        CommonResponse response = client.getCommonResponse(request);
        try{
            AcmDescribeConfigurationModel model = GSON.fromJson(response.getData(), AcmDescribeConfigurationModel.class);
            // A body that parses but lacks code "OK" throws here; the catch below rewraps it, so
            // the caller sees "异常：" followed by this message.
            if (!"OK".equals(model.getCode())){
                throw new Exception("查询失败: "+model.getMessage()+", RequestId: "+model.getRequestId());
            }
            // An entry with no type is reported as "text", so callers get a type whenever a
            // configuration is present.
            if (model.getConfiguration()!=null && StringUtils.isEmpty(model.getConfiguration().getType())){
                model.getConfiguration().setType("text");
            }
            return model;
        }catch (Throwable t ){
            // Also catches a null model, since Gson returns null for an empty body and the getCode
            // call then throws.
            throw new Exception("异常："+t.getMessage());
        }
    }


    /**
     * POST /diamond-ops/pop/configuration
     */
    public boolean createConfiguration(String regionId, String namespaceId, String dataId, String group, String content, String type, String appName,String betaIps,String tags) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);
        request.setDomain("acm." + regionId + ".aliyuncs.com");
        request.setVersion("2020-02-06");
        request.setUriPattern("/diamond-ops/pop/configuration");
        request.putHeadParameter("Content-Type", "application/x-www-form-urlencoded");
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("DataId", dataId);
        request.putQueryParameter("Group", group);
        request.putQueryParameter("Content", content);
        request.putQueryParameter("Type", type);
        // Optional fields are added only when StringUtils.isNotEmpty accepts them, so blank values
        // are left out of the request.
        if (StringUtils.isNotEmpty(appName)){
            request.putQueryParameter("AppName", appName);
        }
        if (StringUtils.isNotEmpty(betaIps)){
            request.putQueryParameter("BetaIps", betaIps);
        }
        if (StringUtils.isNotEmpty(tags)){
            request.putQueryParameter("Tags", tags);
        }

        CommonResponse response = client.getCommonResponse(request);
        try{
            AcmDeployConfigurationModel model = GSON.fromJson(response.getData(), AcmDeployConfigurationModel.class);
            if (!"OK".equals(model.getCode())){
                throw new Exception("创建失败: "+model.getMessage()+", RequestId: "+model.getRequestId());
            }
            return true;
        }catch (Throwable t ){
            throw new Exception("异常："+t.getMessage());
        }
    }


    /**
     * PUT /diamond-ops/pop/configuration
     */
    public boolean deployConfiguration(String regionId, String namespaceId, String dataId, String group, String content, String type, String appName, String betaIps, String tags)throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.PUT);
        request.setDomain("acm." + regionId + ".aliyuncs.com");
        request.setVersion("2020-02-06");
        request.setUriPattern("/diamond-ops/pop/configuration");
        request.putHeadParameter("Content-Type", "application/x-www-form-urlencoded");
        request.putQueryParameter("NamespaceId", namespaceId);
        request.putQueryParameter("DataId", dataId);
        request.putQueryParameter("Group", group);
        request.putQueryParameter("Content", content);
        request.putQueryParameter("Type", type);
        // Unlike createConfiguration, the update passes AppName, BetaIps and Tags unconditionally,
        // whatever their values.
        request.putQueryParameter("AppName", appName);
        request.putQueryParameter("BetaIps", betaIps);
        request.putQueryParameter("Tags", tags);
        CommonResponse response = client.getCommonResponse(request);
        try{
            AcmDeployConfigurationModel model = GSON.fromJson(response.getData(), AcmDeployConfigurationModel.class);
            if (!"OK".equals(model.getCode())){
                throw new Exception("更新失败: "+model.getMessage()+", RequestId: "+model.getRequestId());
            }
            return true;
        }catch (Throwable t ){
            throw new Exception("异常："+t.getMessage());
        }



    }


    /**
     * GET /diamond-ops/pop/configuration/list
     */
    public AcmDescribeConfigurationsModel describeConfigurations(String regionId, String namespaceId, String group, String dataId, String tags, int pageNumber, int pageSize) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.GET);
        request.setDomain("acm." + regionId + ".aliyuncs.com");
        request.setVersion("2020-02-06");
        request.setUriPattern("/diamond-ops/pop/configuration/list");
        request.putHeadParameter("Content-Type", "application/x-www-form-urlencoded");
        request.putQueryParameter("NamespaceId", namespaceId);
        // Paging values are sent as decimal strings, e.g. pageNumber 2 and pageSize 50 give
        // PageNumber=2 and PageSize=50; no range check is done here.
        request.putQueryParameter("PageNumber", String.valueOf(pageNumber));
        request.putQueryParameter("PageSize", String.valueOf(pageSize));

        // Group, DataId and Tags act as optional filters and are sent only when non-empty.
        if (StringUtils.isNotEmpty(group)){
            request.putQueryParameter("Group", group);
        }
        if (StringUtils.isNotEmpty(dataId)){
            request.putQueryParameter("DataId", dataId);
        }
        if (StringUtils.isNotEmpty(tags)){
            request.putQueryParameter("Tags", tags);
        }
        CommonResponse response = client.getCommonResponse(request);
        try{
            AcmDescribeConfigurationsModel model = GSON.fromJson(response.getData(), AcmDescribeConfigurationsModel.class);
            if (!"OK".equals(model.getCode())){
                throw new Exception("获取失败: "+model.getMessage()+", RequestId: "+model.getRequestId());
            }
            return model;
        }catch (Throwable t ){
            throw new Exception("异常："+t.getMessage());
        }
    }




    /**
     * Builds a new client for each call: registers the region's acm host, takes keys from the
     * current account, and sets HTTPS with fixed timeouts.
     */
    private DefaultAcsClient getAcsClientByRegionId(String regionId) throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();

        String domain = "acm." + regionId + ".aliyuncs.com";

        // Registers the acm host as the endpoint for product "acm" in this region so the SDK can
        // resolve it; it runs again on every client build.
        DefaultProfile.addEndpoint(regionId, regionId, "acm", domain);

        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        HttpClientConfig config = new HttpClientConfig();
        // The Compatible client type is chosen together with HTTPS and the 10-second read and
        // write timeouts.
        config.setClientType(HttpClientType.Compatible);
        config.setReadTimeoutMillis(DEFAULT_TIMEOUT);
        config.setWriteTimeoutMillis(DEFAULT_TIMEOUT);
        config.setProtocolType(ProtocolType.HTTPS);
        defaultProfile.setHttpClientConfig(config);

        DefaultAcsClient client = new DefaultAcsClient(defaultProfile);
        // Auto-retry is off, so each request is sent once and a failure reaches the caller at
        // once.
        client.setAutoRetry(false);
        return client;
    }
}

/*
 * Queries the container service API with one lazily built client, which is signed with the current
 * account and the configured region. It lists running clusters of supported types and fetches a
 * cluster's kubeconfig. Both calls go through small private request classes whose response types
 * do nothing, so the raw HttpResponse body is parsed here with Gson. resetClients must be called
 * after the account or region changes, because the client keeps the settings it was built with.
 */
package com.tordenix.intellij.service.acs;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.exception.K8sModelFormatException;
import com.tordenix.commons.cloudnative.model.Cluster;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.transform.UnmarshallerContext;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AcsService extends AbstractAcsService {

    private static Logger logger = LogManager.getLogger(AcsService.class);

    /**
     * Cluster types that the filter in getRunningK8sClusters keeps; the match is exact and
     * case-sensitive.
     */
    private static final List<String> SUPPORTED_CLUSTER_TYPES = Arrays.asList("Kubernetes", "Ask", "ManagedKubernetes");

    /**
     * Maps snake_case JSON keys to camelCase fields, so a field named clusterType reads from
     * "cluster_type".
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Null until first use and again after resetClients; getIAcsClient rebuilds it on demand.
     */
    private IAcsClient iAcsClient;

    private IAcsClient getIAcsClient() throws ClientException {
        if (iAcsClient == null) {
            initClient();
        }
        return iAcsClient;
    }

    @Override
    public void resetClients() {
        // Shuts down the old client before dropping it; the next request then builds a new one
        // from the current settings.
        if (iAcsClient != null) {
            iAcsClient.shutdown();
        }
        iAcsClient = null;
    }

    /**
     * Checks the account first and the region second, and throws ClientException if either is
     * missing, so no client is stored on failure.
     */
    private void initClient() throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper wrapper = accountStore.getModel();
        AccountModel accountModel = wrapper.getCurrentAccount();
        if (accountModel == null) {
            throw new ClientException("Access Key or Access Secret is not configured");
        }
        String ak = accountModel.getAk();
        String sk = accountModel.getSecret();

        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel regionModel = regionStore.getModel();
        String regionId = regionModel.getRegionId();
        if (StringUtils.isBlank(regionId)) {
           throw new ClientException("Region is not configured");
        }
        DefaultProfile profile = DefaultProfile.getProfile(regionId, ak, sk);
        iAcsClient = new DefaultAcsClient(profile);
    }

    /**
     * Returns clusters whose state is exactly "running" and whose type is supported. A non-success
     * response throws with the body text, but a body that does not parse is logged and yields an
     * empty list.
     */
    public List<Cluster> getRunningK8sClusters() throws ClientException {

        DescribeK8sClustersRequest describeAllClustersRequest = new DescribeK8sClustersRequest();
        HttpResponse describeAllResponse = getIAcsClient().doAction(describeAllClustersRequest);
        if (describeAllResponse.isSuccess()) {
            // Decodes the raw bytes with the platform default charset.
            String json = new String(describeAllResponse.getHttpContent());
            try {
                // The body is expected to be a top-level JSON array of clusters.
                List<Cluster> clusters = GSON.fromJson(json, new TypeToken<List<Cluster>>() {
                }.getType());
                return clusters.stream()
                        .filter(c -> "running".equals(c.getState()) && SUPPORTED_CLUSTER_TYPES.contains(c.getClusterType()))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                logger.debug("Json format exception when parsing clusters and the json string is : {}", json);
                logger.debug(e);
                return new ArrayList<>();
            }
        } else {
            throw new ClientException(describeAllResponse.getHttpContentString());
        }
    }

    /**
     * Returns the kubeconfig text of one cluster. The body is parsed whatever the HTTP status, so
     * an error body without a "config" key surfaces as K8sModelFormatException.
     */
    public String getK8sConfig(String clusterId) throws ClientException, K8sModelFormatException {
        DescribeKubeconfigRequest describeKubeconfigRequest = new DescribeKubeconfigRequest(clusterId);
        HttpResponse describeKubeconfigResponse = getIAcsClient().doAction(describeKubeconfigRequest);

        String json = new String(describeKubeconfigResponse.getHttpContent());

        JsonObject jsonObject;
        try {
            jsonObject = GSON.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.debug("Json format exception when parsing clusters and the json string is : {}", json);
            logger.debug(e);
            // The parse error goes only to the debug log; the caller sees a generic message.
            throw new ClientException("failed to fetch k8s config");
        }
        JsonElement jsonElement = jsonObject.get("config");
        if (jsonElement == null) {
            throw new K8sModelFormatException("failed to acquire k8s config");
        }

        // The config is a JSON string value holding the whole kubeconfig document.
        return jsonElement.getAsString();

    }

    /**
     * DescribeKubeconfig empty response class.
     */
    private static class DescribeKubeconfigResponse extends AcsResponse {
        /**
         * Performs no unmarshalling; callers use doAction and read the raw HttpResponse instead.
         */
        @Override
        public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
            return this;
        }
    }

    /**
     * DescribeKubeconfig request class.
     */
    private static class DescribeKubeconfigRequest extends RoaAcsRequest<DescribeKubeconfigResponse> {

        /**
         * Builds a GET to "/k8s/[ClusterId]/user_config", where the SDK substitutes the bracketed
         * placeholder from the path parameter set below.
         */
        private DescribeKubeconfigRequest(String clusterId) {
            super("CS", "2015-12-15", "DescribeClusterUserKubeconfig");
            setUriPattern("/k8s/[ClusterId]/user_config");
            putPathParameter("ClusterId", clusterId);
            setMethod(MethodType.GET);
        }

        /**
         * Lets the SDK know the response type to pair with this request.
         */
        @Override
        public Class<DescribeKubeconfigResponse> getResponseClass() {
            return DescribeKubeconfigResponse.class;
        }
    }

    /**
     * DescribeK8sClusters empty response class.
     */
    private static class DescribeK8sClustersResponse extends AcsResponse {
        /**
         * Like the kubeconfig response, this is a placeholder that returns itself unparsed.
         */
        @Override
        public AcsResponse getInstance(UnmarshallerContext context) throws ClientException, ServerException {
            return this;
        }
    }

    /**
     * DescribeK8sClusters request class.
     */
    private static class DescribeK8sClustersRequest extends RoaAcsRequest<DescribeK8sClustersResponse> {

        /**
         * A GET on "/clusters" that returns every cluster, before getRunningK8sClusters filters
         * them.
         */
        private DescribeK8sClustersRequest() {
            super("CS", "2015-12-15", "DescribeClusters");
            setUriPattern("/clusters");
            setMethod(MethodType.GET);
        }

        @Override
        public Class getResponseClass() {
            return DescribeK8sClustersResponse.class;
        }
    }
}

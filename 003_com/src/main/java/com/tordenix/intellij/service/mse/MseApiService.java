package com.tordenix.intellij.service.mse;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.MseClusterModel;
import com.tordenix.intellij.model.edas.MseClusterTypeModel;
import com.tordenix.intellij.model.edas.SeataGroupModel;
import com.tordenix.intellij.model.edas.SeataInstanceModel;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.HttpClientConfig;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.mse.model.v20190531.CreateNacosConfigRequest;
import com.aliyuncs.mse.model.v20190531.CreateNacosConfigResponse;
import com.aliyuncs.mse.model.v20190531.GetNacosConfigRequest;
import com.aliyuncs.mse.model.v20190531.GetNacosConfigResponse;
import com.aliyuncs.mse.model.v20190531.ListEngineNamespacesRequest;
import com.aliyuncs.mse.model.v20190531.ListEngineNamespacesResponse;
import com.aliyuncs.mse.model.v20190531.ListInstancesRequest;
import com.aliyuncs.mse.model.v20190531.ListInstancesResponse;
import com.aliyuncs.mse.model.v20190531.ListNacosConfigsRequest;
import com.aliyuncs.mse.model.v20190531.ListNacosConfigsResponse;
import com.aliyuncs.mse.model.v20190531.ListVgroupsRequest;
import com.aliyuncs.mse.model.v20190531.ListVgroupsResponse;
import com.aliyuncs.mse.model.v20190531.QueryClusterDetailRequest;
import com.aliyuncs.mse.model.v20190531.QueryClusterDetailResponse;
import com.aliyuncs.mse.model.v20190531.UpdateNacosConfigRequest;
import com.aliyuncs.mse.model.v20190531.UpdateNacosConfigResponse;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.schedulerx3.model.v20240624.GetClusterRequest;
import com.aliyuncs.schedulerx3.model.v20240624.GetClusterResponse;
import com.aliyuncs.schedulerx3.model.v20240624.ListClustersRequest;
import com.aliyuncs.schedulerx3.model.v20240624.ListClustersResponse;
import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class MseApiService {
    private final static int DEFAULT_TIMEOUT = 15000;

    /**
     * Returns a list of all Seata instances in the specified region.
     *
     * @param regionId the region ID
     * @return a list of SeataInstanceModel objects representing the Seata instances
     * @throws Exception if an error occurs while listing instances
     */
    public List<SeataInstanceModel> listInstances(String regionId) throws Exception {
        // Returns a list of all Seata instances in the specified region.
        List<SeataInstanceModel> seataInstances = new ArrayList<>();
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        ListInstancesRequest request = new ListInstancesRequest();
        request.setRegion(regionId);
        request.setUserId("1");
        ListInstancesResponse response = client.getAcsResponse(request);
        if (response.getSuccess() != null && !response.getSuccess()) {
            throw new Exception(response.getMessage());
        }
        if (CollectionUtils.isEmpty(response.getData())) {
            return seataInstances;
        }
        for (ListInstancesResponse.Instance instance : response.getData()) {
            SeataInstanceModel seataInstanceModel = new SeataInstanceModel();
            seataInstanceModel.setName(instance.getName());
            seataInstanceModel.setNameServer(instance.getNameServer());
            seataInstanceModel.setSeataServerUniqueId(instance.getSeataServerUniqueId());
            seataInstanceModel.setNameServerPublic(instance.getNameServerPublic());
            seataInstances.add(seataInstanceModel);
        }
        return seataInstances;
    }

    /**
     * Returns a list of vgroups (groups) for the specified Seata instance.
     *
     * @param regionId            the region ID
     * @param seataServerUniqueId the unique ID of the Seata instance
     * @return a list of SeataGroupModel objects representing the vgroups (groups)
     * @throws Exception if an error occurs while listing the groups
     */
    public List<SeataGroupModel> listVgroups(String regionId, String seataServerUniqueId) throws Exception {
        // Returns a list of vgroups (groups) for the specified Seata instance.
        List<SeataGroupModel> seataGroups = new ArrayList<>();
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        ListVgroupsRequest listVgroupsRequest = new ListVgroupsRequest();
        listVgroupsRequest.setRegion(regionId);
        listVgroupsRequest.setUserId("1");
        ListVgroupsResponse response = client.getAcsResponse(listVgroupsRequest);
        if (response.getSuccess() != null && !response.getSuccess()) {
            throw new Exception(response.getMessage());
        }
        if (CollectionUtils.isEmpty(response.getData())) {
            return seataGroups;
        }
        for (ListVgroupsResponse.Vgoups group : response.getData()) {
            if (seataServerUniqueId == null || !seataServerUniqueId.equals(group.getSeataServerUniqueId())) {
                continue;
            }
            SeataGroupModel seataGroupModel = new SeataGroupModel();
            seataGroupModel.setName(group.getName());
            seataGroupModel.setSeataServerUniqueId(group.getSeataServerUniqueId());
            seataGroups.add(seataGroupModel);
        }
        return seataGroups;
    }


    /**
     * Returns a list of all MSE cluster types.
     *
     * @return a list of MseClusterTypeModel objects representing the MSE cluster types
     */
    public List<MseClusterTypeModel> getMseClusterTypes() {
        List<MseClusterTypeModel> clusterTypes = new ArrayList<>();
        String[] types = {"Nacos-Ans", "ZooKeeper", "XXL-JOB"};
        for (String type : types) {
            MseClusterTypeModel model = new MseClusterTypeModel(type, type);
            clusterTypes.add(model);
        }

        return clusterTypes;
    }

    /**
     * Returns a list of all MSE XXL-JOB clusters in the specified region.
     *
     * @param regionId the region ID
     * @return a list of MseClusterModel objects representing the MSE XXL-JOB clusters
     */
    public List<MseClusterModel> getMseXxlJobClusters(String regionId) {
        // Returns a list of all MSE XXL-JOB clusters in the specified region.
        List<MseClusterModel> clusters = new ArrayList<>();
        try {
            DefaultAcsClient client = getScxAcsClientByRegionId(regionId);
            int size = 50;
            List<ListClustersResponse.Data.Record> models;
            for (int i = 1; i <= 10; i++) {
                ListClustersRequest request = new ListClustersRequest();
                request.setSysProtocol(ProtocolType.HTTPS);
                request.setPageNum(i);
                request.setPageSize(size);
                ListClustersResponse response = client.getAcsResponse(request);
                if (response.getSuccess() == null || !response.getSuccess()) {
                    break;
                }
                models = response.getData().getRecords();
                if (models == null || models.isEmpty()) {
                    break;
                }
                for(ListClustersResponse.Data.Record model : models) {
                    MseClusterModel clusterModel = new MseClusterModel();
                    clusterModel.setId(model.getClusterId());
                    clusterModel.setInstanceId(model.getClusterId());
                    clusterModel.setName(model.getClusterName() + " (" + model.getClusterId() + ")");
                    clusters.add(clusterModel);
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return clusters;
    }

    /**
     * Returns a list of all MSE clusters of the specified cluster type in the specified region.
     *
     * @param regionId the region ID
     * @return a list of MseClusterModel objects representing the MSE clusters
     */
    public List<MseClusterModel> getMseClusters(String regionId, String clusterType) {
        // Returns a list of all MSE clusters in the specified region.
        List<MseClusterModel> clusters = new ArrayList<>();
        try {
            DefaultAcsClient client = getAcsClientByRegionId(regionId);
            int size = 50;
            List<com.aliyuncs.mse.model.v20190531.ListClustersResponse.ClusterForListModel> models;
            for (int i = 1; i <= 10; i++) {
                com.aliyuncs.mse.model.v20190531.ListClustersRequest request = new com.aliyuncs.mse.model.v20190531.ListClustersRequest();
                request.setSysProtocol(ProtocolType.HTTPS);
                request.setPageNum(i);
                request.setPageSize(size);
                com.aliyuncs.mse.model.v20190531.ListClustersResponse response = client.getAcsResponse(request);
                if (response.getSuccess() == null || !response.getSuccess()) {
                    break;
                }
                models = response.getData();
                if (models == null || models.isEmpty()) {
                    break;
                }
                for (com.aliyuncs.mse.model.v20190531.ListClustersResponse.ClusterForListModel model : models) {
                    if (!clusterType.equals(model.getClusterType())) {
                        continue;
                    }
                    MseClusterModel clusterModel = new MseClusterModel();
                    clusterModel.setId(model.getClusterId());
                    clusterModel.setInstanceId(model.getInstanceId());
                    clusterModel.setName(model.getClusterAliasName());
                    clusters.add(clusterModel);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return clusters;
    }

    /**
     * Fetches the registry address of the specified MSE cluster.
     *
     * @param regionId The region ID of the cluster.
     * @param instanceId The instance ID of the cluster.
     * @return The registry address of the cluster, or null if it cannot be fetched.
     */
    public String getClusterRegistry(String regionId, String instanceId) {
        try {
            DefaultAcsClient client = getAcsClientByRegionId(regionId);
            QueryClusterDetailRequest request = new QueryClusterDetailRequest();
            request.setInstanceId(instanceId);
            QueryClusterDetailResponse response = client.getAcsResponse(request);
            response.getData().getIntranetPort();
            return response.getData().getIntranetDomain() + ":8848";
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the intranet domain of the specified MSE XXL-JOB cluster in the specified region.
     *
     * @param regionId  the region ID
     * @param clusterId the cluster ID
     * @return the intranet domain of the MSE XXL-JOB cluster, or null if not found
     */
    public String getMseXxlJobClusterDomain(String regionId, String clusterId) {
        // Returns the intranet domain of the MSE XXL-JOB cluster with the specified cluster ID in the specified region.
        try {
            DefaultAcsClient client = getScxAcsClientByRegionId(regionId);
            GetClusterRequest request = new GetClusterRequest();
            request.setClusterId(clusterId);
            GetClusterResponse response = client.getAcsResponse(request);
            if (response.getSuccess() == null || !response.getSuccess()) {
                return null;
            }
            return response.getData().getIntranetDomain();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * Returns a list of all namespaces of the specified MSE instance.
     *
     * @param regionId The region ID.
     * @param instanceId The instance ID of the MSE cluster.
     * @return A list of EdasNamespaceModel objects representing the namespaces.
     */
    public List<EdasNamespaceModel> getNamespaces(String regionId, String instanceId) {
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        try {
            DefaultAcsClient client = getAcsClientByRegionId(regionId);
            ListEngineNamespacesRequest request = new ListEngineNamespacesRequest();
            request.setInstanceId(instanceId);
            ListEngineNamespacesResponse response = client.getAcsResponse(request);
            if (response.getSuccess() == null || !response.getSuccess()) {
                return namespaces;
            }
            List<ListEngineNamespacesResponse.Namespace> models = response.getData();
            if (models == null || models.isEmpty()) {
                return namespaces;
            }
            for(ListEngineNamespacesResponse.Namespace model : models) {
                EdasNamespaceModel namespace = new EdasNamespaceModel();
                namespace.setNamespaceId(model.getNamespace());
                namespace.setNamespaceName(model.getNamespaceShowName());
                namespaces.add(namespace);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return namespaces;
    }

    /**
     * Lists all the Nacos configurations for a given instance and namespace.
     *
     * @param regionId The region ID for the instance.
     * @param instanceId The ID of the instance to list the configurations for.
     * @param namespaceId The namespace to list the configurations for.
     * @param group The group to filter the configurations by.
     * @param dataId The data ID to filter the configurations by.
     * @param appName The application name to filter the configurations by.
     * @param tags The tags to filter the configurations by.
     * @param pageNumber The page number of the results to retrieve.
     * @param pageSize The number of results to retrieve per page.
     * @return A `ListNacosConfigsResponse` object containing the configurations.
     * @throws Exception if an error occurs while retrieving the configurations.
     */
    public ListNacosConfigsResponse listNacosConfigs(String regionId,
                                                     String instanceId,
                                                     String namespaceId,
                                                     String group,
                                                     String dataId,
                                                     String appName,
                                                     String tags,
                                                     int pageNumber,
                                                     int pageSize) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        ListNacosConfigsRequest request = new ListNacosConfigsRequest();
        request.setInstanceId(instanceId);
        request.setNamespaceId(namespaceId);
        request.setPageNum(pageNumber);
        request.setPageSize(pageSize);

        if (StringUtils.isNotEmpty(appName)) {
            request.setAppName(appName);
        }
        if (StringUtils.isNotEmpty(group)) {
            request.setGroup(group);
        }
        if (StringUtils.isNotEmpty(tags)) {
            request.setTags(tags);
        }
        if (StringUtils.isNotEmpty(dataId)) {
            request.setDataId(dataId);
        }

        ListNacosConfigsResponse response = client.getAcsResponse(request);
        return response;
    }

    /**
     * Retrieves a Nacos configuration for a given instance and namespace and data ID and group.
     *
     * @param regionId The region ID for the instance.
     * @param instanceId The ID of the instance to retrieve the configuration for.
     * @param namespaceId The namespace to retrieve the configuration for.
     * @param dataId The data ID of the configuration to retrieve.
     * @param group The group to retrieve the configuration for.
     * @return The retrieved Nacos configuration.
     * @throws Exception if an error occurs while retrieving the configuration.
     */
    public GetNacosConfigResponse.Configuration getNacosConfig(String regionId,
                                                               String instanceId,
                                                               String namespaceId,
                                                               String dataId,
                                                               String group) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        GetNacosConfigRequest request = new GetNacosConfigRequest();
        request.setInstanceId(instanceId);
        request.setNamespaceId(namespaceId);
        request.setDataId(dataId);
        request.setGroup(group);

        GetNacosConfigResponse response = client.getAcsResponse(request);
        return response.getConfiguration();
    }

    /**
     * Creates a Nacos configuration with the given parameters.
     *
     * @param regionId The region ID for the instance.
     * @param instanceId The ID of the instance to create the configuration for.
     * @param namespaceId The namespace to create the configuration for.
     * @param dataId The data ID of the configuration.
     * @param group The group to create the configuration for.
     * @param content The content of the configuration.
     * @param type The type of the configuration.
     * @param appName The application name for the configuration.
     * @param betaIps The IP addresses for the configuration.
     * @param tags The tags for the configuration.
     * @return `true` if the configuration was successfully created, `false` otherwise.
     * @throws Exception if an error occurs while creating the configuration.
     */
    public boolean createNacosConfig(String regionId,
                                     String instanceId,
                                     String namespaceId,
                                     String dataId,
                                     String group,
                                     String content,
                                     String type,
                                     String appName,
                                     String betaIps,
                                     String tags) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        CreateNacosConfigRequest request = new CreateNacosConfigRequest();
        request.setInstanceId(instanceId);
        request.setNamespaceId(namespaceId);
        request.setDataId(dataId);
        request.setGroup(group);
        request.setType(type);
        request.setContent(content);
        if (StringUtils.isNotEmpty(appName)) {
            request.setAppName(appName);
        }
        if (StringUtils.isNotEmpty(betaIps)) {
            request.setBetaIps(betaIps);
        }
        if (StringUtils.isNotEmpty(tags)) {
            request.setTags(tags);
        }
        CreateNacosConfigResponse response = client.getAcsResponse(request);
        return response.getSuccess() != null && response.getSuccess();
    }

    /**
     * Updates a Nacos configuration with the given parameters.
     *
     * @param regionId The region ID for the instance.
     * @param instanceId The ID of the instance to update the configuration for.
     * @param namespaceId The namespace to update the configuration for.
     * @param dataId The data ID of the configuration to update.
     * @param group The group to update the configuration for.
     * @param content The new content for the configuration.
     * @param type The new type for the configuration.
     * @param appName The new application name for the configuration.
     * @param betaIps The new IP addresses for the configuration.
     * @param tags The new tags for the configuration.
     * @return `true` if the configuration was successfully updated, `false` otherwise.
     * @throws Exception if an error occurs while updating the configuration.
     */
    public boolean updateNacosConfig(String regionId,
                                     String instanceId,
                                     String namespaceId,
                                     String dataId,
                                     String group,
                                     String content,
                                     String type,
                                     String appName,
                                     String betaIps,
                                     String tags) throws Exception {
        DefaultAcsClient client = getAcsClientByRegionId(regionId);
        UpdateNacosConfigRequest request = new UpdateNacosConfigRequest();
        request.setInstanceId(instanceId);
        request.setNamespaceId(namespaceId);
        request.setDataId(dataId);
        request.setGroup(group);
        request.setAppName(appName);
        request.setBetaIps(betaIps);
        request.setTags(tags);
        request.setType(type);
        request.setContent(content);

        UpdateNacosConfigResponse response = client.getAcsResponse(request);
        return response.getSuccess() != null && response.getSuccess();
    }

    /**
     * Returns an `AcsClient` object for the MSE API for a given region.
     *
     * @param regionId The region ID for the API.
     * @return The `AcsClient` object for the MSE API.
     * @throws ClientException if an error occurs while creating the client.
     */
    private DefaultAcsClient getAcsClientByRegionId(String regionId) throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        String domain = "mse." + regionId + ".aliyuncs.com";
        DefaultProfile.addEndpoint(regionId, regionId, "mse", domain);
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        HttpClientConfig config = new HttpClientConfig();
        config.setClientType(HttpClientType.Compatible);
        config.setReadTimeoutMillis(DEFAULT_TIMEOUT);
        config.setWriteTimeoutMillis(DEFAULT_TIMEOUT);
        config.setProtocolType(ProtocolType.HTTPS);
        profile.setHttpClientConfig(config);
        DefaultAcsClient client = new DefaultAcsClient(profile);
        client.setAutoRetry(false);
        return client;
    }

    /**
     * Returns an `AcsClient` object for the SCX API for a given region.
     *
     * @param regionId The region ID for the API.
     * @return The `AcsClient` object for the SCX API.
     * @throws ClientException if an error occurs while creating the client.
     */
    private DefaultAcsClient getScxAcsClientByRegionId(String regionId) throws ClientException {
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        String domain = "schedulerx3." + regionId + ".aliyuncs.com";
        DefaultProfile.addEndpoint(regionId, regionId, "schedulerx3", domain);
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        HttpClientConfig config = new HttpClientConfig();
        config.setClientType(HttpClientType.Compatible);
        config.setReadTimeoutMillis(DEFAULT_TIMEOUT);
        config.setWriteTimeoutMillis(DEFAULT_TIMEOUT);
        config.setProtocolType(ProtocolType.HTTPS);
        profile.setHttpClientConfig(config);
        DefaultAcsClient client = new DefaultAcsClient(profile);
        client.setAutoRetry(false);
        return client;
    }
}

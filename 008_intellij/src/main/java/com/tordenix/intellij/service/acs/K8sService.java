/*
 * Lists namespaces and Deployment/StatefulSet controllers in a Kubernetes cluster and rewrites
 * container images on them. A cluster's kubeconfig is fetched through AcsService and turned into
 * an ApiClient, which is cached per cluster id for thirty minutes. initClients then points the
 * shared coreV1Api/appsV1Api fields and the library's global default client at that cluster.
 * getNamespaces and updateImage call initClients themselves, but the controller query does not, so
 * it only works after one of them has run for the same cluster and before resetClients clears the
 * fields.
 */
package com.tordenix.intellij.service.acs;

import com.tordenix.intellij.exception.K8sModelFormatException;
import com.tordenix.commons.cloudnative.model.Cluster;
import com.tordenix.commons.cloudnative.model.Controller;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;

import io.kubernetes.client.ApiClient;
import io.kubernetes.client.ApiException;
import io.kubernetes.client.Configuration;
import io.kubernetes.client.apis.AppsV1Api;
import io.kubernetes.client.apis.CoreV1Api;
import io.kubernetes.client.models.V1Container;
import io.kubernetes.client.models.V1Deployment;
import io.kubernetes.client.models.V1DeploymentList;
import io.kubernetes.client.models.V1DeploymentSpec;
import io.kubernetes.client.models.V1Namespace;
import io.kubernetes.client.models.V1NamespaceList;
import io.kubernetes.client.models.V1PodSpec;
import io.kubernetes.client.models.V1PodTemplateSpec;
import io.kubernetes.client.models.V1StatefulSet;
import io.kubernetes.client.models.V1StatefulSetList;
import io.kubernetes.client.models.V1StatefulSetSpec;
import io.kubernetes.client.util.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class K8sService extends AbstractAcsService {

    private static Logger logger = LogManager.getLogger(K8sService.class);

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so a cached ApiClient is reused for up to thirty minutes
     * after it was built.
     */
    private static final int TIME_GAP = 30 * 60 * 1000;
    /**
     * Set by initClients for the most recent cluster id; every API method in this class reads
     * these two fields rather than a per-cluster client.
     */
    private CoreV1Api coreV1Api;
    private AppsV1Api appsV1Api;
    /**
     * Keyed by cluster id; each value pairs the creation time in epoch milliseconds (left) with
     * the client built from that cluster's kubeconfig (right).
     */
    private Map<String, Pair<Long, ApiClient>> apiClients = new ConcurrentHashMap<>();

    @Override
    public void resetClients() {
        coreV1Api = null;
        appsV1Api = null;
    }

    /**
     * Returns the cached client when it is younger than TIME_GAP; for example, one built at t and
     * requested at t + 1,799,999 ms is reused, but at t + 1,800,000 ms a new one is built and
     * replaces it in the map.
     */
    private ApiClient initApiClient(final String clusterId) throws K8sModelFormatException, ClientException, ApiException {
        if (apiClients.containsKey(clusterId) && apiClients.get(clusterId) != null
                && System.currentTimeMillis() - apiClients.get(clusterId).getLeft() < TIME_GAP) {
            return apiClients.get(clusterId).getRight();
        }
        AcsService acsService = ServiceManager.getService(AcsService.class);
        String configStr = acsService.getK8sConfig(clusterId);
        try {
            // Config.fromConfig takes a file path, so the kubeconfig text from AcsService is first
            // written to a temporary file.
            File tempFile = File.createTempFile("kubeconfig", "tmp");
            try (BufferedWriter out = new BufferedWriter(new FileWriter(tempFile))) {
                out.write(configStr);
            }
            ApiClient apiClient = Config.fromConfig(tempFile.getAbsolutePath());
            apiClients.put(clusterId, new ImmutablePair<>(System.currentTimeMillis(), apiClient));
            return apiClient;
        } catch (IOException e) {
            logger.debug("failed to initialize k8s clients", e);
            // The IOException is logged at debug level only and rethrown as an ApiException
            // without its cause, so callers see a single exception type for setup failures.
            throw new ApiException("failed to initialize k8s clients");
        }
    }

    private void initClients(final String clusterId) throws K8sModelFormatException, ClientException, ApiException {
        ApiClient apiClient = initApiClient(clusterId);
        // This also replaces the library-wide default client, so any code relying on
        // Configuration's default is switched to this cluster as a side effect.
        Configuration.setDefaultApiClient(apiClient);
        coreV1Api = new CoreV1Api(apiClient);
        appsV1Api = new AppsV1Api(apiClient);
    }

    public List<K8sNamespace> getNamespaces(Cluster cluster) throws ClientException, ApiException, K8sModelFormatException {
        initClients(cluster.getClusterId());

        V1NamespaceList namespaceList;
        try {
            // All filter and paging arguments are null and watch is false, so every namespace is
            // fetched in one call.
            namespaceList = coreV1Api.listNamespace(null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false);
        } catch (ApiException e) {
            logger.debug("failed to get namespaces", e);
            // A timeout is rethrown with a hint that the cluster's API server may not be reachable
            // from the caller's network; other API errors propagate unchanged.
            if (e.getMessage().contains("timed out")) {
                throw new ApiException(e.getMessage() + ", maybe the api server of cluster can't be accessed from your ip address.", e, 0, null, null);
            } else {
                throw e;
            }
        }

        List<V1Namespace> namespaces = namespaceList.getItems();
        if (namespaces.isEmpty()) {
            return new ArrayList<>();
        }
        return namespaces.stream().map(K8sNamespace::new).collect(Collectors.toList());
    }

    /**
     * Uses appsV1Api as last set by initClients and never initializes it, so it must be called
     * after getNamespaces or updateImage for the intended cluster.
     */
    public List<Controller> getControllersByNamespaceAndTypeAndNameQuery(String namespace, ControllerType type, String name) throws ApiException {

        String nameQuery = null;
        if (!StringUtils.isBlank(name)) {
            // A non-blank name becomes a field-selector expression matching one exact object name,
            // e.g. "web" gives "metadata.name=web"; blank or null leaves the list unfiltered.
            nameQuery = "metadata.name=" + name;
        }

        switch (type) {
            case DEPLOYMENT:
                V1DeploymentList v1DeploymentList = appsV1Api.listNamespacedDeployment(namespace, null, null, nameQuery, null, null,
                        null, null, null, false);
                return v1DeploymentList.getItems().stream().map(Controller::new)
                        .collect(Collectors.toList());
            case STATEFULSET:
                V1StatefulSetList v1StatefulSetList = appsV1Api.listNamespacedStatefulSet(namespace, null, null, nameQuery, null, null,
                        null, null, null, false);
                return v1StatefulSetList.getItems().stream().map(Controller::new)
                        .collect(Collectors.toList());
            default:
                // Types other than the two handled return an empty list without contacting the
                // cluster.
                return Collections.emptyList();
        }
    }

    public void updateImage(String clusterId, String controllerName, String namespace,
                            List<String> selectedContainers, String image, ControllerType type, String imageWithDigest) throws Exception {
        initClients(clusterId);

        switch (type) {
            case DEPLOYMENT:
                // Each nested level of the fetched object is checked before use, so a missing
                // spec, template, pod spec or container list fails with a K8sModelFormatException
                // naming the absent level instead of a NullPointerException.
                V1Deployment deployment = appsV1Api.readNamespacedDeployment(controllerName, namespace, null, true, false);
                if (deployment == null) {
                    throw new K8sModelFormatException("Deployment model is null");
                }
                V1DeploymentSpec spec = deployment.getSpec();
                if (spec == null) {
                    throw new K8sModelFormatException("Deployment model doesn't have the spec field");
                }
                V1PodTemplateSpec template = spec.getTemplate();
                if (template == null) {
                    throw new K8sModelFormatException("Spec model doesn't have the template field");
                }
                V1PodSpec podSpec = template.getSpec();
                if (podSpec == null) {
                    throw new K8sModelFormatException("Pod Template model doesn't have the Pod Spec field");
                }
                List<V1Container> containers = podSpec.getContainers();
                if (containers == null) {
                    throw new K8sModelFormatException("Pod Spec model doesn't have the containers field");
                }

                if (containers.isEmpty()) {
                    throw new K8sModelFormatException("The containers is empty");
                }

                // Only containers whose names appear in selectedContainers are changed; names that
                // match no container are ignored.
                containers.stream().filter(c -> selectedContainers.contains(c.getName())).forEach(c -> {
                    String originalImage = c.getImage();
                    // a container already on this image (plain or VPC form) is switched to the digest form
                    if (originalImage != null && (originalImage.equals(image) || originalImage.equals(this.transferImage2ImageInVpc(image)))) {
                        c.setImage(this.transferImage2ImageInVpc(imageWithDigest));
                    } else {
                        c.setImage(this.transferImage2ImageInVpc(image));
                    }
                });
                // The whole modified object is sent back with a replace call, so the update is a
                // read-modify-write on the fetched version.
                appsV1Api.replaceNamespacedDeployment(controllerName, namespace, deployment, null, null);
                break;
            case STATEFULSET:
                V1StatefulSet statefulSet = appsV1Api.readNamespacedStatefulSet(controllerName, namespace, null, true, false);
                if (statefulSet == null) {
                    throw new K8sModelFormatException("StatefulSet model is null");
                }

                V1StatefulSetSpec statefulSetSpec = statefulSet.getSpec();
                if (statefulSetSpec == null) {
                    throw new K8sModelFormatException("StatefulSet model doesn't have the spec field");
                }
                V1PodTemplateSpec templateSpec = statefulSetSpec.getTemplate();
                if (templateSpec == null) {
                    throw new K8sModelFormatException("Spec model doesn't have the Template Spec field");
                }
                V1PodSpec podSpec2 = templateSpec.getSpec();
                if (podSpec2 == null) {
                    throw new K8sModelFormatException("Template Spec model doesn't have the Pod Spec field");
                }
                List<V1Container> containers2 = podSpec2.getContainers();
                if (containers2 == null) {
                    throw new K8sModelFormatException("Pod Spec model doesn't have the containers field");
                }

                if (containers2.isEmpty()) {
                    throw new K8sModelFormatException("The containers is empty");
                }

                // Same rule as the Deployment branch: a container already on the plain or VPC form
                // of image is switched to the VPC form of imageWithDigest, otherwise to the VPC
                // form of image. This makes the pod template change even when the tag is
                // unchanged.
                containers2.stream().filter(c -> selectedContainers.contains(c.getName())).forEach(c -> {
                    String originalImage = c.getImage();
                    if (originalImage != null && (originalImage.equals(image) || originalImage.equals(this.transferImage2ImageInVpc(image)))) {
                        c.setImage(this.transferImage2ImageInVpc(imageWithDigest));
                    } else {
                        c.setImage(this.transferImage2ImageInVpc(image));
                    }
                });
                appsV1Api.replaceNamespacedStatefulSet(controllerName, namespace, statefulSet, null, null);
                break;

            default:
                // Other controller types are ignored silently; no request is sent after
                // initClients.
                break;
        }
    }

    /**
     * Rewrites a registry host whose first dot-separated label is exactly "registry" to its
     * "registry-vpc" form. For example, "registry.example/app:1" becomes
     * "registry-vpc.example/app:1", while "docker.io/app" and ".registry/app" are returned
     * unchanged.
     */
    private String transferImage2ImageInVpc(String imageName) {
        if (StringUtils.isEmpty(imageName)) {
            return imageName;
        }
        // indexOf > 0 requires a dot after at least one character, so a name starting with a dot
        // or containing no dot is never rewritten.
        if (imageName.indexOf(".") > 0) {
            String registryPrefix = StringUtils.substringBefore(imageName, ".");
            if ("registry".equals(registryPrefix)) {
                return "registry-vpc." + StringUtils.substringAfter(imageName, ".");
            }
        }
        return imageName;
    }

}

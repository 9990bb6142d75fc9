/*
 * Reads and changes Kubernetes workloads through the Kubernetes Java client, with one ApiClient
 * built from a kube config file and shared by a core API for namespaces and an apps API for
 * deployments and stateful sets. Listing maps the server's objects into the toolkit's K8sNamespace
 * and Controller models. Updating an image reads the whole workload, edits the containers of its
 * pod template in place through setImage, and writes the object back with a replace, so each read
 * and replace stay paired. Creating builds a single-container workload from scratch.
 */
package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.model.Controller;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;

import io.kubernetes.client.ApiClient;
import io.kubernetes.client.ApiException;
import io.kubernetes.client.apis.AppsV1Api;
import io.kubernetes.client.apis.CoreV1Api;
import io.kubernetes.client.models.V1Container;
import io.kubernetes.client.models.V1Deployment;
import io.kubernetes.client.models.V1DeploymentSpec;
import io.kubernetes.client.models.V1LabelSelector;
import io.kubernetes.client.models.V1ObjectMeta;
import io.kubernetes.client.models.V1PodSpec;
import io.kubernetes.client.models.V1PodTemplateSpec;
import io.kubernetes.client.models.V1StatefulSet;
import io.kubernetes.client.models.V1StatefulSetSpec;
import io.kubernetes.client.util.Config;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** A Kubernetes cluster reached through a kube config file: its namespaces and workloads. */
public class K8sService {
    private final CoreV1Api coreV1Api;
    private final AppsV1Api appsV1Api;

    public K8sService(File kubeConfig) throws IOException {
        // The config file is read once here; its cluster, user and credentials serve every later
        // call through both APIs.
        ApiClient client = Config.fromConfig(kubeConfig.getAbsolutePath());
        coreV1Api = new CoreV1Api(client);
        appsV1Api = new AppsV1Api(client);
    }

    public List<K8sNamespace> getNamespaces() throws ApiException {
        // Lists every namespace with no selector or limit, each mapped by its name.
        return coreV1Api.listNamespace(null, null, null, null, null, null, null, null, false)
                .getItems().stream().map(K8sNamespace::new).collect(Collectors.toList());
    }

    /** The workloads of the type in the namespace, only the one of the name when a name is given. */
    public List<Controller> getControllersByNamespaceAndTypeAndNameQuery(String namespace, ControllerType type, String name)
            throws ApiException {
        // A null or blank name means no filter; " web " becomes the field selector
        // metadata.name=web, so at most the one workload of that name comes back.
        String fieldSelector = name == null || name.trim().isEmpty() ? null : "metadata.name=" + name.trim();
        switch (type) {
            case DEPLOYMENT:
                return appsV1Api.listNamespacedDeployment(namespace, null, null, null, fieldSelector, null, null, null, null, false)
                        .getItems().stream().map(Controller::new).collect(Collectors.toList());
            case STATEFULSET:
                return appsV1Api.listNamespacedStatefulSet(namespace, null, null, null, fieldSelector, null, null, null, null, false)
                        .getItems().stream().map(Controller::new).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }

    /** Sets the image on the named containers of the workload, which then rolls its pods. */
    public void updateImage(String namespace, ControllerType type, String controllerName, List<String> containers, String image)
            throws ApiException {
        // Every type other than STATEFULSET, DEPLOYMENT included, takes the deployment branch.
        if (type == ControllerType.STATEFULSET) {
            V1StatefulSet statefulSet = appsV1Api.readNamespacedStatefulSet(controllerName, namespace, null, null, null);
            setImage(statefulSet.getSpec() == null ? null : statefulSet.getSpec().getTemplate(), containers, image);
            // The replace sends back the object as read, resourceVersion included, so a change
            // made on the server in between makes the server refuse it with a conflict.
            appsV1Api.replaceNamespacedStatefulSet(controllerName, namespace, statefulSet, null, null);
        } else {
            V1Deployment deployment = appsV1Api.readNamespacedDeployment(controllerName, namespace, null, null, null);
            setImage(deployment.getSpec() == null ? null : deployment.getSpec().getTemplate(), containers, image);
            appsV1Api.replaceNamespacedDeployment(controllerName, namespace, deployment, null, null);
        }
    }

    /** Creates a workload of the type: the replicas of one container running the image, its pods labelled app=name. */
    public void createController(String namespace, ControllerType type, String name, String image, int replicas)
            throws ApiException {
        V1ObjectMeta metadata = new V1ObjectMeta().name(name).namespace(namespace).putLabelsItem("app", name);
        // The selector's app=name must match the pod template's label, or the server rejects the
        // workload.
        V1LabelSelector selector = new V1LabelSelector().putMatchLabelsItem("app", name);
        V1PodTemplateSpec template = new V1PodTemplateSpec()
                .metadata(new V1ObjectMeta().putLabelsItem("app", name))
                .spec(new V1PodSpec().addContainersItem(new V1Container().name(name).image(image)));
        if (type == ControllerType.STATEFULSET) {
            V1StatefulSet statefulSet = new V1StatefulSet().metadata(metadata).spec(new V1StatefulSetSpec()
                    .replicas(replicas).selector(selector).serviceName(name).template(template));
            appsV1Api.createNamespacedStatefulSet(namespace, statefulSet, null, null, null);
        } else {
            V1Deployment deployment = new V1Deployment().metadata(metadata).spec(new V1DeploymentSpec()
                    .replicas(replicas).selector(selector).template(template));
            appsV1Api.createNamespacedDeployment(namespace, deployment, null, null, null);
        }
    }

    /**
     * With containers null or empty every container gets the image; otherwise only those named,
     * e.g. ["app"] on pods with app and sidecar changes only app. Names that match no container
     * are ignored.
     */
    private static void setImage(V1PodTemplateSpec template, List<String> containers, String image) throws ApiException {
        if (template == null || template.getSpec() == null || template.getSpec().getContainers() == null) {
            // Thrown before any container is touched, so updateImage sends no replace for a
            // workload without a pod template.
            throw new ApiException("the workload has no containers");
        }
        for (V1Container container : template.getSpec().getContainers()) {
            if (containers == null || containers.isEmpty() || containers.contains(container.getName())) {
                container.setImage(image);
            }
        }
    }
}

/*
 * Lists the namespaces of a container-service cluster by fetching the cluster's kube config file
 * through AcsService and querying it with K8sService.
 */
package com.tordenix.commons.cloudnative.kubernetes;

import com.tordenix.commons.cloudnative.AcsService;
import com.tordenix.commons.cloudnative.K8sService;
import com.tordenix.commons.cloudnative.model.K8sNamespace;

import java.util.List;

/** Kubernetes clusters of the container service, reached with the account's keys. */
public class AliyunK8sService {
    private final AcsService acsService;

    public AliyunK8sService(String regionId, String ak, String sk) {
        this.acsService = new AcsService(ak, sk);
    }

    public List<K8sNamespace> getKubernetesNamespaces(String clusterId) throws Exception {
        // A new config file and client are fetched on each call.
        return new K8sService(acsService.getK8sConfigFile(clusterId)).getNamespaces();
    }
}

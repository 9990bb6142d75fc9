package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * An entry point of the cloud-native kit proxy: a public load balancer or an ingress.
 */
@Data
public class EdasCnkitEntryPointModel {
    public enum Type {
        PublicLoadBalancer, Ingress, Unknown
    }

    private Type type;
    private String protocol;
    private String host;
    private String ip;
    private long port;
}

package com.tordenix.intellij.model.edas;

/**
 * A Dubbo or HSF service as the service test lists it.
 */
public interface EdasRpcInterfaceModel {
    String getServiceName();

    String getVersion();

    String getGroup();

    String getAppId();

    String getAppName();

    String getNamespaceId();
}

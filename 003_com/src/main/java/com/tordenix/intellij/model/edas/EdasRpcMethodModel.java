package com.tordenix.intellij.model.edas;

/**
 * A Dubbo or HSF method as the service test lists it.
 */
public interface EdasRpcMethodModel {
    String getMethodName();
}

/*
 * Names the two configuration centre kinds, mse and acm.
 */
package com.tordenix.intellij.project.microservice.edas;

public enum  ConfigCenterType {
    mse,
    acm
}

/*
 * Service frameworks; each constant's name() is sent to the API as the service type.
 */
package com.tordenix.intellij.project.microservice.edas;

public enum MicroserviceType {
    springCloud, dubbo, hsf;
}

/*
 * The test dialog maps tab indices 0, 1, 2 to springCloud, dubbo, hsf.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

public enum ServiceType {
    springCloud,
    hsf,
    dubbo
}

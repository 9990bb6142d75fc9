/*
 * Maps a diagnosis service type to a new generator bound to the given project.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.intellij.openapi.project.Project;

/**
 * 服务生成器工厂
 */
public class ServiceGeneratorFactory {

    /**
     * 获取服务生成器
     */
    public static ServiceGenerator getGenerator(com.tordenix.commons.edas.diagnosis.ServiceType serviceType, Project project) {
        // Null, and any type other than DUBBO or HSF, yields null, so callers must check.
        if (serviceType == null) {
            return null;
        }
        switch (serviceType) {
            case DUBBO:
                return new DubboServiceGenerator(project);
            case HSF:
                return new HsfServiceGenerator(project);
            default:
                return null;
        }
    }
}

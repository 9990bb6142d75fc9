/*
 * Maps a service type to its test generator and builds a new one on each call; a null type, or any
 * type other than DUBBO and HSF, yields null.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.intellij.openapi.project.Project;

public class ServiceGeneratorFactory {
    public static ServiceGenerator getGenerator(ServiceType serviceType, Project project) {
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

/*
 * Pairs a service type with a test model as one history entry; either field may be null until it
 * is set.
 */
package com.tordenix.intellij.runner.edas.serviceExam.history;

import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestModel;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceType;

public class HistoryModel {

    private ServiceType serviceType;
    private EdasServiceTestModel testModel;

    /**
     * Leaves both fields null; callers fill them through the setters.
     */
    public HistoryModel() {
    }

    /**
     * Stores both references as given, with no null checks.
     */
    public HistoryModel(ServiceType serviceType, EdasServiceTestModel testModel) {
        this.serviceType = serviceType;
        this.testModel = testModel;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public EdasServiceTestModel getTestModel() {
        return testModel;
    }

    public void setTestModel(EdasServiceTestModel testModel) {
        this.testModel = testModel;
    }
}

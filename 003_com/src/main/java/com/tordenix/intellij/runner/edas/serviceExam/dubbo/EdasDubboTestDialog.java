/*
 * Supplies the Dubbo-specific pieces to the shared RPC test dialog base. It finds or creates the
 * Dubbo part of the saved test model, builds interface and method models from the values the base
 * passes in, and names the tip texts and context type to use. It also runs the Dubbo test call
 * through ApiTestManager. The base class calls these hooks, and this class keeps no state of its
 * own.
 */
package com.tordenix.intellij.runner.edas.serviceExam.dubbo;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasDubboInterfaceModel;
import com.tordenix.intellij.model.edas.EdasDubboMethodModel;
import com.tordenix.intellij.model.edas.servicetest.EdasRunApiTestModel;
import com.tordenix.intellij.model.edas.servicetest.EdasServiceTestModel;
import com.tordenix.intellij.runner.edas.serviceExam.AbstractRpcTestDialog;
import com.tordenix.intellij.runner.edas.serviceExam.ApiTestManager;
import com.tordenix.intellij.runner.edas.serviceExam.EdasServiceTestDialog;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceType;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The Dubbo tab of the service test dialog.
 */
public class EdasDubboTestDialog extends AbstractRpcTestDialog<EdasDubboInterfaceModel, EdasDubboMethodModel, ServiceTestDubboContext> {

    public EdasDubboTestDialog(Project project, EdasServiceTestDialog serviceTestDialog, EdasServiceTestModel serviceTestModel, ThreadPoolExecutor threadPool) {
        // Fixes the dubbo service type, the display name "Dubbo" and the Dubbo event type for the
        // base class; the HSF tab passes its own three values in the same places.
        super(project, serviceTestDialog, serviceTestModel, threadPool, ServiceType.dubbo, "Dubbo", EventTypeEnum.EDAS_API_TEST_DUBBO);
    }

    @Override
    protected EdasServiceTestModel.RpcModel<EdasDubboInterfaceModel, EdasDubboMethodModel> model(EdasServiceTestModel testModel) {
        // The Dubbo part of the saved model can be null; it is created on first use and stored
        // back into testModel, so each later call returns that same instance.
        if (testModel.getDubboModel() == null) {
            testModel.setDubboModel(new EdasServiceTestModel.DubboModel());
        }
        return testModel.getDubboModel();
    }

    @Override
    protected EdasDubboInterfaceModel newService(String serviceName, String group, String version, String appId, String appName, String namespaceId) {
        return new EdasDubboInterfaceModel(serviceName, group, version, appId, appName, namespaceId);
    }

    @Override
    protected EdasDubboMethodModel newMethod(String methodName, List<String> paramTypes, String originalParamTypesStr) {
        return new EdasDubboMethodModel(methodName, paramTypes, originalParamTypesStr);
    }

    @Override
    protected EdasDubboMethodModel selectTips() {
        // Returns the shared placeholder constant of the method model, not a new instance on each
        // call.
        return EdasDubboMethodModel.SELECT_TIPS;
    }

    @Override
    protected String paramsTips() {
        return DubboTips.PARAMS_JSON_INPUT_TIPS;
    }

    @Override
    protected String keyValueTips() {
        return DubboTips.KEY_VALUE_INPUT_TIPS;
    }

    @Override
    protected ServiceTestDubboContext newContext() {
        return new ServiceTestDubboContext();
    }

    @Override
    protected EdasRunApiTestModel test(EdasApiService edasApiService, ServiceTestDubboContext context) throws Exception {
        // The whole call is delegated to ApiTestManager.dubboTest, and any exception it throws
        // goes unchanged to the caller in the base class.
        return ApiTestManager.dubboTest(edasApiService, context);
    }
}

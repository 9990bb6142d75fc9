/*
 * Supplies the HSF-specific pieces to the shared RPC test dialog base. It finds or creates the HSF
 * part of the saved test model, builds interface and method models from the values the base passes
 * in, and names the tip texts and context type to use. It also runs the HSF test call through
 * ApiTestManager. The base class drives these hooks, and this class holds no fields.
 */
package com.tordenix.intellij.runner.edas.serviceExam.hsf;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasHsfInterfaceModel;
import com.tordenix.intellij.model.edas.EdasHsfMethodModel;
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
 * The HSF tab of the service test dialog.
 */
public class EdasHsfTestDialog extends AbstractRpcTestDialog<EdasHsfInterfaceModel, EdasHsfMethodModel, ServiceTestHsfContext> {

    public EdasHsfTestDialog(Project project, EdasServiceTestDialog serviceTestDialog, EdasServiceTestModel serviceTestModel, ThreadPoolExecutor threadPool) {
        // Fixes the hsf service type, the display name "HSF" and the HSF event type for the base
        // class; the Dubbo tab passes its own values in the same places.
        super(project, serviceTestDialog, serviceTestModel, threadPool, ServiceType.hsf, "HSF", EventTypeEnum.EDAS_API_TEST_HSF);
    }

    @Override
    protected EdasServiceTestModel.RpcModel<EdasHsfInterfaceModel, EdasHsfMethodModel> model(EdasServiceTestModel testModel) {
        // The HSF part of the saved model can be null; it is created lazily and set on testModel,
        // so later calls return that stored instance.
        if (testModel.getHsfModel() == null) {
            testModel.setHsfModel(new EdasServiceTestModel.HsfModel());
        }
        return testModel.getHsfModel();
    }

    @Override
    protected EdasHsfInterfaceModel newService(String serviceName, String group, String version, String appId, String appName, String namespaceId) {
        return new EdasHsfInterfaceModel(serviceName, group, version, appId, appName, namespaceId);
    }

    @Override
    protected EdasHsfMethodModel newMethod(String methodName, List<String> paramTypes, String originalParamTypesStr) {
        return new EdasHsfMethodModel(methodName, paramTypes, originalParamTypesStr);
    }

    @Override
    protected EdasHsfMethodModel selectTips() {
        // Returns the shared placeholder constant of the HSF method model, not a fresh object.
        return EdasHsfMethodModel.SELECT_TIPS;
    }

    @Override
    protected String paramsTips() {
        return HsfTips.PARAMS_JSON_INPUT_TIPS;
    }

    @Override
    protected String keyValueTips() {
        return HsfTips.KEY_VALUE_INPUT_TIPS;
    }

    @Override
    protected ServiceTestHsfContext newContext() {
        return new ServiceTestHsfContext();
    }

    @Override
    protected EdasRunApiTestModel test(EdasApiService edasApiService, ServiceTestHsfContext context) throws Exception {
        // The call is delegated to ApiTestManager.hsfTest; any exception is passed on unchanged to
        // the base class.
        return ApiTestManager.hsfTest(edasApiService, context);
    }
}

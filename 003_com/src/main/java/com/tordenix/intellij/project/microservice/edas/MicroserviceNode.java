/*
 * Represents one service found by a type node. Its label shows the service, the app and the
 * instance count, plus the version and group for HSF and Dubbo. Expanding it asks the EDAS API for
 * the service's providers and lists each one as a MicroserviceProviderNode leaf. Region,
 * namespace, tree and API service are passed down unchanged from the parent.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasMicroserviceModel;
import com.tordenix.intellij.model.edas.EdasMicroserviceProviderModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.edas.model.v20170801.GetServiceProvidersPageResponse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

public class MicroserviceNode extends AbstractUpdateableNode<EdasMicroserviceModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private EdasAppModel app;
    private JTree tree;

    private EdasApiService edasApiService;

    private EdasMicroserviceModel model;

    public MicroserviceNode(
        JTree tree,
        EdasRegionModel region,
        EdasNamespaceModel namespace,
        EdasApiService edasApiService,
        EdasMicroserviceModel model) {

        super(model,
            item -> {
                String msg = "服务:" + model.getServiceName() + " " +
                    "应用:" + model.getAppName() + " " +
                    "实例:" + model.getInstanceNum();
                // Switching on a null type throws NullPointerException, so the model must carry a
                // type. Spring Cloud services get no version or group suffix.
                switch (model.getType()) {
                    case hsf:
                    case dubbo:
                        // An empty group or version is shown as "--". For example, a Dubbo service
                        // with version 1.0 and no group ends with " 版本:1.0  分组:--".
                        String group = StringUtils.isEmpty(model.getGroup()) ? "--" : model.getGroup();
                        String version = StringUtils.isEmpty(model.getVersion()) ? "--" : model.getVersion();
                        msg += " 版本:" + version + "  分组:" + group;
                        break;
                }
                return msg;
            },
            "",
            tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.model = model;
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {

        // Only page 1 with up to 50 providers is requested. The type goes out as the enum
        // constant's name, for example "dubbo", along with the service's own group, version and
        // app id.
        GetServiceProvidersPageResponse response = edasApiService.getServiceProvidersPage(region.getRegionId(),
            namespace.getNamespaceId(),
            model.getType().name(),
            model.getServiceName(),
            model.getGroup(),
            model.getVersion(),
            model.getAppId(),
            1,
            50);

        List<AbstractNode<?>> children = new ArrayList<>();

        // A null response, data or content gives an empty child list rather than an error.
        if (response != null && response.getData() != null) {
            if (response.getData().getContent() != null) {
                for (GetServiceProvidersPageResponse.Data.Provider provider : response.getData().getContent()) {

                    String ip = provider.getIp();
                    String port = provider.getPort();

                    // Each provider model points back to this service's model, so the leaf can
                    // reach the parent service's fields.
                    EdasMicroserviceProviderModel providerModel = new EdasMicroserviceProviderModel();
                    providerModel.setMicroservice(this.model);
                    providerModel.setIp(ip);
                    providerModel.setPort(port);

                    MicroserviceProviderNode node = new MicroserviceProviderNode(
                        this.tree,
                        this.region,
                        this.namespace,
                        this.edasApiService,
                        providerModel
                    );
                    children.add(node);
                }

            }
        }
        return children;
    }
}

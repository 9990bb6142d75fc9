/*
 * Leaf node for one provider instance of a service, labelled with its ip and port. It keeps the
 * region, namespace, API service and tree it was built with, but it defines no children or actions
 * of its own.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasMicroserviceProviderModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;

import javax.swing.JTree;

public class MicroserviceProviderNode extends AbstractLeafNode<EdasMicroserviceProviderModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private EdasAppModel app;
    private JTree tree;

    private EdasApiService edasApiService;

    private EdasMicroserviceProviderModel model;

    public MicroserviceProviderNode(
        JTree tree,
        EdasRegionModel region,
        EdasNamespaceModel namespace,
        EdasApiService edasApiService,
        EdasMicroserviceProviderModel model) {

        super(model,
            item -> {
                // Built from the captured model rather than the lambda argument. A null ip or port
                // prints as "null", for example "节点 null:8080".
                String msg = "节点 " + model.getIp() + ":" + model.getPort();
                return msg;
            },
            ""
        );
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.model = model;
    }
}

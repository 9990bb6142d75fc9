/*
 * Groups a namespace's services by framework. Each child refresh records a usage statistic event
 * and then returns three MicroserviceTypeNode children in a fixed order: Spring Cloud, Dubbo, HSF.
 * All three share this node's tree, region, namespace and API service. No remote service listing
 * happens here; that is done when a type node loads its own children.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.PluginUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

public class MicroserviceRootNode extends AbstractUpdateableNode<SimpleNodeModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private EdasApiService edasApiService;

    public MicroserviceRootNode(
        JTree tree,
        EdasRegionModel region,
        EdasNamespaceModel namespace,
        EdasApiService edasApiService,
        SimpleNodeModel nodeModel) {

        super(nodeModel, SimpleNodeModel::getName, "/icons/edas/microservice-root.svg", tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {

        // Recorded on every refresh, before any child is built.
        PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_SERVICE_LIST);

        List<AbstractNode<?>> children = new ArrayList<>();

        // Fresh type nodes are created on each refresh, and each starts with a new search model,
        // so a search condition set on the previous type nodes does not carry over.
        children.add(
            new MicroserviceTypeNode(
                this.tree,
                this.region,
                this.namespace,
                this.edasApiService,
                new SimpleNodeModel(MicroserviceTypeNode.SPRING_CLOUD_NAME),
                MicroserviceType.springCloud
            )
        );

        children.add(
            new MicroserviceTypeNode(
                this.tree,
                this.region,
                this.namespace,
                this.edasApiService,
                new SimpleNodeModel(MicroserviceTypeNode.DUBBO_NAME),
                MicroserviceType.dubbo
            )
        );

        children.add(
            new MicroserviceTypeNode(
                this.tree,
                this.region,
                this.namespace,
                this.edasApiService,
                new SimpleNodeModel(MicroserviceTypeNode.HSF_NAME),
                MicroserviceType.hsf
            )
        );

        return children;
    }
}

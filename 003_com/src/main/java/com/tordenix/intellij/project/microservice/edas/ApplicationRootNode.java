/*
 * Lists the applications of one namespace in a region as tree children. It fetches them through
 * EdasApiService, keeps only the names recorded for this namespace when the dialog's instance tree
 * holds any, and wraps each in an ApplicationNode. The icon is chosen from the application's
 * cluster type.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroIPSearchConditioinDialog;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTree;

public class ApplicationRootNode extends AbstractUpdateableNode<SimpleNodeModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private EdasApiService edasApiService;

    public ApplicationRootNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace, EdasApiService edasApiService, SimpleNodeModel nodeModel) {
        // The label is the plain name of the supplied SimpleNodeModel.
        super(nodeModel, SimpleNodeModel::getName, "/icons/edas/application-root.svg", tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {
        List<EdasAppModel> appModels = edasApiService.getNamespaceApps(region.getRegionId(), namespace.getNamespaceId());
        Stream<EdasAppModel> modelStream = appModels.stream();
        MicroIPSearchConditioinDialog.InstanceTree instanceTree = MicroIPSearchConditioinDialog.getInstanceTree();
        if (instanceTree != null) {
            // Names are looked up by namespace name rather than id. An empty list means no search
            // condition is set, so no application is dropped.
            List<String> existApp = instanceTree.getAppList(namespace.getNamespaceName()).stream().collect(Collectors.toList());
            if (!existApp.isEmpty()) {
                modelStream = modelStream.filter(app -> existApp.contains(app.getAppName()));
            }
        }

        return modelStream.map(app -> {
            // A null cluster type counts as 2 here, so the application gets the ECS icon.
            // ApplicationNode only takes its ECS branch for a non-null 2, so such an application
            // still lists its instances as pods.
            int clusterType = app.getNewClusterType() == null ? 2 : app.getNewClusterType();
            if (clusterType == 2) {
                return new ApplicationNode(tree, region, namespace, app, edasApiService, ApplicationNode.ICON_ECS_APP);
            } else {
                return new ApplicationNode(tree, region, namespace, app, edasApiService, ApplicationNode.ICON_K8S_APP);
            }
        }).collect(Collectors.toList());
    }
}

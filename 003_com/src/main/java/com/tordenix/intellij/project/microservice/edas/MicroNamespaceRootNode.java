/*
 * Builds the namespace level of the service tree: a root node whose children are one default
 * namespace followed by the namespaces the EDAS API returns for the current region. Each namespace
 * is wrapped in a MicroNamespaceNode that shares this node's tree, region and API service. The
 * region can be replaced through setRegion and is read on the next child refresh. A context action
 * opens an instance-search dialog, and when that dialog's static InstanceTree holds namespace
 * names, only API namespaces with a matching name are listed after the default one.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroIPSearchConditioinDialog;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTree;

public class MicroNamespaceRootNode extends AbstractUpdateableNode<String> {

    private EdasApiService edasApiService = new EdasApiService();
    /**
     * Volatile so a region stored by setRegion on one thread is seen by the next getNewChildren
     * run on another.
     */
    private volatile EdasRegionModel region;

    private JTree tree;

    public MicroNamespaceRootNode(JTree tree, EdasRegionModel region) {

        super("微服务空间列表", Objects::toString, (String) null, tree);
        this.region = region;
        this.tree = tree;

        getActionGroup().add(
                new MyAbstractAction("筛选应用示例") {
                    @Override
                    public void actionPerformed() {
                        // A new dialog is built each time the action fires, bound to this node's
                        // tree.
                        MicroIPSearchConditioinDialog microIPSearchConditioinDialog = new MicroIPSearchConditioinDialog(true,tree);
                        microIPSearchConditioinDialog.show();
                    }
                }
        );
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {

        // Falls back to "cn-hangzhou" when no region is set, but child nodes still receive
        // this.region as it is, which may be null.
        String regionId = "cn-hangzhou";
        if (region != null) {
            regionId = region.getRegionId();
        }

        List<EdasNamespaceModel> namespaceModels =
            edasApiService.getNamespaceByRegionId(regionId, false);

        List<AbstractNode<?>> namespaceNodes = new ArrayList<>();

        // The default namespace is made locally from the region id and a fixed label rather than
        // fetched, and it is always the first child.
        EdasNamespaceModel defaultNamespaceModel = new EdasNamespaceModel(regionId,"默认");
        MicroNamespaceNode defaultNamespaceNode = new MicroNamespaceNode(
            this.tree,
            this.region,
            defaultNamespaceModel,
            this.edasApiService);

        namespaceNodes.add(defaultNamespaceNode);


        Stream<EdasNamespaceModel> modelStream = namespaceModels.stream();
        MicroIPSearchConditioinDialog.InstanceTree instanceTree = MicroIPSearchConditioinDialog.getInstanceTree();
        if(instanceTree!=null){
            // An empty name list means no filtering. For example, with the list {a} and API
            // namespaces a and b, the children are the default node and then a.
            Set<String> existNamesapces = instanceTree.getNamespaceList().stream().collect(Collectors.toSet());
            if (!existNamesapces.isEmpty()) {
                modelStream = modelStream.filter(namespace -> existNamesapces.contains(namespace.getNamespaceName()));
            }
        }


        namespaceNodes.addAll(modelStream
            .map(namespace -> new MicroNamespaceNode(
                this.tree,
                this.region,
                namespace,
                this.edasApiService))
            .collect(Collectors.toList()));
        return namespaceNodes;
    }

    public void setRegion(EdasRegionModel region) {
        // Does not refresh the tree; the new region takes effect only on the next getNewChildren.
        this.region = region;
    }
}

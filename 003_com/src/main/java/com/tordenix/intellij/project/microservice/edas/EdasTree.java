/*
 * Swing tree that holds a single namespace root node under a hidden root and passes the project
 * and chosen region to it. The region is kept here and in that node, and forceUpdate reloads from
 * that node. Selection is limited to one node at a time.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.ui.component.tree.MyAbstractTree;
import com.intellij.openapi.project.Project;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class EdasTree extends MyAbstractTree {

    /**
     * Volatile so that threads other than the one that sets them see the latest project and
     * region.
     */
    private volatile Project project;

    private volatile EdasRegionModel region;

    private MicroNamespaceRootNode microNamespaceRootNode;

    public EdasTree() {
        setRootVisible(false);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setShowsRootHandles(true);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null);
        // The region is still null here; the node receives a real region only once setRegion is
        // called.
        this.microNamespaceRootNode = new MicroNamespaceRootNode(this, region);
        rootNode.add(microNamespaceRootNode);
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        setModel(treeModel);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Updates both this field and the root node, but does not reload; callers call forceUpdate
     * afterwards.
     */
    public void setRegion(EdasRegionModel region) {
        this.region = region;
        microNamespaceRootNode.setRegion(region);
    }

    public EdasRegionModel getRegion() {
        return region;
    }

    public void forceUpdate() {
        microNamespaceRootNode.forceUpdate();
    }
}

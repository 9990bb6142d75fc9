/*
 * Leaf tree node for one ECS instance of an application. Its label is "instanceId / privateIp"
 * from the EdasEcsModel. Double-clicking only shows an error dialog saying ECS application nodes
 * do not yet support opening a terminal by double-click. The region, namespace, app and service
 * references are stored but not read by any shown method.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasEcsModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractLeafNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.ui.Messages;

import javax.swing.JTree;

public class EcsNode extends AbstractLeafNode<EdasEcsModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private EdasAppModel app;
    private EdasEcsModel ecsModel;
    private JTree tree;
    private EdasApiService edasApiService;

    public EcsNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app, EdasEcsModel ecsModel, EdasApiService edasApiService) {
        super(ecsModel, p -> p.getInstanceId() + " / " + p.getPrivateIp(), "/icons/edas/ecs.svg");
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.app = app;
        this.ecsModel = ecsModel;

        // The handler is registered at construction, so every EcsNode reacts to double-click in
        // the same way.
        setDoubleClickRunnable(this::onDoubleClick);
    }

    private void onDoubleClick() {
        alertInfo("ECS应用节点暂不支持双击打开终端操作");
    }

    private void alertInfo(String msg) {
        // The dialog is queued on the IDE application thread with the default modality state, so
        // it appears after the current event finishes, whichever thread calls this.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                // Shown as an error dialog with the title 应用管理, even though it only reports an
                // unsupported action.
                Messages.showErrorDialog(msg, "应用管理");
            }
        }, ModalityState.defaultModalityState());
    }
}

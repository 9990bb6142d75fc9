/*
 * A namespace tree node that builds its children on demand in getNewChildren. It always adds the
 * application root first. If a search-condition instance tree exists, it stops there; otherwise it
 * asks for a secure token to choose between an MSE and an ACM configuration root, then adds the
 * services root. Any failure is rethrown with a translated message.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroIPSearchConditioinDialog;
import com.tordenix.intellij.project.microservice.edas.utils.MicroserviceExceptionUtils;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.aliyuncs.edas.model.v20170801.GetSecureTokenResponse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.apache.commons.lang.StringUtils;

//命名空间节点
public class MicroNamespaceNode extends AbstractUpdateableNode<EdasNamespaceModel> {

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private EdasApiService edasApiService;

    public MicroNamespaceNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace, EdasApiService edasApiService) {
        super(namespace, EdasNamespaceModel::getNamespaceName, "/icons/edas/microNamespace.svg", tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        getActionGroup().add(getRefreshAction());
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {
        List<AbstractNode<?>> nodes = new ArrayList<>();
        try {
            nodes.add(new ApplicationRootNode(tree, region, namespace, edasApiService, new SimpleNodeModel("应用")));
            // A non-null instance tree from the search dialog limits the children to the
            // application root.
            MicroIPSearchConditioinDialog.InstanceTree instanceTree = MicroIPSearchConditioinDialog.getInstanceTree();
            if (instanceTree != null) {
                return nodes;
            }
            // The token supplies both the MSE instance id and the tenant id; the tenant id, not
            // the namespace model's id, is what the configuration root receives.
            GetSecureTokenResponse.SecureToken secureToken = edasApiService.getSecureToken(region.getRegionId(), namespace.getNamespaceId());
            String mseInstanceId = secureToken.getMseInstanceId();
            String namespaceId = secureToken.getTenantId();
            // A non-empty MSE instance id selects MSE, and a null or empty one selects ACM, so the
            // default branch cannot be reached.
            ConfigCenterType configCenterType = StringUtils.isNotEmpty(mseInstanceId) ? ConfigCenterType.mse : ConfigCenterType.acm;
            switch (configCenterType) {
                case mse:
                    nodes.add(new MicroConfigurationRootNode(tree, region, namespace, edasApiService, new SimpleNodeModel("MSE微服务配置 (右键设置查询条件)"), mseInstanceId, namespaceId));
                    break;
                case acm:
                    nodes.add(new MicroConfigurationRootNode(tree, region, namespace, edasApiService, new SimpleNodeModel("ACM微服务配置 (右键设置查询条件)"), namespaceId));
                    break;
                default:
                    break;
            }
            nodes.add(new MicroserviceRootNode(tree, region, namespace, edasApiService, new SimpleNodeModel("服务")));
            return nodes;
        } catch (Throwable t) {
            throw new Exception(MicroserviceExceptionUtils.transformExceptionMessage(t.getMessage()));
        }
    }

    private MyAbstractAction getRefreshAction() {
        return new MyAbstractAction("刷新") {
            @Override
            public void actionPerformed() {

            }
        };
    }
}

/*
 * Lists the services of one framework within one namespace, filtered by a search condition the
 * user edits in a context-menu dialog. The node owns an EdasMicroserviceSearchModel seeded with
 * the region and namespace ids. The dialog receives both this node and that model, and doSearch
 * rewrites the label to show the active condition and then forces a reload. Each reload turns the
 * condition into a search type and value, asks the EDAS API for the first 50 matching services,
 * and wraps each result as a MicroserviceNode.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.model.edas.EdasMicroserviceModel;
import com.tordenix.intellij.model.edas.EdasMicroserviceSearchModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroserviceSearchConditionDialog;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.ui.component.tree.MyAbstractAction;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.edas.model.v20170801.GetServiceListPageResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

public class MicroserviceTypeNode extends AbstractUpdateableNode<SimpleNodeModel> {

    /**
     * The plain names are used as initial labels by MicroserviceRootNode and as the label base in
     * updateNodeName.
     */
    public static final String HSF_NAME = "HSF";
    public static final String DUBBO_NAME = "Dubbo";
    public static final String SPRING_CLOUD_NAME = "Spring Cloud";

    public static final String HSF_NAME_WITH_TIPS = "HSF (右键设置查询条件)";
    public static final String DUBBO_NAME_WITH_TIPS = "Dubbo (右键设置查询条件)";
    public static final String SPRING_CLOUD_NAME_WITH_TIPS = "Spring Cloud (右键设置查询条件)";

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    private JTree tree;
    private EdasApiService edasApiService;

    private MicroserviceType type;

    /**
     * Mutable state shared with the condition dialog, which writes into it. updateNodeName and
     * getNewChildren read it back.
     */
    private EdasMicroserviceSearchModel searchModel;

    /**
     * The same instance is handed to super with SimpleNodeModel::getName as the label function, so
     * setName here changes the displayed text.
     */
    private SimpleNodeModel nodeModel;

    public MicroserviceTypeNode(
        JTree tree,
        EdasRegionModel region,
        EdasNamespaceModel namespace,
        EdasApiService edasApiService,
        SimpleNodeModel nodeModel,
        MicroserviceType type) {

        super(nodeModel, SimpleNodeModel::getName, "/icons/edas/aliyun.svg", tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.type = type;

        searchModel = new EdasMicroserviceSearchModel();
        // Region and namespace are dereferenced here, so both must be non-null when the node is
        // built.
        searchModel.setRegionId(region.getRegionId());
        searchModel.setNamespace(namespace.getNamespaceId());

        this.nodeModel = nodeModel;

        addActionGroup();
    }

    /**
     * 查询服务
     */
    public void doSearch() {
        // The label is rewritten first so it is already current when forceUpdate reloads the node.
        updateNodeName();
        forceUpdate();
    }

    private void addActionGroup() {
        getActionGroup().add(getSearchAction());
    }

    /**
     * Builds the label from the framework name and the active condition. For example, Dubbo with
     * search type "service" and service name orderService becomes "Dubbo (服务名:orderService)". With
     * no usable condition, it becomes just "Dubbo".
     */
    private void updateNodeName() {
        String name;
        switch (type) {
            case dubbo:
                name = DUBBO_NAME;
                break;
            case hsf:
                name = HSF_NAME;
                break;
            case springCloud:
                name = SPRING_CLOUD_NAME;
                break;
            default:
                name = "Unknown";
        }

        String searchCondition = "";
        // getByName maps a null or unknown stored type to none, which adds no condition to the
        // label.
        MicroserviceSearchType searchType = MicroserviceSearchType.getByName(searchModel.getSearchType());
        switch (searchType) {
            case providerIp:
                if (StringUtils.isNotEmpty(searchModel.getIp())) {
                    searchCondition = "IP:" + searchModel.getIp();
                }
                break;
            case service:
                if (StringUtils.isNotEmpty(searchModel.getServiceName())) {
                    searchCondition = "服务名:" + searchModel.getServiceName();
                }
                break;
            case app:
                // An app id of "-1" counts as no app selected; getNewChildren applies the same
                // rule.
                if (searchModel.getApp() != null && !searchModel.getApp().getAppId().equals("-1")) {
                    searchCondition = "应用:" + searchModel.getApp().getAppName();
                }
                break;
            default:
                break;
        }

        if (StringUtils.isEmpty(searchCondition)) {
            nodeModel.setName(name);
        } else {
            nodeModel.setName(String.format("%s (%s)", name, searchCondition));
        }
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {
        MicroserviceSearchType searchType = MicroserviceSearchType.none;
        String searchValue = null;

        // With no stored type, the search type stays none and the default query below is used.
        if (searchModel.getSearchType() != null) {
            searchType = MicroserviceSearchType.getByName(searchModel.getSearchType());

            switch (searchType) {
                case providerIp:
                    if (StringUtils.isNotEmpty(searchModel.getIp())) {
                        // The IP and service name are trimmed before being sent, while the label
                        // in updateNodeName shows them untrimmed. The app id is sent as stored.
                        searchValue = searchModel.getIp().trim();
                    }
                    break;
                case service:
                    if (StringUtils.isNotEmpty(searchModel.getServiceName())) {
                        searchValue = searchModel.getServiceName().trim();
                    }
                    break;
                case app:
                    if (searchModel.getApp() != null && !searchModel.getApp().getAppId().equals("-1")) {
                        searchValue = searchModel.getApp().getAppId();
                    }
                    break;
                default:
                    break;
            }
        }

        GetServiceListPageResponse response;
        // Falls back when there is no mode or no usable value, including input that trims to
        // empty. The request still names the "app" search type, but with a null value.
        if (searchType == MicroserviceSearchType.none || StringUtils.isEmpty(searchValue)) {
            // 默认查询按某个应用
            response = edasApiService.getServiceListPage(region.getRegionId(),
                namespace.getNamespaceId(),
                this.type.name(),
                MicroserviceSearchType.app.name(),
                null,
                1,
                50);
        } else {
            // Page 1, size 50: only the first 50 matching services are ever listed.
            response = edasApiService.getServiceListPage(region.getRegionId(),
                namespace.getNamespaceId(),
                this.type.name(),
                searchType.name(),
                searchValue,
                1,
                50);
        }

        List<AbstractNode<?>> children = new ArrayList<>();

        // A null response, data or content gives an empty child list.
        if (response != null && response.getData() != null) {
            if (response.getData().getContent() != null) {
                for (GetServiceListPageResponse.Data.MseServiceResponse serviceResponse : response.getData()
                    .getContent()) {
                    // Each service model takes its type from this node rather than the response,
                    // so children always match this node's framework.
                    EdasMicroserviceModel model = new EdasMicroserviceModel();
                    model.setType(this.type);
                    model.setGroup(serviceResponse.getGroup());
                    model.setAppId(serviceResponse.getEdasAppId());
                    model.setVersion(serviceResponse.getVersion());
                    model.setAppName(serviceResponse.getEdasAppName());
                    model.setServiceName(serviceResponse.getServiceName());
                    model.setInstanceNum(serviceResponse.getInstanceNum());
                    children.add(new MicroserviceNode(tree, region, namespace, edasApiService, model));
                }
            }
        }
        return children;
    }

    private MyAbstractAction getSearchAction() {
        return new MyAbstractAction("查询条件") {
            @Override
            public void actionPerformed() {
                MicroserviceSearchConditionDialog conditionDialog = new MicroserviceSearchConditionDialog(
                    ((EdasTree) MicroserviceTypeNode.this.tree).getProject(),
                    MicroserviceTypeNode.this,
                    MicroserviceTypeNode.this.searchModel,
                    MicroserviceTypeNode.this.edasApiService);
                conditionDialog.show();
            }
        };
    }

    private void alertError(String msg) {
        // invokeLater posts the dialog to the UI thread, so callers need not be on it.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, "服务查询");
            }
        }, ModalityState.defaultModalityState());
    }

    private void alertInfo(String msg, String title) {
        // Posted to the UI thread the same way as alertError, but shows an info message with a
        // caller-given title.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.defaultModalityState());
    }
}

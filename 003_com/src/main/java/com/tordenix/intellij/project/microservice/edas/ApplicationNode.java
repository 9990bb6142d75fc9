/*
 * Builds the tree children of one EDAS application. It loads the application's instances through
 * EdasApiService and branches on the application's cluster type. Type 2 lists ECS instances and
 * makes EcsNode leaves. Any other type, including null, lists instances whose raw pod text is
 * parsed into EdasPodModel objects and made into PodNode children. In both branches, the static
 * instance tree held by MicroIPSearchConditioinDialog can narrow the result to the instances
 * recorded for this namespace name and application name.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasEcsModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasPodModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.project.microservice.edas.dialog.MicroIPSearchConditioinDialog;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.edas.model.v20170801.DescribeAppInstanceListResponse;
import com.aliyuncs.edas.model.v20170801.ListApplicationEcuResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTree;

import org.apache.commons.collections.CollectionUtils;

public class ApplicationNode extends AbstractUpdateableNode<EdasAppModel> {
    /**
     * Icon path that ApplicationRootNode passes in for applications it treats as type 2;
     * ICON_K8S_APP is used for every other type.
     */
    public static final String ICON_ECS_APP = "/icons/edas/application.svg";
    public static final String ICON_K8S_APP = "/icons/edas/application-k8s.svg";

    private EdasNamespaceModel namespace;
    private EdasRegionModel region;
    /**
     * Kept apart from the model given to super because getNewChildren reads the cluster type, ids
     * and counts from it.
     */
    private EdasAppModel app;
    private JTree tree;
    private EdasApiService edasApiService;

    public ApplicationNode(JTree tree, EdasRegionModel region, EdasNamespaceModel namespace, EdasAppModel app, EdasApiService edasApiService, String icon) {
        // The label shows running and total instances, so an application named order with 2 of 3
        // running reads "order (2/3)".
        super(app, a -> String.format("%s (%d/%d)", a.getAppName(), a
                        .getRunningInstanceCount(), a.getInstances()),
                icon,
                tree);
        this.namespace = namespace;
        this.region = region;
        this.edasApiService = edasApiService;
        this.tree = tree;
        this.app = app;
    }

    @Override
    public List<AbstractNode<?>> getNewChildren() throws Exception {
        // The event is recorded on every child load, before either branch runs.
        PluginUtils.stat(EventTypeEnum.EDAS_MICROSERVICE_POD_LIST);

        //ECS类型的直接展示ecs实例
        if (app.getNewClusterType() != null && app.getNewClusterType() == 2) {
            // A null result leaves ecsModels empty, so the node gets no children and no exception
            // is raised.
            List<ListApplicationEcuResponse.EcuEntity> instances = edasApiService.listApplicationEcu(region.getRegionId(), app.getAppId());
            List<EdasEcsModel> ecsModels = new ArrayList<>();
            if (instances != null) {
                instances.forEach(i -> {
                    EdasEcsModel model = new EdasEcsModel();
                    model.setInstanceId(i.getInstanceId());
                    model.setPrivateIp(i.getIpAddr());

                    ecsModels.add(model);
                });
            }

            // The stream is built lazily so the optional filter below can be chained on before the
            // nodes are created.
            Stream<EdasEcsModel> modelStream = ecsModels.stream();

            MicroIPSearchConditioinDialog.InstanceTree instanceTree = MicroIPSearchConditioinDialog.getInstanceTree();
            if (instanceTree != null) {
                Set<String> existId = instanceTree.getInstanceList(namespace.getNamespaceName(), app.getAppName()).stream().collect(Collectors.toSet());
                // An empty set means no search condition applies to this application, so every
                // instance is kept; with the set {i-1} and instances i-1 and i-2, only an i-1 node
                // is built.
                if (!existId.isEmpty()) {
                    modelStream = modelStream.filter(ecs -> existId.contains(ecs.getInstanceId()));
                }
            }
            // Each node receives the same tree, region, namespace, app and service references this
            // node holds.
            return modelStream.map(ecs -> new EcsNode(tree, region, namespace, app, ecs, edasApiService)).collect(Collectors.toList());
        } else {
            //兼容k8s
            List<DescribeAppInstanceListResponse.Instance> instances = edasApiService.describeAppInstanceList(region.getRegionId(), app.getAppId());
            List<EdasPodModel> podModels=toPods(instances);
            // If the model reports running instances but no pods could be built, for example 3
            // running against an empty list, loading fails with a message asking the user to
            // refresh application status and check read permission.
            if (app != null && app.getRunningInstanceCount() > 0 && CollectionUtils.isEmpty(podModels)) {
                throw new Exception("无Pod节点。请刷新列表应用状态，并确保您具备读应用权限。");
            }
            Stream<EdasPodModel> modelStream = podModels.stream();

            MicroIPSearchConditioinDialog.InstanceTree instanceTree = MicroIPSearchConditioinDialog.getInstanceTree();
            if (instanceTree != null) {
                Set<String> existId = instanceTree.getInstanceList(namespace.getNamespaceName(), app.getAppName()).stream().collect(Collectors.toSet());
                if (!existId.isEmpty()) {
                    // Pods are matched by pod name, while ECS instances are matched by instance
                    // id.
                    modelStream = modelStream.filter(pod -> existId.contains(pod.getPodName()));
                }
            }
            return modelStream.map(pod -> new PodNode(tree, region, namespace, app, pod, edasApiService)).collect(Collectors.toList());
        }
    }
    /**
     * A null or empty list gives an empty list. Otherwise each instance's raw pod text is scanned
     * separately for name, ip and phase, and one model is built per instance in input order.
     */
    private List<EdasPodModel> toPods(List<DescribeAppInstanceListResponse.Instance> instances){
        if(CollectionUtils.isEmpty(instances)){
            return Collections.emptyList();
        }
        List<EdasPodModel> pods=new ArrayList<>();
        for(DescribeAppInstanceListResponse.Instance instance:instances){
            String podRaw=instance.getPodRaw();
            String podName=getNameFromPod(podRaw);
            String podIp=getIpFromPod(podRaw);
            String phase=getPhaseFromPod(podRaw);

            EdasPodModel pod=new EdasPodModel();
            pod.setPodIp(podIp);
            pod.setPodName(podName);
            pod.setPhase(phase);
            pods.add(pod);
        }
        return pods;
    }
    private String getPhaseFromPod(String podRaw){
        // The pattern matches a quoted key, optional spaces around the colon and a non-empty
        // quoted value, and captures the value. Only the first match in the whole text is used, so
        // `"phase" : "Running"` yields Running.
        Pattern pattern = Pattern.compile("\"phase\"\\s*:\\s*\"([^\"]+)\"");
        Matcher matcher = pattern.matcher(podRaw);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            // A missing phase or ip becomes an empty string, but a missing name becomes "unknown".
            return "";
        }
    }
    private String getIpFromPod(String podRaw){
        Pattern pattern = Pattern.compile("\"ip\"\\s*:\\s*\"([^\"]+)\"");
        Matcher matcher = pattern.matcher(podRaw);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }
    private String getNameFromPod(String podRaw){
        Pattern pattern = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
        Matcher matcher = pattern.matcher(podRaw);


        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "unknown";
        }
    }

}

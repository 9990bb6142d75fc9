/*
 * Takes IP addresses and, on OK, searches the tree's region in the background for the application
 * instances at those addresses, storing the result in a static filter that the tree reads through
 * getInstanceTree when it is forced to update. The search covers the default namespace plus the
 * listed ones and every app in each. Apps with cluster type 2 are matched by ECU IP address and
 * recorded by instance id; the other apps are matched by the IP in the pod's raw JSON and recorded
 * by pod name. The clear button sets the filter back to null and redraws the tree.
 */
package com.tordenix.intellij.project.microservice.edas.dialog;

import com.aliyuncs.edas.model.v20170801.DescribeAppInstanceListResponse;
import com.aliyuncs.edas.model.v20170801.ListApplicationEcuResponse;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.project.microservice.edas.EdasTree;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;

/**
 * Filters the microservice tree down to the instances at given IP addresses: the namespaces,
 * applications and instances (ECS instance ids, pod names) holding them are searched in the tree's
 * region, and the tree shows only those until the filter is cleared.
 */
public class MicroIPSearchConditioinDialog extends DialogWrapper {
    /**
     * Takes the first "name" value in the raw pod JSON, allowing spaces around the colon: {"name"
     * : "web-1"} gives web-1.
     */
    private static final Pattern POD_NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern POD_IP = Pattern.compile("\"ip\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * Static so the filter outlives the dialog and the tree can read it; volatile because the
     * background search writes it.
     */
    private static volatile InstanceTree instanceTree;

    private final JTree tree;
    private final JPanel panel = new JPanel(new BorderLayout(4, 4));
    private final JTextField ipTextField = new JTextField();

    public MicroIPSearchConditioinDialog(boolean canBeParent, JTree tree) {
        super(canBeParent);
        this.tree = tree;
        JButton clear = new JButton("清除筛选");
        clear.addActionListener(e -> {
            // The filter is reset before the refresh so the tree redraws unfiltered; closing with
            // the cancel code skips doOKAction.
            instanceTree = null;
            ipTextField.setText("");
            refreshTree();
            close(CANCEL_EXIT_CODE);
        });
        panel.add(new JLabel("实例 IP（多个以逗号分隔）"), BorderLayout.NORTH);
        panel.add(ipTextField, BorderLayout.CENTER);
        panel.add(clear, BorderLayout.SOUTH);
        setTitle("筛选应用实例");
        init();
    }

    /** The filter in force, or null when the tree is not filtered. */
    public static InstanceTree getInstanceTree() {
        return instanceTree;
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Override
    protected void doOKAction() {
        Set<String> ips = Arrays.stream(ipTextField.getText().split("[,\\s]+"))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        // The dialog closes first. With no addresses, a tree that is not an EdasTree, or no
        // region, the previous filter stays in place.
        super.doOKAction();
        if (ips.isEmpty() || !(tree instanceof EdasTree) || ((EdasTree) tree).getRegion() == null) {
            return;
        }
        String regionId = ((EdasTree) tree).getRegion().getRegionId();
        ExecutionUtils.runInBackground(null, "Searching instances", false, true, "", () -> {
            try {
                // The filter is replaced only after the whole search succeeds; on an error the old
                // filter stays and the message is shown.
                instanceTree = search(new EdasApiService(), regionId, ips);
                ExecutionUtils.invokeLater(this::refreshTree);
            } catch (Exception e) {
                ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(e.getMessage(), "Error"));
            }
        });
    }

    private void refreshTree() {
        if (tree instanceof EdasTree) {
            ((EdasTree) tree).forceUpdate();
        }
    }

    private static InstanceTree search(EdasApiService edasApiService, String regionId, Set<String> ips) throws Exception {
        InstanceTree result = new InstanceTree();
        List<EdasNamespaceModel> namespaces = new ArrayList<>();
        // The default namespace uses the region id as its namespace id and is searched first.
        namespaces.add(new EdasNamespaceModel(regionId, "默认"));
        namespaces.addAll(edasApiService.getNamespaceByRegionId(regionId, false));
        for (EdasNamespaceModel namespace : namespaces) {
            for (EdasAppModel app : edasApiService.getNamespaceApps(regionId, namespace.getNamespaceId())) {
                // A null cluster type goes to the pod branch.
                if (app.getNewClusterType() != null && app.getNewClusterType() == 2) {
                    List<ListApplicationEcuResponse.EcuEntity> ecus = edasApiService.listApplicationEcu(regionId, app.getAppId());
                    // A null ECU list is treated as empty.
                    for (ListApplicationEcuResponse.EcuEntity ecu : ecus == null ? Collections.<ListApplicationEcuResponse.EcuEntity>emptyList() : ecus) {
                        if (ips.contains(ecu.getIpAddr())) {
                            // Results are keyed by namespace and app names, not ids.
                            result.add(namespace.getNamespaceName(), app.getAppName(), ecu.getInstanceId());
                        }
                    }
                } else {
                    List<DescribeAppInstanceListResponse.Instance> pods = edasApiService.describeAppInstanceList(regionId, app.getAppId());
                    for (DescribeAppInstanceListResponse.Instance pod : pods == null ? Collections.<DescribeAppInstanceListResponse.Instance>emptyList() : pods) {
                        // A null raw pod becomes "", which neither pattern matches, so the pod is
                        // skipped.
                        String raw = pod.getPodRaw() == null ? "" : pod.getPodRaw();
                        Matcher ip = POD_IP.matcher(raw);
                        Matcher name = POD_NAME.matcher(raw);
                        // The two matchers scan independently, so the name may appear before or
                        // after the IP; the pod counts only if its first IP is wanted and a name
                        // is found.
                        if (ip.find() && ips.contains(ip.group(1)) && name.find()) {
                            result.add(namespace.getNamespaceName(), app.getAppName(), name.group(1));
                        }
                    }
                }
            }
        }
        return result;
    }

    /** The namespaces, applications and instances found, by name. */
    public static class InstanceTree {
        /**
         * Namespace, then app, then instances, all in insertion order; a repeated instance is
         * stored once.
         */
        private final Map<String, Map<String, Set<String>>> namespaces = new LinkedHashMap<>();

        void add(String namespace, String app, String instance) {
            namespaces.computeIfAbsent(namespace, k -> new LinkedHashMap<>()).computeIfAbsent(app, k -> new LinkedHashSet<>()).add(instance);
        }

        public Collection<String> getNamespaceList() {
            return namespaces.keySet();
        }

        public Collection<String> getAppList(String namespace) {
            // An unknown namespace gives an empty collection instead of null.
            return namespaces.getOrDefault(namespace, Collections.emptyMap()).keySet();
        }

        public Collection<String> getInstanceList(String namespace, String app) {
            // An unknown namespace or app gives an empty set.
            return namespaces.getOrDefault(namespace, Collections.emptyMap()).getOrDefault(app, Collections.emptySet());
        }
    }
}

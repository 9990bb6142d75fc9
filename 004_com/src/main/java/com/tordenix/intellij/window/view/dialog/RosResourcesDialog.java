/*
 * Shows the resources of one ROS stack in a paged table. Building the dialog only sets up the
 * table and the tips label. The data is fetched in show() through setValue, before the dialog is
 * shown. setValue reads the current account, gets a RosService, lists the stack's resources and
 * schedules a table reload through ExecutionUtils.invokeLater. Any ClientException or connect
 * timeout is written to the tips label instead.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.ListStackResourcesResponse;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RosResourcesDialog extends DialogWrapper {
    private String regionId;
    private String stackId;

    private JPanel panel;
    private JScrollPane scrollPane;
    private JTable table;
    private JLabel tipsLabel;

    private RosService rosService;
    /**
     * Holds the most recent resource list. It is never null after a successful setValue, and the
     * reload lambda reads it when the reload runs.
     */
    private List<ListStackResourcesResponse.Resource> resourcesStore = null;
    /**
     * Key pair of the cached rosService, used to tell whether later calls reuse the cache.
     */
    private String accessKey;
    private String accessSecret;

    public RosResourcesDialog(Project project, String stackId, String region) {
        super(project);
        $$$setupUI$$$();
        this.setTitle("Stack Resources");
        this.regionId = region;
        this.stackId = stackId;
        panel.setPreferredSize(JBUI.size(750, 350));
        init();
    }

    /**
     * get RosService object
     *
     * @return RosService
     */
    public RosService getRosService(String ak, String sk, String regionId) throws ClientException {
        // The first call caches the service and its key pair. A later call with the same pair
        // returns the cached service, and its region argument is ignored, so the first region
        // stays in use. A different pair gets a new, uncached service, and the cache stays tied to
        // the first pair.
        if (rosService == null) {
            if (ak == null || sk == null) {
                throw new ClientException("account is not configured");
            }
            accessKey = ak;
            accessSecret = sk;
            rosService = new RosService(ak, sk, regionId);
            return rosService;
        }
        // accessKey and accessSecret were set when the cache was filled, so they are non-null
        // here.
        if (accessKey.equals(ak) && accessSecret.equals(sk)) {
            return rosService;
        }
        return new RosService(ak, sk, regionId);
    }

    @Override
    public void show() {
        // The data is loaded on every show() call and before super.show(). With a modal dialog,
        // super.show() blocks until the dialog closes.
        setValue();
        super.show();
    }

    public void setValue() {
        try {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            RosService rosService = getRosService(account.getAk(), account.getSecret(), regionId);
            ListStackResourcesResponse response = rosService.listStackResources(regionId, stackId);
            // A null resource list becomes an empty list, so the table reloads to empty instead of
            // receiving null.
            resourcesStore = response.getResources();
            if (resourcesStore == null) {
                resourcesStore = new ArrayList<>();
            }
            // The table field is declared as JTable but created as a CustomPageTable, which makes
            // this cast valid.
            ExecutionUtils.invokeLater(() -> ((CustomPageTable) table)
                    .reloadTableData((Function<CustomPageTable, List>) customPageTable -> resourcesStore));
        } catch (ClientException | ConnectTimeoutException e) {
            // 740 keeps the error text within the 750-wide panel so that the html wraps.
            tipsLabel.setPreferredSize(JBUI.size(740, 0));
            tipsLabel.setText("<html>" + e.getMessage() + "</html>");
            e.printStackTrace();
        }
    }

    public void createUIComponents() {
        // There are four column names, and each of the four lambdas below renders one cell from a
        // resource, in the same order.
        List<String> columnName = Arrays.asList("Resource Name/Type", "ID", "Status", "Status Description");
        table =
                new CustomPageTable<ListStackResourcesResponse.Resource>(columnName, new ArrayList<>(), CustomPageTable.PAGE_SIZE,
                        resource -> {
                            // The br tag puts the logical ID and the resource type on two lines,
                            // which the 45-pixel row height makes room for.
                            String idAndName = "<html>" + resource.getLogicalResourceId() + "<br>" +
                                    resource.getResourceType() + "</html>";
                            return new JBLabel(idAndName);
                        },
                        resource -> {
                            String info = resource.getPhysicalResourceId();
                            return new JBLabel(info);
                        },
                        resource -> {
                            String info = resource.getStatus();
                            return new JBLabel(info);
                        },
                        resource -> {
                            String info = resource.getStatusReason();
                            JBLabel label = new JBLabel();
                            // A reason longer than 22 characters is cut to its first 18 and
                            // followed by "  ...", with the full text moved to the tooltip. For
                            // example, a 30-character reason shows 18 characters plus 5, which is
                            // 23 characters. A null reason throws NullPointerException here.
                            if (info.length() > 22) {
                                label.setToolTipText(info);
                                info = info.substring(0, 18) + "  ...";
                            }
                            label.setText(info);

                            // Container.add returns its argument, so the cell gets the label
                            // itself after it has been added to a new JBPanel.
                            return new JBPanel().add(label);
                        });

        // Column 2, Status, keeps its default width.
        table.getColumnModel().getColumn(0).setPreferredWidth(180);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getColumnModel().getColumn(3).setPreferredWidth(100);
        table.setRowHeight(45);
        scrollPane = new JBScrollPane(table);
        scrollPane.setAutoscrolls(true);
    }

    /**
     * Specify Action menu
     *
     * @return The array of buttons.
     */
    @Override
    @NotNull
    protected Action[] createActions() {
        Action[] actions = super.createActions();
        // Drops the OK action from DialogWrapper's default buttons.
        Action[] actions1 = Arrays.stream(actions).filter(action -> !action.equals(getOKAction())).toArray(Action[]::new);
        if (actions1 == null) {
            $$$reportNull$$$0(0);
        }
        return actions1;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // createUIComponents must run first, because it creates the table and scrollPane that the
        // layout below adds to the panel.
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JScrollPane scrollPane1 = scrollPane;
        panel.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        // Sets the scroll pane's viewport to the same table that the JBScrollPane constructor
        // already wrapped.
        scrollPane.setViewportView(table);
        tipsLabel = new JLabel();
        tipsLabel.setText("");
        panel.add(tipsLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    /**
     * Every n produces the same IllegalStateException message, naming createActions.
     */
    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            default:
                str = "@NotNull method %s.%s must not return null";
                break;
        }
        throw new IllegalStateException(String.format(
                str,
                "com/tordenix/intellij/window/view/dialog/RosResourcesDialog", "createActions"
        ));
    }
}

/*
 * Shows a read-only dialog that lists the outputs of one stack in a paged table. The constructor
 * builds the table and layout. Each show() first runs setValue, which reads the current account,
 * gets a RosService, fetches the stack and hands its outputs list to the table in a task queued
 * with ExecutionUtils.invokeLater. A failure is written as wrapped text into the tips label below
 * the table instead of being thrown. The OK action is removed from the dialog's buttons because
 * nothing here needs confirming.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.GetStackResponse;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RosOutputsDialog extends DialogWrapper {
    private String stackId;
    private String regionId;
    private JPanel panel;
    private JScrollPane scrollPane;
    private JTable table;
    private JLabel tipsLabel;
    private RosService rosService;
    /**
     * Holds the output maps from the latest fetch; setValue replaces it on each show, and the
     * queued table reload reads it.
     */
    private List<Map<Object, Object>> outputsStore = null;
    /**
     * Together with accessSecret, records the credentials that the cached rosService was built
     * with.
     */
    private String accessKey;
    private String accessSecret;

    public RosOutputsDialog(Project project, String stackId, String region) {
        super(project);
        // setupUI runs before init() because createCenterPanel returns the panel it builds. The
        // stack id and region are stored afterwards, which works because they are read only in
        // setValue at show time.
        setupUI();
        setTitle("Stack Outputs");
        this.regionId = region;
        this.stackId = stackId;
        this.panel.setPreferredSize(JBUI.size(500, 500));
        init();
    }

    /**
     * The first call requires a non-null key and secret, then caches the service and those
     * credentials. Later calls with the same credentials return the cached service. Different
     * credentials get a fresh service that is returned but not stored, so the cache keeps the
     * first pair. The region is used only when a service is created.
     */
    public RosService getRosService(String ak, String sk, String regionId) throws ClientException {
        if (rosService == null) {
            if (ak == null || sk == null) {
                throw new ClientException("account is not configured");
            }
            this.accessKey = ak;
            this.accessSecret = sk;
            this.rosService = new RosService(ak, sk, regionId);
            return rosService;
        } else {
            if (!accessKey.equals(ak) || !accessSecret.equals(sk)) {
                return new RosService(ak, sk, regionId);
            }
        }
        return rosService;
    }

    @Override
    public void show() {
        // Data is fetched again on every show, before the dialog appears, so reopening the dialog
        // gives current outputs.
        setValue();
        super.show();
    }

    public void setValue() {
        try {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            // A missing account goes through the same catch as request errors, so it also ends up
            // as text in the tips label.
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            RosService rosService = getRosService(account.getAk(), account.getSecret(), regionId);
            GetStackResponse response = rosService.getStack(regionId, stackId);
            outputsStore = response.getOutputs();
            // Null outputs become an empty list, so the table reload shows zero rows instead of
            // receiving null.
            if (outputsStore == null) {
                outputsStore = new ArrayList<>();
            }
            // The reload runs later on the UI queue. Its function ignores the table argument and
            // returns outputsStore as it is when the task runs. The cast is needed because the
            // field is declared as a plain JTable.
            ExecutionUtils.invokeLater(() -> ((CustomPageTable) table).reloadTableData((Function<CustomPageTable, List>) customPageTable -> outputsStore));
            PluginUtils.stat(EventTypeEnum.ROS_Stack_Outputs);
        } catch (ClientException | ConnectTimeoutException e) {
            this.tipsLabel.setPreferredSize(JBUI.size(380, 0));
            this.tipsLabel.setText("<html>" + e.getMessage() + "</html>");
            e.printStackTrace();
        }
    }

    /**
     * Defines three columns, each filled by a function that maps one output map to a label.
     * Example: {OutputKey: "Url", OutputValue: null, Description: "d"} gives the row Url | null |
     * d, because a missing value is shown as the text "null".
     */
    public void createUIComponents() {
        List<String> columnName = Arrays.asList("Output Key", "Value", "Description");
        this.table = new CustomPageTable<>(columnName,
                new ArrayList<Map<Object, Object>>(), CustomPageTable.PAGE_SIZE, output -> {
            String key = output.get("OutputKey").toString();
            return new JBLabel(key);
        }, output -> {
            String value = output.get("OutputValue") != null ? output.get("OutputValue").toString() : "null";
            return new JBLabel(value);
        }, output -> {
            String description = output.get("Description").toString();
            return new JBLabel(description);
        });
        this.scrollPane = new JBScrollPane(this.table);
        this.scrollPane.setAutoscrolls(true);
    }

    @NotNull
    protected Action[] createActions() {
        Action[] actions = super.createActions();
        // Drops the action equal to getOKAction(), so the dialog keeps only its remaining default
        // actions.
        actions = Arrays.stream(actions).filter(action -> !action.equals(getOKAction())).toArray(Action[]::new);
        return actions;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    // Builds the form layout: outputs table on top, tips label below.
    private void setupUI() {
        // Must run first, since it creates the table and scrollPane that the layout below adds.
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JScrollPane scrollPane = this.scrollPane;
        // Two rows: the table's scroll pane sits in row 0 and the tips label in row 1.
        panel.add(scrollPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        scrollPane.setViewportView(this.table);
        JLabel tips = new JLabel();
        this.tipsLabel = tips;
        tips.setText("");
        panel.add(tips, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}

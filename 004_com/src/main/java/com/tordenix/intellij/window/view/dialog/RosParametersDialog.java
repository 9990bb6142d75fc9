/*
 * Shows a read-only dialog that lists the parameters of one stack in a paged two-column table of
 * key and value. Construction builds the table and layout. Each show() runs setValue first, which
 * resolves the current account, gets a RosService, fetches the stack and queues a table reload
 * with the returned Parameter objects. Any account or request error is placed as HTML text in the
 * tips label under the table. The OK action is filtered out of the dialog's buttons.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.ExecutionUtils;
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
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RosParametersDialog extends DialogWrapper {
    private String stackId;
    private String regionId;
    private JPanel panel;
    private JScrollPane scrollPane;
    private JTable table;
    private JLabel tipsLabel;
    private RosService rosService;
    /**
     * Latest parameter list from getStack; the queued reload lambda returns whatever this field
     * holds when it runs.
     */
    private List<GetStackResponse.Parameter> parametersStore = null;
    /**
     * Together with accessSecret, records the credentials used for the cached rosService, so later
     * calls can tell whether they changed.
     */
    private String accessKey;
    private String accessSecret;

    public RosParametersDialog(Project project, String stackId, String region) {
        super(project);
        // The UI is built before init() because createCenterPanel must return a finished panel.
        // The stack id and region are needed only when show() triggers setValue.
        setupUI();
        setTitle("Stack Parameters");
        this.regionId = region;
        this.stackId = stackId;
        this.panel.setPreferredSize(JBUI.size(500, 500));
        init();
    }

    /**
     * The service is created and cached only on the first call, which rejects a null key or
     * secret. A call with other credentials returns a new, uncached service, and a call with
     * matching credentials returns the cached one whatever region it passes.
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
        // Fetches on every show, so a reopened dialog reflects the stack's current parameters.
        setValue();
        super.show();
    }

    public void setValue() {
        try {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            // An absent account or profile name is turned into a ClientException so it takes the
            // same path as request errors.
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            RosService rosService = getRosService(account.getAk(), account.getSecret(), regionId);
            GetStackResponse response = rosService.getStack(regionId, stackId);
            parametersStore = response.getParameters();
            // A null parameter list becomes an empty list, so the table gets zero rows rather than
            // null.
            if (parametersStore == null) {
                parametersStore = new ArrayList<GetStackResponse.Parameter>();
            }
            // The table update is queued on the UI thread, and the function ignores its table
            // argument and returns parametersStore.
            ExecutionUtils.invokeLater(() -> ((CustomPageTable) table).reloadTableData((Function<CustomPageTable, List>) customPageTable -> parametersStore));
        } catch (ClientException | ConnectTimeoutException e) {
            this.tipsLabel.setPreferredSize(JBUI.size(380, 0));
            this.tipsLabel.setText("<html>" + e.getMessage() + "</html>");
            e.printStackTrace();
        }
    }

    /**
     * Two columns: the first function renders getParameterKey and the second getParameterValue,
     * each as a JBLabel, one row per Parameter.
     */
    public void createUIComponents() {
        List<String> columnName = Arrays.asList("Parameter Key", "Value");
        this.table = new CustomPageTable<>(columnName,
                new ArrayList<GetStackResponse.Parameter>(), CustomPageTable.PAGE_SIZE, parameter -> {
            String key = parameter.getParameterKey();
            return new JBLabel(key);
        }, parameter -> {
            String value = parameter.getParameterValue();
            return new JBLabel(value);
        });
        this.scrollPane = new JBScrollPane(this.table);
        this.scrollPane.setAutoscrolls(true);
    }

    @NotNull
    protected Action[] createActions() {
        Action[] actions = super.createActions();
        // Everything except the action equal to getOKAction() is kept.
        actions = Arrays.stream(actions).filter(action -> !action.equals(getOKAction())).toArray(Action[]::new);
        return actions;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    // Builds the form layout: parameters table on top, tips label below.
    private void setupUI() {
        // Creates the table and its scroll pane, which the rows added below depend on.
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JScrollPane scrollPane = this.scrollPane;
        // The scroll pane fills row 0; the tips label goes in row 1.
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

/*
 * Builds a two-column settings form for importing an OpenAPI spec and keeps one ApiGatewayConfig
 * per project name in ApiGatewayStore. reset fills the form from the stored entry of the guessed
 * current project, then fetches region ids in the background and adds them to the region box on
 * the UI thread. Selecting a region calls loadGroups, which rebuilds the group list the same way.
 * apply writes the form back under the projectName that reset captured, so reset has to run before
 * apply.
 */
package com.tordenix.intellij.config.microservice;

import com.aliyuncs.cloudapi.model.v20160714.DescribeApiGroupsResponse;
import com.aliyuncs.cloudapi.model.v20160714.DescribeRegionsResponse;
import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.ApiGatewayStore;
import com.tordenix.intellij.model.edas.config.ApiGatewayConfigModel;
import com.tordenix.intellij.service.apiGateway.ApiGatewayApiService;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Where "Import OAS to API Gateway" sends the current project's APIs: the region and API group,
 * the OAS version, the backend, the auth type and request mode, and whether existing APIs are
 * overwritten and warnings ignored. Kept per project name.
 */
public class ApiGatewayImportOASConfigurable extends AbstractConfigurable {
    private final JPanel rootPanel = new JPanel(new BorderLayout());
    private final JComboBox<String> regionComboBox = new JComboBox<>();
    private final JComboBox<String> groupComboBox = new JComboBox<>();
    private final JComboBox<String> oasVersionComboBox = new JComboBox<>(new String[]{"OAS3", "OAS2"});
    private final JTextField backendNameTextField = new JTextField();
    private final JComboBox<String> authTypeComboBox = new JComboBox<>(new String[]{"APP", "ANONYMOUS"});
    private final JComboBox<String> requestModeComboBox = new JComboBox<>(new String[]{"PASSTHROUGH", "MAPPING"});
    private final JCheckBox overwriteCheckBox = new JCheckBox("覆盖已有 API");
    private final JCheckBox ignoreWarningCheckBox = new JCheckBox("忽略警告");
    /**
     * Its region and group lookups are called only inside runInBackground tasks, off the UI
     * thread.
     */
    private final ApiGatewayApiService apiService = new ApiGatewayApiService();
    /**
     * Set by reset and used as the map key by apply; it is the empty string when no project can be
     * guessed.
     */
    private String projectName;

    public ApiGatewayImportOASConfigurable() {
        // Both boxes are editable, so a stored region or group id can be shown, and typed, even
        // when it is not in the fetched list.
        regionComboBox.setEditable(true);
        groupComboBox.setEditable(true);
        // With zero rows, GridLayout adds a row for every two components: each label is followed
        // by its field, and the two checkboxes share the last row.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        addRow(form, "地域", regionComboBox);
        addRow(form, "API 分组 ID", groupComboBox);
        addRow(form, "OAS 版本", oasVersionComboBox);
        addRow(form, "后端服务名", backendNameTextField);
        addRow(form, "认证方式", authTypeComboBox);
        addRow(form, "请求模式", requestModeComboBox);
        form.add(overwriteCheckBox);
        form.add(ignoreWarningCheckBox);
        rootPanel.add(form, BorderLayout.NORTH);
        // JComboBox fires this on every setSelectedItem call, including the ones in reset, so a
        // restored region also triggers a group load.
        regionComboBox.addActionListener(e -> loadGroups((String) regionComboBox.getSelectedItem()));
    }

    private static void addRow(JPanel form, String label, JComponent field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    @Override
    public String getDisplayName() {
        return "API Gateway";
    }

    @Override
    public JComponent createComponent() {
        // Sets the inherited flag each time the panel is handed out; this class never clears it.
        isModified = true;
        return rootPanel;
    }

    @Override
    public void reset() {
        // The project is guessed from the panel's component context. With none, settings go under
        // the empty name.
        Project project = ProjectUtil.guessCurrentProject(rootPanel);
        projectName = project == null ? "" : project.getName();
        ApiGatewayConfigModel model = ServiceManager.getService(ApiGatewayStore.class).getModel();
        // A missing model, a missing map or no entry for this project all fall back to a blank
        // config, so the form shows its defaults.
        ApiGatewayConfigModel.ApiGatewayConfig config = model == null || model.getApiGatewayConfigMap() == null ? null
                : model.getApiGatewayConfigMap().get(projectName);
        if (config == null) {
            config = new ApiGatewayConfigModel.ApiGatewayConfig();
        }
        // A null id clears the selection of the editable box.
        regionComboBox.setSelectedItem(config.getRegionId());
        groupComboBox.setSelectedItem(config.getApiGroupId());
        // The fixed-choice boxes keep their first option (OAS3, APP, PASSTHROUGH) when nothing is
        // stored, because they are only set on a non-null value.
        if (config.getOasVersion() != null) {
            oasVersionComboBox.setSelectedItem(config.getOasVersion());
        }
        backendNameTextField.setText(config.getBackendName());
        if (config.getAuthType() != null) {
            authTypeComboBox.setSelectedItem(config.getAuthType());
        }
        if (config.getRequestMode() != null) {
            requestModeComboBox.setSelectedItem(config.getRequestMode());
        }
        overwriteCheckBox.setSelected(config.isOverwrite());
        ignoreWarningCheckBox.setSelected(config.isIgnoreWarning());
        // Region ids arrive asynchronously. A null result leaves the box as it is.
        ExecutionUtils.runInBackground(project, "Loading regions", false, true, "", () -> {
            List<DescribeRegionsResponse.Region> regions = apiService.getAllRegions();
            if (regions == null) {
                return;
            }
            // The selection is saved and restored around the additions, because adding to an empty
            // box with no selection selects the first item. Restoring it fires the listener again,
            // which loads that region's groups.
            ExecutionUtils.invokeLater(() -> {
                Object selected = regionComboBox.getSelectedItem();
                for (DescribeRegionsResponse.Region region : regions) {
                    regionComboBox.addItem(region.getRegionId());
                }
                regionComboBox.setSelectedItem(selected);
            });
        });
    }

    /**
     * Rebuilds the group list from the ids of the given region's groups. A null or empty region id
     * does nothing.
     */
    private void loadGroups(String regionId) {
        if (regionId == null || regionId.isEmpty()) {
            return;
        }
        // Captured before the background call, so the current group id is reselected after the
        // rebuild. The box is editable, so this works even when the id is not among the new
        // groups.
        Object selected = groupComboBox.getSelectedItem();
        // Unlike reset, this passes no project to the background task.
        ExecutionUtils.runInBackground(null, "Loading API groups", false, true, "", () -> {
            List<DescribeApiGroupsResponse.ApiGroupAttribute> groups = apiService.getApiGroupsByRegionId(regionId);
            if (groups == null) {
                return;
            }
            ExecutionUtils.invokeLater(() -> {
                // Clearing first leaves only the latest region's group ids in the list.
                groupComboBox.removeAllItems();
                for (DescribeApiGroupsResponse.ApiGroupAttribute group : groups) {
                    groupComboBox.addItem(group.getGroupId());
                }
                groupComboBox.setSelectedItem(selected);
            });
        });
    }

    @Override
    public void apply() {
        ApiGatewayStore store = ServiceManager.getService(ApiGatewayStore.class);
        // Creates the model and its map when absent. This project's entry is then replaced whole
        // by a config built from the form.
        ApiGatewayConfigModel model = store.getModel() == null ? new ApiGatewayConfigModel() : store.getModel();
        if (model.getApiGatewayConfigMap() == null) {
            model.setApiGatewayConfigMap(new ConcurrentHashMap<>());
        }
        // The argument order must match the ApiGatewayConfig constructor: region, group, OAS
        // version, backend name, auth type, request mode, overwrite, ignore warnings. Only the
        // backend name is trimmed.
        model.getApiGatewayConfigMap().put(projectName, new ApiGatewayConfigModel.ApiGatewayConfig(
                (String) regionComboBox.getSelectedItem(), (String) groupComboBox.getSelectedItem(),
                (String) oasVersionComboBox.getSelectedItem(), backendNameTextField.getText().trim(),
                (String) authTypeComboBox.getSelectedItem(), (String) requestModeComboBox.getSelectedItem(),
                overwriteCheckBox.isSelected(), ignoreWarningCheckBox.isSelected()));
        // Needed when the model was created here; otherwise it stores back the instance the store
        // already held.
        store.setModel(model);
    }
}

/*
 * Dialog where the user pastes a JSON work-group setting. doValidate checks that the text is not
 * empty and that parsing finds both a key and a serial id. Clicking OK runs doAddGroup. It
 * validates again, checks the key with the server through WorkGroupModelImpl, and on success
 * stores the setting in the application setting and calls the callback's success method. Otherwise
 * it shows a tool-window notification and calls the failure method. In the constructor the panel
 * is built before init(), because init() builds the dialog from createCenterPanel. The OK button
 * is looked up only after init(), once the dialog's buttons exist.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.callback.GroupCallback;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.rest.service.WorkGroupRestService;
import com.alibaba.tala.codeup.model.WorkGroupModel;
import com.alibaba.tala.codeup.model.WorkGroupModelImpl;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.Functors;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 添加分组
 *
 */
public class AddGroupDialog extends DialogWrapper {
    private Logger logger = Logger.getInstance(AddGroupDialog.class);

    private Project project;

    private JPanel panel;
    private JTextArea contentArea;
    private GroupCallback callback;

    public AddGroupDialog(Project project, @NotNull GroupCallback callback) {
        super(project);
        this.project = project;
        this.callback = callback;
        initLayout();
        initUI();
        init();
        initListeners();
    }

    private void initLayout() {
        panel = new JPanel(new MigLayout());
        contentArea = new JTextArea();
        contentArea.setLineWrap(true);
        panel.add(contentArea, "width 320::, height 320::, wrap");
    }

    private void initUI() {

    }

    private void initListeners() {
        JButton okButton = getButton(getOKAction());
        // Without the OK button no add handler is attached, and the case is only logged.
        if (okButton == null) {
            logger.info("创建group dialog初始化异常");
            return;
        }

        okButton.addActionListener(e -> doAddGroup());
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        // The same getter is applied in doAddGroup, so both checks see the same text.
        String settingJson = Functors.StringFieldGetter.apply(contentArea.getText());
        if (StringUtil.isEmpty(settingJson)) {
            return new ValidationInfo("Empty configuration", contentArea);
        }

        // Validation runs the full parse, so text that is valid JSON but lacks a key or a serial
        // id is also rejected.
        final Optional<WorkGroupSetting> settingOp = parseGroupSetting(settingJson);
        if (!settingOp.isPresent()) {
            return new ValidationInfo("Error configuration", contentArea);
        }

        return null;
    }

    private Optional<WorkGroupSetting> parseGroupSetting(String settingJson) {
        try {
            Gson gson = new Gson();
            // For example, {"Key":"abc","SerialId":"42"} yields key abc and serial id 42, because
            // getIgnoreCase matches field names without regard to case.
            JsonObject raw = gson.fromJson(settingJson, JsonObject.class);
            String key = getIgnoreCase(raw, "key");
            if (StringUtil.isEmpty(key)) {
                // workGroupKey is accepted as a second name for the key, and it is used only when
                // no key field is present or its value is empty.
                key = getIgnoreCase(raw, "workgroupkey");
            }
            if (StringUtil.isEmpty(key)) {
                return Optional.empty();
            }

            String serialId = getIgnoreCase(raw, "serialid");
            if (StringUtil.isEmpty(serialId)) {
                return Optional.empty();
            }

            return Optional.of(new WorkGroupSetting(key, serialId));
        } catch (JsonSyntaxException e) {
            // Malformed JSON gives an empty Optional, which doValidate reports as an error
            // configuration.
            logger.info("解析组配置异常", e);
            return Optional.empty();
        }
    }


    private void doAddGroup() {
        // This handler is separate from the dialog's own OK handling, so it checks the input again
        // before making any network call.
        if (doValidate() != null) {
            return;
        }

        String settingJson = Functors.StringFieldGetter.apply(contentArea.getText());
        final Optional<WorkGroupSetting> settingOp = parseGroupSetting(settingJson);

        // The setting is added only when parsing succeeds and a REST service could be created.
        // Either failure takes the warning path.
        final WorkGroupRestService restService = RetrofitService.getInstance().create(WorkGroupRestService.class);
        if (settingOp.isPresent() && restService != null) {
            final WorkGroupModel model = new WorkGroupModelImpl(restService);
            WorkGroupSetting setting = settingOp.get();
            // The key and serial id are checked with the server first, so nothing is stored
            // locally unless validateGroupKey returns true.
            boolean valid = model.validateGroupKey(setting.getKey(), setting.getSerialId());
            if (valid) {
                // The setting is stored before the callback runs, so a callback that reloads the
                // application settings already sees it.
                TalaForCodeupApplicationSetting.getInstance().addWorkGroupSetting(setting);
                callback.onAddGroupSuccess(setting);
            } else {
                //提示添加失败
                TalaNotification.toolWindow()
                    .error(project, TalaResourceBundle.getString("UI.GroupConfigurationPanel.AddGroup.Error"));
                callback.onAddGroupFail();
            }
        } else {
            //提示添加失败
            callback.onAddGroupFail();
            TalaNotification.toolWindow()
                .warn(project, TalaResourceBundle.getString("UI.GroupConfigurationPanel.AddGroup.Warn"));
        }
    }

    private String getIgnoreCase(JsonObject obj, String key) {
        // The first field whose name matches the key, ignoring case, wins. An empty string means
        // not found, and callers treat it as missing through StringUtil.isEmpty.
        for (String k : obj.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                return obj.get(k).getAsString();
            }
        }
        return "";
    }

}

/*
 * Edits five values of TalaForCodeupApplicationSetting: three server addresses and two flags.
 * reset copies the stored values into the fields and also runs from the constructor, so the panel
 * opens showing the current settings. isModified compares trimmed field text with the stored
 * values, so spaces added around a value do not count as a change. apply decides whether any
 * server changed before writing anything, and only then resets RetrofitService,
 * AoneRetrofitService and AoneUserUtil.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.core.AoneRetrofitService;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.AoneUserUtil;
import com.alibaba.tala.codeup.util.Utils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The review client's settings page: the servers it talks to and its defaults. Applying a changed
 * server rebuilds the clients that use it.
 */
public class TalaConfigurablePanel extends JPanel implements ConfigurablePanel {
    /**
     * Taken once when the panel is built; every method reads and writes this same instance.
     */
    private final TalaForCodeupApplicationSetting setting = TalaForCodeupApplicationSetting.getInstance();
    private final JTextField apiServerField = new JTextField(40);
    private final JTextField aoneServerField = new JTextField(40);
    private final JTextField userServerField = new JTextField(40);
    private final JCheckBox issueRemindBox = new JCheckBox(TalaResourceBundle.getString("UI.TalaConfigurablePanel.IssueRemindByDefault"));
    private final JCheckBox enableTasksBox = new JCheckBox(TalaResourceBundle.getString("UI.TalaConfigurablePanel.EnableTasks"));

    public TalaConfigurablePanel() {
        // Two columns: labels in the first, fields in the second, which takes the spare width.
        super(new MigLayout("", "[][grow]"));
        add(new JLabel(TalaResourceBundle.getString("UI.TalaConfigurablePanel.ApiServer")));
        add(apiServerField, "growx, wrap");
        add(new JLabel(TalaResourceBundle.getString("UI.TalaConfigurablePanel.AoneServer")));
        add(aoneServerField, "growx, wrap");
        add(new JLabel(TalaResourceBundle.getString("UI.TalaConfigurablePanel.UserServer")));
        add(userServerField, "growx, wrap");
        // The checkboxes span both columns, since they carry their own text.
        add(issueRemindBox, "span 2, wrap");
        add(enableTasksBox, "span 2, wrap");
        reset();
    }

    @Override
    public boolean isModified() {
        // notEquals is null-safe, so a stored null server against an empty field counts as
        // modified: "" is not equal to null.
        return Utils.notEquals(apiServerField.getText().trim(), setting.getApiServer())
                || Utils.notEquals(aoneServerField.getText().trim(), setting.getAoneServer())
                || Utils.notEquals(userServerField.getText().trim(), setting.getUserServer())
                || issueRemindBox.isSelected() != setting.isIssueRemindByDefault()
                || enableTasksBox.isSelected() != setting.isEnableTasks();
    }

    @Override
    public void apply() {
        // Must be computed before the setters below, since afterwards the comparison would no
        // longer see the old values.
        boolean serversChanged = Utils.notEquals(apiServerField.getText().trim(), setting.getApiServer())
                || Utils.notEquals(aoneServerField.getText().trim(), setting.getAoneServer())
                || Utils.notEquals(userServerField.getText().trim(), setting.getUserServer());
        setting.setApiServer(apiServerField.getText().trim());
        setting.setAoneServer(aoneServerField.getText().trim());
        setting.setUserServer(userServerField.getText().trim());
        setting.setIssueRemindByDefault(issueRemindBox.isSelected());
        setting.setEnableTasks(enableTasksBox.isSelected());
        // Changing only the two checkboxes never resets the clients.
        if (serversChanged) {
            RetrofitService.getInstance().resetApiServer();
            AoneRetrofitService.getInstance().resetApiServer();
            AoneUserUtil.reset();
        }
    }

    @Override
    public void reset() {
        // Overwrites any unapplied edits with the stored values.
        apiServerField.setText(setting.getApiServer());
        aoneServerField.setText(setting.getAoneServer());
        userServerField.setText(setting.getUserServer());
        issueRemindBox.setSelected(setting.isIssueRemindByDefault());
        enableTasksBox.setSelected(setting.isEnableTasks());
    }
}

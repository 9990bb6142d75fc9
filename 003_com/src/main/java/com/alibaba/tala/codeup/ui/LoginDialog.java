/*
 * Collects an employee id, rejects blank input in doValidate, and on OK closes the dialog and then
 * calls login with the trimmed id. login fetches the user through AoneUserUtil; a null result goes
 * to the fail callback with no settings changed. On success it stores the fetched user and its
 * private token in AoneSetting, converts it to a User kept in TalaForCodeupApplicationSetting, and
 * passes that User to the success callback. login is public, so it can run without the dialog
 * being shown.
 */
package com.alibaba.tala.codeup.ui;

import com.alibaba.tala.codeup.callback.LoginCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.AoneUserWithPrivateToken;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.setting.AoneSetting;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.AoneUserUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 登录: asks for the employee id, fetches that user with its private token, and keeps both as the
 * logged-in user. Cancelling calls neither callback.
 */
public class LoginDialog extends DialogWrapper {
    private final LoginCallback callback;
    private final JPanel panel;
    private final JTextField empIdField;

    public LoginDialog(Project project, LoginCallback callback) {
        super(project);
        this.callback = callback;
        setTitle(TalaResourceBundle.getString("UI.LoginDialog.Title"));
        empIdField = new JTextField(20);
        panel = new JPanel(new MigLayout());
        panel.add(new JLabel(TalaResourceBundle.getString("UI.LoginDialog.EmpId")));
        panel.add(empIdField, "wrap");
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        // Typing starts in the id field as soon as the dialog opens.
        return empIdField;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        if (Utils.isBlank(empIdField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.LoginDialog.EmpIdEmpty"), empIdField);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        // The dialog is already closed when login runs, so the outcome reaches the user only
        // through the callback.
        super.doOKAction();
        login(empIdField.getText().trim());
    }

    /**
     * Logs in as the user with this employee id; the callback hears the outcome.
     */
    public void login(String empId) {
        AoneUserWithPrivateToken aoneUser = AoneUserUtil.fetchUser(empId);
        // A failed fetch leaves both settings as they were before the call.
        if (aoneUser == null) {
            callback.onLoginFail();
            return;
        }
        // Both settings are written before the callback, so code it triggers can already read the
        // logged-in user and token.
        AoneSetting.getInstance().setLoginUser(aoneUser);
        AoneSetting.getInstance().setPrivateToken(aoneUser.getPrivateToken());
        User user = AoneConverter.convert(aoneUser);
        TalaForCodeupApplicationSetting.getInstance().setLoginUser(user);
        callback.onLoginSuccess(user);
    }
}

package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.commons.rds.RdsService;
import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.tordenix.intellij.service.StorageService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.GridLayout;
import java.util.Optional;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * How the SQL console connects to an RDS instance: its JDBC URL (built from the instance's
 * address when none is saved) and the database login, kept by instance id.
 */
public class RdsPropertiesDialog extends DialogWrapper {
    private static final Logger logger = LogManager.getLogger(RdsPropertiesDialog.class);

    private final RdsInstance instance;
    private final StorageService<RdsConnectModel> storageService = new StorageService<>(RdsConnectModel.class);
    private final JTextField urlTextField = new JTextField();
    private final JTextField userTextField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));

    public RdsPropertiesDialog(RdsInstance instance, RdsService rdsService, Project project) {
        super(project, true);
        this.instance = instance;
        RdsConnectModel saved = storageService.getObject(instance.getInstanceId());
        if (saved != null) {
            urlTextField.setText(saved.getUrl());
            userTextField.setText(saved.getUsername());
            passwordField.setText(saved.getPassword());
        } else {
            RdsInstance detailed = instance;
            try {
                Optional<RdsInstance> found = rdsService.getRdsInstance(instance.getInstanceId(), instance.getRegionId());
                detailed = found.orElse(instance);
            } catch (Exception e) {
                logger.debug("failed to read the instance's address", e);
            }
            if (!StringUtils.isBlank(detailed.getConnectionString())) {
                urlTextField.setText("jdbc:mysql://" + detailed.getConnectionString() + ":"
                        + (StringUtils.isBlank(detailed.getPort()) ? "3306" : detailed.getPort()));
            }
        }
        panel.add(new JLabel("JDBC URL"));
        panel.add(urlTextField);
        panel.add(new JLabel("用户名"));
        panel.add(userTextField);
        panel.add(new JLabel("密码"));
        panel.add(passwordField);
        setTitle("Properties " + instance.getInstanceId());
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Override
    protected ValidationInfo doValidate() {
        if (!urlTextField.getText().trim().startsWith("jdbc:")) {
            return new ValidationInfo("JDBC URL 格式错误", urlTextField);
        }
        if (StringUtils.isBlank(userTextField.getText())) {
            return new ValidationInfo("用户名为空", userTextField);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        storageService.saveObject(new RdsConnectModel(urlTextField.getText().trim(), userTextField.getText().trim(),
                new String(passwordField.getPassword())), instance.getInstanceId());
        super.doOKAction();
    }
}

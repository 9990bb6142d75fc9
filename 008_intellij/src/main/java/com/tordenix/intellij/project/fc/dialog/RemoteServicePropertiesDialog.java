package com.tordenix.intellij.project.fc.dialog;

import com.tordenix.intellij.project.fc.FcUtils;
import com.aliyuncs.fc.model.LogConfig;
import com.aliyuncs.fc.model.NasConfig;
import com.aliyuncs.fc.model.ServiceMetadata;
import com.aliyuncs.fc.model.VpcConfig;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteServicePropertiesDialog extends DialogWrapper {
    private JPanel panel;
    private JLabel serviceNameLabel;
    private JLabel createTimeLabel;
    private JLabel modifyTimeLabel;
    private JLabel regionLabel;
    private JLabel roleLabel;
    private JLabel descriptionLabel;
    private JLabel logProjectLabel;
    private JLabel logStoreLabel;
    private JLabel internetAccessLabel;
    private JLabel vpcLabel;
    private JLabel switchLabel;
    private JLabel securityGroupLabel;
    private JLabel userLabel;
    private JLabel userGroupLabel;
    private Project project;

    /**
     * project is assigned before setLabelText because the region label is looked up from it;
     * init() runs last so the dialog is built after every label has its text.
     */
    public RemoteServicePropertiesDialog(Project project, ServiceMetadata serviceMetadata) {
        super(project);
        this.project = project;
        setTitle("Service Properties");
        setCancelButtonText("Close");
        setLabelText(serviceMetadata);
        init();
    }

    /**
     * Fills every label from the metadata. When a log, VPC or NAS config is absent, its labels are
     * set to null so they show nothing.
     */
    private void setLabelText(ServiceMetadata serviceMetadata) {
        serviceNameLabel.setText(serviceMetadata.getServiceName());
        createTimeLabel.setText(serviceMetadata.getCreatedTime());
        modifyTimeLabel.setText(serviceMetadata.getLastModifiedTime());
        regionLabel.setText(FcUtils.getRegionIdInFcTree(project));
        roleLabel.setText(serviceMetadata.getRole());
        descriptionLabel.setText(serviceMetadata.getDescription());
        LogConfig logConfig = serviceMetadata.getLogConfig();
        if(logConfig != null) {
            logProjectLabel.setText(logConfig.getProject());
            logStoreLabel.setText(logConfig.getLogStore());
        } else {
            logProjectLabel.setText(null);
            logStoreLabel.setText(null);
        }
        // Internet access is shown as a coloured word: green "Available" or red "Unavailable".
        boolean access = serviceMetadata.getInternetAccess();
        if(access) {
            internetAccessLabel.setText("Available");
            internetAccessLabel.setForeground(JBColor.GREEN);
        } else {
            internetAccessLabel.setText("Unavailable");
            internetAccessLabel.setForeground(JBColor.RED);
        }
        VpcConfig vpcConfig = serviceMetadata.getVpcConfig();
        if(vpcConfig != null) {
            vpcLabel.setText(vpcConfig.getVpcId());
            securityGroupLabel.setText(vpcConfig.getSecurityGroupId());
            // Switch ids are joined one per line, e.g. ["vsw-a", "vsw-b"] gives "vsw-a;\nvsw-b".
            switchLabel.setText(String.join(";\n", vpcConfig.getVSwitchIds()));
        } else {
            vpcLabel.setText(null);
            securityGroupLabel.setText(null);
            switchLabel.setText(null);
        }
        NasConfig nasConfig = serviceMetadata.getNasConfig();
        if(nasConfig != null) {
            userLabel.setText(nasConfig.getUserId().toString());
            userGroupLabel.setText(nasConfig.getGroupId().toString());
        } else {
            userLabel.setText(null);
            userGroupLabel.setText(null);
        }
    }

    // read-only dialog: only the close action is offered
    @NotNull
    @Override
    protected Action[] createActions() {
        Action[] actions = super.createActions();
        // Only the OK action is dropped; the cancel action stays and carries the "Close" text set
        // in the constructor.
        return Arrays.stream(actions).filter(action -> !action.equals(getOKAction())).toArray(Action[]::new);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }
}

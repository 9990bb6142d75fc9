/*
 * Handles a dialog that shows a cloud mini-program app's ID, name and one tab per environment. The
 * constructor builds the layout, then starts a background task and calls init without waiting for
 * it. The task fails early when no account is configured, and opens account settings. Otherwise it
 * fetches the app's details with the default account's key pair. It then builds the test and
 * product tabs on the UI thread, selects the one for defaultType, and fills the labels. Validation
 * combines both environment panels, and OK only closes the dialog.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.EnvPanelWrapper;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.http.client.HttpResponseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CloudAppPropertiesDialog extends DialogWrapper {
    private JPanel panel;

    private JTabbedPane tabbedPane;
    private JLabel appIdLabel;
    private JLabel appNameLabel;

    private EnvPanelWrapper testWrapper;
    private EnvPanelWrapper prodWrapper;

    /**
     * Created inside the background task from the default account's key pair.
     */
    private CloudAppService appService;

    public CloudAppPropertiesDialog(CloudApp app, EnvType defaultType, Project project) {
        super(project);
        $$$setupUI$$$();

        setTitle("Mini Program Properties");

        // Runs off the UI thread, so the dialog can appear with empty labels and no tabs until
        // this finishes.
        ExecutionUtils.runInBackground(null, "", false, true,
                "", () -> {

            //check if has ak/sk, if not, open settings
            if (!AccountUtils.hasAccount()) {
                // Without an account, the window is closed and account settings opened on the UI
                // thread. The task then returns, so no tabs are built.
                ApplicationManager.getApplication().invokeLater(() -> {
                    UiUtils.closeCurrentWindowIfNotMain();
                    ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class);
                }, ModalityState.defaultModalityState());
                return;
            }

            AccountModel account = AccountUtils.getDefaultAccount();
            appService = new CloudAppService(account.getAk(), account.getSecret());

            CloudApp detailed = null;
            try {
                // The passed app only supplies its ID; everything shown comes from this detailed
                // copy.
                detailed = appService.getCloudAppDetail(app.getAppId());
            } catch (ClientException | HttpResponseException e) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                throw new RuntimeException(e);
            }

            // The lambda below needs an effectively final variable, and detailed is reassigned
            // above.
            CloudApp finalDetailed = detailed;
            ExecutionUtils.invokeLater(() -> {
                testWrapper = new EnvPanelWrapper(finalDetailed, EnvType.TEST);
                // Tab order is Test at index 0 and Product at index 1, which the switch below
                // relies on.
                tabbedPane.add("Test env", testWrapper.getPanel());

                prodWrapper = new EnvPanelWrapper(finalDetailed, EnvType.PROD);
                tabbedPane.add("Product env", prodWrapper.getPanel());

                switch (defaultType) {
                    case PROD:
                        tabbedPane.setSelectedIndex(1);
                        break;
                    case TEST:
                        tabbedPane.setSelectedIndex(0);
                        break;
                    // Any env type other than PROD or TEST is rejected.
                    default:
                        throw new IllegalArgumentException();
                }

                appIdLabel.setText(finalDetailed.getAppId());
                appNameLabel.setText(finalDetailed.getName());
            });
        });

        init();
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        // Assumes the background task has finished, since both wrappers stay null until it builds
        // the tabs.
        List<ValidationInfo> validations = testWrapper.validate();
        validations.addAll(prodWrapper.validate());
        return validations;
    }

    @Override
    protected void doOKAction() {

        // Nothing is saved here; OK only closes the dialog.
        super.doOKAction();

    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    // Builds the dialog layout: basic information row with app id/name, followed by the env tabs
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        // Four rows: title label, ID and name row, env tabs, and a bottom spacer.
        rootPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel basicInfoLabel = new JLabel();
        basicInfoLabel.setText("Basic Information");
        rootPanel.add(basicInfoLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        Container infoRow = new JPanel();
        // Five columns: ID title, ID value, spacer, name title, name value. Value labels are added
        // later in code but placed by column index.
        infoRow.setLayout(new GridLayoutManager(1, 5, new Insets(0, 10, 0, 10), -1, -1, false, false));
        rootPanel.add(infoRow, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel appIdTitleLabel = new JLabel();
        appIdTitleLabel.setText("App ID:");
        infoRow.add(appIdTitleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        infoRow.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        JLabel appNameTitleLabel = new JLabel();
        appNameTitleLabel.setText("App Name:");
        infoRow.add(appNameTitleLabel, new GridConstraints(0, 3, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel appIdValueLabel = new JLabel();
        appIdLabel = appIdValueLabel;
        appIdValueLabel.setText("");
        infoRow.add(appIdValueLabel, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel appNameValueLabel = new JLabel();
        appNameLabel = appNameValueLabel;
        appNameValueLabel.setText("");
        infoRow.add(appNameValueLabel, new GridConstraints(0, 4, 1, 1, 8, 0, 0, 0, null, null, null));
        JTabbedPane tabs = new JTabbedPane();
        tabbedPane = tabs;
        // Empty until the background task adds the two env tabs.
        rootPanel.add(tabs, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(200, 200), null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

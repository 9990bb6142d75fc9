package com.alibaba.tala.codeup.ui;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.PluginInfoUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

import org.gitlab.api.GitlabAPI;
import org.gitlab.api.models.GitlabIssue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserFeedbackDialog extends DialogWrapper {
    private static final Logger LOGGER = Logger.getInstance(UserFeedbackDialog.class);
    private JPanel contentPane;
    private JTextArea textArea;
    private Project project;

    public UserFeedbackDialog(Project project) {
        super(project);
        this.project = project;
        setTitle(TalaResourceBundle.getString("UI.UserFeedbackDialog.Title"));
        setOKButtonText(TalaResourceBundle.getString("UI.UserFeedbackDialog.OkButtonText"));
        setCancelButtonText(TalaResourceBundle.getString("UI.UserFeedbackDialog.CancelButtonText"));
        textArea.setText("");
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return contentPane;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return textArea;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        if (Utils.isBlank(textArea.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.UserFeedbackDialog.TextNullMessage"), textArea);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        if (!isOKActionEnabled()){
            return;
        }

        String message = textArea.getText();
        message = null == message ? "" : message;
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append("IDE Version: ").append('`').append(PluginInfoUtil.getPluginInfo().getIdeVersion()).append("`  \n");
        descriptionBuilder.append("Plugin Version: ").append('`').append(PluginInfoUtil.getPluginInfo().getVersion()).append("`  \n");

        Optional<User> loginUser = TalaForCodeupApplicationSetting.getInstance().getLoginUser();
        loginUser.ifPresent(user -> descriptionBuilder.append("@").append(user.getAccount()).append(" :   \n"));
        descriptionBuilder.append(message);

        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(message, 0, message.length() > 200 ? 200 : message.length());
        loginUser.ifPresent(user -> titleBuilder.append("(by ").append(user.getAccount()).append(")"));
        ProgressManager.getInstance().run(new Task.Backgroundable(null, "Report to Tala") {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                try {
                    String label = "Feedback," + PluginInfoUtil.getPluginInfo().getVersion();
                    // no assignee and no milestone
                    GitlabIssue issue = GitlabAPI.connect(System.getProperty("tala.server", "http://gitlab.example/"), "YOUR_GITLAB_TOKEN").createIssue(55495, 0, 0,
                            label, descriptionBuilder.toString(), titleBuilder.toString());

                    if (issue != null) {
                        NotificationListener listener = new NotificationListener() {
                            @Override
                            public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
                                notification.expire();
                                BrowserUtil.browse("http://gitlab.example/tala/tala-support/issues/" + issue.getIid());
                            }
                        };
                        TalaNotification.project().info(null, listener, TalaResourceBundle.getString("Other.TalaErrorReportSubmitter.SubmitOkNotice"));
                    }

                } catch (IOException e) {
                    LOGGER.info("Error reporting fail", e);
                }
            }
        });

        this.close(0);
    }

    @Override
    public void doCancelAction() {
        super.doCancelAction();
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(300, -1), null, null, 0, false));
        textArea = new JTextArea();
        textArea.setColumns(60);
        textArea.setLineWrap(true);
        textArea.setRows(0);
        textArea.setText("");
        textArea.setToolTipText(ResourceBundle.getBundle("tala-resources").getString("UI.UserFeedbackDialog.TextTooltips"));
        textArea.setWrapStyleWord(true);
        panel1.add(textArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(300, 100), new Dimension(300, -1), 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}

/*
 * Shows a dialog with the properties of one ROS stack, chosen by its stack ID within a region. The
 * constructor builds a two-column grid of caption and value labels, then fetches the region's
 * stack list right away and fills the value labels from the stack whose ID matches. It creates the
 * RosService from the current account the first time it is needed and keeps it for later calls.
 * isExist tells the caller whether the stack was found, and it is already set when the constructor
 * returns. If the stack is missing or the request fails, the bottom tips label shows the reason.
 * The button bar has no OK button.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.commons.ros.RosStack;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RosPropertiesDialog extends DialogWrapper {
    /**
     * Static log4j logger for this class.
     */
    private static Logger logger = LogManager.getLogger(RosPropertiesDialog.class);

    /**
     * Stack to look up; it is compared by equals against each listed stack's ID.
     */
    private String stackId;
    /**
     * Region passed to listStacksInstance; it is not used to build the service.
     */
    private String region;
    private JPanel panel;
    private JLabel stackIdLabel;
    private JLabel stackNameLabel;
    private JLabel createTimeLabel;
    private JLabel regionIdLabel;
    private JLabel disableRollbackLabel;
    private JLabel timeoutInMinutesLabel;
    private JLabel statusLabel;

    private JLabel stackIdTextLabel;
    private JLabel statusReasonLabel;
    private JLabel stackNameTextLabel;
    private JLabel createTimeTextLabel;
    private JLabel regionIdTextLabel;
    private JLabel disableRollbackTextLabel;
    private JLabel timeoutInMinutesTextLabel;
    private JLabel statusTextLabel;
    private JLabel statusReasonTextLabel;
    private JLabel tipsLabel;
    private JLabel updateTimeLabel;
    private JLabel updateTimeTextLabel;

    private RosService rosService;
    /**
     * Set by setLabelText: true only when a listed stack's ID matched stackId.
     */
    private boolean isExist;

    /**
     * get RosService object
     *
     * @return RosService
     */
    public RosService getRosService() throws ClientException {
        // The service is created once and cached, so later calls reuse it even if the current
        // account changes. The check is on the profile name, not on the key or secret. The client
        // is built with the region "cn-beijing", and the region to query is passed on each listing
        // call instead.
        if (rosService == null) {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            rosService = new RosService(account.getAk(), account.getSecret(), "cn-beijing");
        }
        return rosService;
    }

    /**
     * The order matters: $$$setupUI$$$ creates the labels that setLabelText writes to, and init()
     * comes last so createCenterPanel returns the filled panel. The remote lookup runs on the
     * calling thread during construction.
     */
    public RosPropertiesDialog(@Nullable Project project, String stackId, String region) {
        super(project);

        this.region = region;
        this.stackId = stackId;
        $$$setupUI$$$();
        panel.setPreferredSize(JBUI.size(500, 280));
        this.setTitle("Stack Properties");
        setLabelText();
        init();
    }

    /**
     * Captions are padded with spaces so their text lengths roughly match. All stack data comes
     * from a single listStacksInstance call for the region.
     */
    public void setLabelText() {
        this.stackIdLabel.setText("Stack ID:         ");
        this.stackNameLabel.setText("Stack Name:       ");
        this.statusLabel.setText("Status:           ");
        this.statusReasonLabel.setText("StatusReason:     ");
        this.createTimeLabel.setText("CreateTime:       ");
        this.regionIdLabel.setText("RegionId:         ");
        this.disableRollbackLabel.setText("DisableRollback:  ");
        this.timeoutInMinutesLabel.setText("TimeoutInMinutes: ");
        this.updateTimeLabel.setText("UpdateTime:       ");
        // A ClientException from a missing account, or a connect timeout, skips the field updates
        // and is shown in tipsLabel instead.
        try {
            RosService rosService = getRosService();
            List<RosStack> stacks = rosService.listStacksInstance(region);
            // Reset first, so a lookup that throws or finds nothing leaves isExist false.
            isExist = false;
            for (RosStack stack : stacks) {
                // The loop stops at the first stack with an equal ID. Any later duplicates are
                // never shown.
                if (stack.getStackId().equals(stackId)) {
                    this.stackIdTextLabel.setText(stack.getStackId());
                    this.stackNameTextLabel.setText(stack.getStackName());
                    this.statusTextLabel.setText(stack.getStackStatus());
                    // Width 300 with height 0, together with the html wrapper, lets a long status
                    // reason wrap onto several lines inside the value column.
                    this.statusReasonTextLabel.setPreferredSize(JBUI.size(300, 0));
                    this.statusReasonTextLabel.setText("<html>" + stack.getStackStatusReason() + "</html>");
                    this.createTimeTextLabel.setText(stack.getCreateTime());
                    this.updateTimeTextLabel.setText(stack.getUpdateTime());

                    this.regionIdTextLabel.setText(stack.getRegionId());
                    // These two values are converted with toString, so a null from either getter
                    // throws NullPointerException. The catch clause does not handle that
                    // exception.
                    this.disableRollbackTextLabel.setText(stack.getDisableRollback().toString());
                    this.timeoutInMinutesTextLabel.setText(stack.getTimeoutInMinutes().toString());
                    // A statistics event is recorded only when the stack is found.
                    PluginUtils.stat(EventTypeEnum.ROS_Stack_Properties);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // The html wrapper lets the message wrap when the stack ID is long.
                tipsLabel.setText("<html>The Stack(" + stackId + ") can not be found.</html>");
            }
        } catch (ClientException | ConnectTimeoutException e) {
            // 490 fits the message within the 500-wide panel so that it wraps instead of widening
            // the dialog.
            tipsLabel.setPreferredSize(JBUI.size(490, 0));
            tipsLabel.setText("<html>" + e.getMessage() + "</html>");
            e.printStackTrace();
        }
    }

    /**
     * Valid as soon as the constructor returns, so callers can check it before calling show().
     */
    public boolean isExist() {
        return isExist;
    }

    /**
     * Specify Action menu
     *
     * @return The array of buttons.
     */
    @Override
    @NotNull
    protected Action[] createActions() {
        // Removes the OK action from the buttons that DialogWrapper supplies by default. Cancel
        // and any other actions stay.
        Action[] actions = super.createActions();
        Action[] actions1 = Arrays.stream(actions).filter(action -> !action.equals(getOKAction())).toArray(Action[]::new);
        // If the filtered array is null, this throws IllegalStateException through
        // $$$reportNull$$$0, which upholds the @NotNull contract.
        if (actions1 == null) {
            $$$reportNull$$$0(0);
        }
        return actions1;
    }

    @Override
    public void show() {
        super.show();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // Returns the panel built in $$$setupUI$$$. init() calls this, so the panel must exist
        // before init() runs.
        return panel;
    }


    /**
     * Builds a 10-row, 2-column grid with captions in column 0 and values in column 1. Rows 0 to 8
     * hold stack ID, name, create time, region, rollback flag, timeout, status, status reason and
     * update time, and row 9 holds tips. The GridConstraints decide where each label goes, not the
     * order of the add calls.
     */
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(10, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        stackIdLabel = new JLabel();
        stackIdLabel.setText("");
        panel.add(stackIdLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        stackNameLabel = new JLabel();
        stackNameLabel.setText("");
        panel.add(stackNameLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        createTimeLabel = new JLabel();
        createTimeLabel.setText("");
        panel.add(createTimeLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        regionIdLabel = new JLabel();
        regionIdLabel.setText("");
        panel.add(regionIdLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        disableRollbackLabel = new JLabel();
        disableRollbackLabel.setText("");
        panel.add(disableRollbackLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        timeoutInMinutesLabel = new JLabel();
        timeoutInMinutesLabel.setText("");
        panel.add(timeoutInMinutesLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusLabel = new JLabel();
        statusLabel.setText("");
        panel.add(statusLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        stackIdTextLabel = new JLabel();
        stackIdTextLabel.setText("");
        panel.add(stackIdTextLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        stackNameTextLabel = new JLabel();
        stackNameTextLabel.setText("");
        panel.add(stackNameTextLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        createTimeTextLabel = new JLabel();
        createTimeTextLabel.setText("");
        panel.add(createTimeTextLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        regionIdTextLabel = new JLabel();
        regionIdTextLabel.setText("");
        panel.add(regionIdTextLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        disableRollbackTextLabel = new JLabel();
        disableRollbackTextLabel.setText("");
        panel.add(disableRollbackTextLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        timeoutInMinutesTextLabel = new JLabel();
        timeoutInMinutesTextLabel.setText("");
        panel.add(timeoutInMinutesTextLabel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusReasonLabel = new JLabel();
        statusReasonLabel.setText("");
        panel.add(statusReasonLabel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusTextLabel = new JLabel();
        statusTextLabel.setText("");
        panel.add(statusTextLabel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusReasonTextLabel = new JLabel();
        statusReasonTextLabel.setText("");
        panel.add(statusReasonTextLabel, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tipsLabel = new JLabel();
        tipsLabel.setText("");
        // The tips label spans both columns (column span 2), so messages can use the whole width.
        panel.add(tipsLabel, new GridConstraints(9, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        updateTimeLabel = new JLabel();
        updateTimeLabel.setText("");
        panel.add(updateTimeLabel, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        updateTimeTextLabel = new JLabel();
        updateTimeTextLabel.setText("");
        panel.add(updateTimeTextLabel, new GridConstraints(8, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    /**
     * The switch has only a default branch, so every n produces the same message naming
     * createActions.
     */
    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            default:
                str = "@NotNull method %s.%s must not return null";
                break;
        }
        throw new IllegalStateException(String.format(
                str,
                "com/tordenix/intellij/window/view/dialog/RosPropertiesDialog", "createActions"
        ));
    }
}

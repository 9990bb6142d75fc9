/*
 * Shows a confirmation dialog for deleting one stack and sends the delete request when the user
 * confirms. The user picks whether the stack's resources are retained or released, and release is
 * preselected. The constructor builds the Swing form, groups the two radio buttons, fills in the
 * label texts and then calls init(). Pressing OK runs run(), which gets a RosService for the
 * current account and this dialog's region and calls deleteStack. The dialog closes only when that
 * call returns normally; otherwise the error text appears in the tips label and the dialog stays
 * open.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.DeleteStackResponse;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nullable;

public class RosDeleteStackDialog extends DialogWrapper {
    /**
     * Makes the two radio buttons mutually exclusive; run reads the chosen option through this
     * group's selection.
     */
    private final ButtonGroup buttonGroup;
    private String region;
    private String stackName;
    private String stackId;
    private JPanel panel;
    private JLabel stackNameLabel;
    private JLabel stackNameTextLabel;
    private JRadioButton retainResourceRadioButton;
    private JRadioButton releaseResourceRadioButton;
    private JLabel tipsLabel;
    private JLabel stackTipsLabel;
    private JLabel noteTipsLabel;
    /**
     * Created on the first getRosService call, then reused for every later delete attempt in this
     * dialog.
     */
    private RosService rosService;
    /**
     * Starts false; run sets it to false when the error message reports that the stack can not be
     * found. isNeedDelete exposes it.
     */
    private boolean deleted;

    /**
     * Builds the service lazily from the current account's key, secret and the dialog's region. A
     * missing account or profile name raises ClientException, which run shows as text. Once built,
     * the instance is returned unchanged even if the current account later changes.
     */
    public RosService getRosService() throws ClientException {
        if (rosService == null) {
            AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            if (null == account || null == account.getProfileName()) {
                throw new ClientException("account is not configured");
            }
            rosService = new RosService(account.getAk(), account.getSecret(), region);
        }
        return rosService;
    }

    /**
     * setupUI must run first because it creates the radio buttons and labels that the following
     * steps use. init() comes last, after the panel is complete, because DialogWrapper asks
     * createCenterPanel for the panel during init.
     */
    public RosDeleteStackDialog(@Nullable Project project, String stackId, String stackName, String region) {
        super(project);
        this.stackName = stackName;
        this.stackId = stackId;
        this.region = region;
        setupUI();
        setTitle("Delete Stack");
        this.buttonGroup = new ButtonGroup();
        buttonGroup.add(this.retainResourceRadioButton);
        buttonGroup.add(this.releaseResourceRadioButton);
        // A selection must exist because run calls getSelection().getActionCommand() without a
        // null check; once one button is selected, the user can switch between them but cannot
        // clear both.
        buttonGroup.setSelected(this.releaseResourceRadioButton.getModel(), true);
        setLabelText();
        init();
    }

    /**
     * Each button's action command is set equal to its visible text, and run compares action
     * commands to decide which option was chosen.
     */
    public void setLabelText() {
        this.panel.setPreferredSize(JBUI.size(450, 200));
        final String retainResourceStr = "Retain Resources";
        final String releaseResourceStr = "Release Resources";
        this.retainResourceRadioButton.setActionCommand(retainResourceStr);
        this.retainResourceRadioButton.setText(retainResourceStr);
        this.releaseResourceRadioButton.setActionCommand(releaseResourceStr);
        this.releaseResourceRadioButton.setText(releaseResourceStr);
        this.stackTipsLabel.setText("Are you sure you want to delete the stack? ");
        this.stackNameLabel.setText("Stack Name: ");
        this.noteTipsLabel.setForeground(JBColor.RED);
        this.noteTipsLabel.setText("<html>" +
                "   <br>Note:<br>Resources in the stack will also be released. Proceed with caution.<br>" +
                "Subscription resources will be ignored.<br>   <br>   </html>");
        // The stack name comes from the constructor argument; the stack id is never shown and is
        // used only for the request.
        this.stackNameTextLabel.setText(this.stackName);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void doOKAction() {
        // Proceeds only while the OK action is enabled.
        if (getOKAction().isEnabled()) {
            boolean isRequestDelete = run();
            // On failure the dialog stays open so the user can read the error in the tips label
            // and retry.
            if (isRequestDelete) {
                close(DialogWrapper.OK_EXIT_CODE);
            }
        }
    }

    /**
     * Example: with the retain button selected, the group's action command is "Retain Resources",
     * which equals the retain button's command, so retainAllResources is true; with release
     * selected it is false. Returns true only when deleteStack returned without throwing.
     */
    public boolean run() {
        String buttonText = buttonGroup.getSelection().getActionCommand();
        boolean retainAllResources = (retainResourceRadioButton.getActionCommand().equals(buttonText));
        try {
            rosService = getRosService();
            DeleteStackResponse deleteResult = rosService.deleteStack(region, stackId, retainAllResources);
            String requestId = deleteResult.getRequestId();
            // The usage event is recorded only after a successful request, never on the error
            // path.
            PluginUtils.stat(EventTypeEnum.ROS_Stack_Delete);
            return true;
        } catch (ClientException | ConnectTimeoutException e) {
            e.printStackTrace();
            String msg = e.getMessage();
            // Both fragments must appear in the message; any other error leaves the flag as it
            // was.
            if (msg.contains("The Stack") && msg.contains("can not be found")) {
                deleted = false;
            }
            // A fixed width combined with HTML text lets a long error message wrap instead of
            // widening the dialog.
            tipsLabel.setPreferredSize(JBUI.size(440, 0));
            tipsLabel.setText("<html>" + msg + "</html>");
            return false;
        }
    }

    public boolean isNeedDelete() {
        return deleted;
    }

    @org.jetbrains.annotations.Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    // Builds the form layout: stack tips, stack name row, note, and resource options.
    private void setupUI() {
        JPanel panel = new JPanel();
        this.panel = panel;
        // Four rows in one column. The first GridConstraints argument sets the row, so the
        // top-to-bottom order is the question, the name row, the note and the options, whatever
        // order the add calls run in.
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        Container nameContainer = new JPanel();
        nameContainer.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(nameContainer, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel nameLabel = new JLabel();
        this.stackNameLabel = nameLabel;
        // Labels and buttons start empty; setLabelText fills in their text after the layout is
        // built.
        nameLabel.setText("");
        nameContainer.add(nameLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel nameTextLabel = new JLabel();
        this.stackNameTextLabel = nameTextLabel;
        nameTextLabel.setText("");
        nameContainer.add(nameTextLabel, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        Container optionsContainer = new JPanel();
        // Two by two grid: the retain and release buttons sit side by side in row 0, and the tips
        // label fills row 1 across both columns.
        optionsContainer.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(optionsContainer, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JRadioButton retainButton = new JRadioButton();
        this.retainResourceRadioButton = retainButton;
        retainButton.setText("");
        optionsContainer.add(retainButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton releaseButton = new JRadioButton();
        this.releaseResourceRadioButton = releaseButton;
        releaseButton.setText("");
        optionsContainer.add(releaseButton, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel tips = new JLabel();
        this.tipsLabel = tips;
        tips.setText("");
        // A column span of 2 gives error text the full width under both buttons.
        optionsContainer.add(tips, new GridConstraints(1, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        JLabel stackTips = new JLabel();
        this.stackTipsLabel = stackTips;
        stackTips.setText("");
        panel.add(stackTips, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container noteContainer = new JPanel();
        noteContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(noteContainer, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel noteTips = new JLabel();
        this.noteTipsLabel = noteTips;
        noteTips.setText("");
        noteContainer.add(noteTips, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same root panel that createCenterPanel hands to the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

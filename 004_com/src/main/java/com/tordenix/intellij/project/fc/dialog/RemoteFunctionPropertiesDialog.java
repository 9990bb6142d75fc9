/*
 * Shows a dialog with a cloud function's properties (name, handler, service, runtime, region,
 * timeout, memory, description) and lets the user start a remote invocation. Each constructor
 * first builds the Swing form in $$$setupUI$$$, then wires the buttons and fills the labels from
 * the function and service metadata, and calls init() last. The OK action is removed from the
 * button row, so the Remote Invoke button closes the dialog through doOKAction and then runs a
 * RemoteInvokeRunner. The five-argument constructor also either shows an HTTP trigger URL with a
 * copy button or hides that row.
 */
package com.tordenix.intellij.project.fc.dialog;

import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.project.fc.runner.RemoteInvokeRunner;
import com.aliyuncs.fc.model.FunctionMetadata;
import com.aliyuncs.fc.model.ServiceMetadata;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFunctionPropertiesDialog extends DialogWrapper {
    private JPanel panel;
    private JButton remoteInvokeButton;
    private JLabel functionNameLabel;
    private JLabel functionHandlerLabel;
    private JLabel serviceNameLabel;
    private JLabel runtimeLabel;
    private JLabel regionLabel;
    private JLabel timeoutLabel;
    private JLabel memoryLabel;
    private JLabel descriptionLabel;
    private JButton copyButton;
    private JLabel httpLabel;
    private Project project;
    private JLabel httpUrlLabel;

    /**
     * The HTTP trigger row is left as $$$setupUI$$$ built it, with its "loading" text and a copy
     * button that has no listener, and the invoke button stays enabled.
     */
    public RemoteFunctionPropertiesDialog(Project project, FunctionMetadata functionMetadata, ServiceMetadata serviceMetadata) {
        super(project);

        this.project = project;

        // Must run before any field is touched, because the labels, buttons and panel stay null
        // until this method creates them.
        $$$setupUI$$$();

        setTitle("Function Properties");
        setCancelButtonText("Close");

        remoteInvokeButton.addActionListener(e -> {
            // Closes the dialog with the OK exit code before the runner starts, so the invocation
            // runs after the properties window is gone.
            doOKAction();
            RemoteInvokeRunner remoteInvokeRunner = new RemoteInvokeRunner(project, serviceMetadata.getServiceName(),
                    functionMetadata.getFunctionName());
            remoteInvokeRunner.run();
        });

        setLabelText(functionMetadata, serviceMetadata);

        // Called last because DialogWrapper builds its content from createCenterPanel and
        // createActions during init, and those need the finished panel.
        init();
    }

    /**
     * When isHttpTrigger is true, remote invoke is disabled and the URL row shows httpUrl. When it
     * is false, the URL row is hidden and invoke is enabled.
     */
    public RemoteFunctionPropertiesDialog(Project project, FunctionMetadata functionMetadata, ServiceMetadata serviceMetadata,
                                          boolean isHttpTrigger, String httpUrl) {
        super(project);

        this.project = project;

        $$$setupUI$$$();

        setTitle("Function Properties");
        setCancelButtonText("Close");

        remoteInvokeButton.addActionListener(e -> {
            doOKAction();
            RemoteInvokeRunner remoteInvokeRunner = new RemoteInvokeRunner(project, serviceMetadata.getServiceName(),
                    functionMetadata.getFunctionName());
            remoteInvokeRunner.run();
        });

        // whether http trigger
        if (isHttpTrigger) {
            remoteInvokeButton.setEnabled(false);

            httpUrlLabel.setText(httpUrl);
            // Copies the httpUrl captured at construction, not whatever the label currently shows.
            copyButton.addActionListener(e -> {
                CommonUtils.copyStringToClipboard(httpUrl);
            });
        } else {
            httpLabel.setVisible(false);
            httpUrlLabel.setVisible(false);
            copyButton.setVisible(false);

            remoteInvokeButton.setEnabled(true);
        }

        setLabelText(functionMetadata, serviceMetadata);

        init();
    }

    /**
     * Replaces every "loading" placeholder. The region comes from the project through FcUtils, not
     * from the metadata. Timeout and memory size must be non-null because toString is called on
     * them. Units are appended to them, e.g. a timeout of 60 shows "60s" and a memory size of 512
     * shows "512MB".
     */
    private void setLabelText(FunctionMetadata functionMetadata, ServiceMetadata serviceMetadata) {
        functionNameLabel.setText(functionMetadata.getFunctionName());
        functionHandlerLabel.setText(functionMetadata.getHandler());
        serviceNameLabel.setText(serviceMetadata.getServiceName());
        runtimeLabel.setText(functionMetadata.getRuntime());
        regionLabel.setText(FcUtils.getRegionIdInFcTree(project));
        timeoutLabel.setText(functionMetadata.getTimeout().toString() + "s");
        memoryLabel.setText(functionMetadata.getMemorySize().toString() + "MB");
        descriptionLabel.setText(functionMetadata.getDescription());
    }

    /**
     * Drops OK from the default actions, leaving the cancel action, relabeled "Close", as the
     * visible dialog button. OK can still be triggered through doOKAction from the invoke button.
     */
    @Override
    protected @NotNull Action[] createActions() {
        Action[] actions =  super.createActions();
        return Arrays.stream(actions).filter(action -> {
            return !action.equals(getOKAction());
        }).toArray(Action[]::new);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // The panel was set by $$$setupUI$$$ in the constructor, so it is non-null when init asks
        // for it.
        return panel;
    }

    private void createUIComponents() {
    }

    // Builds the form layout: basic information grid, http trigger row and the invoke button row
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        // Four root rows: 0 the title, 1 the info grid, 2 the button row and 3 a spacer that takes
        // any leftover height.
        rootPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel basicInfoLabel = new JLabel();
        basicInfoLabel.setText("Basic Information");
        rootPanel.add(basicInfoLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        Container infoPanel = new JPanel();
        // A six-by-five grid with 10 px left and right insets. Columns 0 and 3 hold titles and
        // columns 1 and 4 hold values, while column 2 is a spacer that separates the two
        // title/value pairs in each row.
        infoPanel.setLayout(new GridLayoutManager(6, 5, new Insets(0, 10, 0, 10), -1, -1, false, false));
        rootPanel.add(infoPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));

        JLabel functionNameTitle = new JLabel();
        functionNameTitle.setText("Function Name:");
        infoPanel.add(functionNameTitle, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        infoPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        functionNameLabel = new JLabel();
        // Each value label starts as "loading" until setLabelText overwrites it.
        functionNameLabel.setText("loading");
        infoPanel.add(functionNameLabel, new GridConstraints(0, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel functionHandlerTitle = new JLabel();
        functionHandlerTitle.setText("Function Handler:");
        infoPanel.add(functionHandlerTitle, new GridConstraints(0, 3, 1, 1, 8, 0, 0, 0, null, null, null));
        functionHandlerLabel = new JLabel();
        functionHandlerLabel.setText("loading");
        infoPanel.add(functionHandlerLabel, new GridConstraints(0, 4, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel serviceNameTitle = new JLabel();
        serviceNameTitle.setText("Service Name:");
        infoPanel.add(serviceNameTitle, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        serviceNameLabel = new JLabel();
        serviceNameLabel.setText("loading");
        infoPanel.add(serviceNameLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel runtimeTitle = new JLabel();
        runtimeTitle.setText("Runtime:");
        infoPanel.add(runtimeTitle, new GridConstraints(1, 3, 1, 1, 8, 0, 0, 0, null, null, null));
        runtimeLabel = new JLabel();
        runtimeLabel.setText("loading");
        infoPanel.add(runtimeLabel, new GridConstraints(1, 4, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel regionTitle = new JLabel();
        regionTitle.setText("Region:");
        infoPanel.add(regionTitle, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        regionLabel = new JLabel();
        regionLabel.setText("loading");
        infoPanel.add(regionLabel, new GridConstraints(2, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel timeoutTitle = new JLabel();
        timeoutTitle.setText("Timeout:");
        infoPanel.add(timeoutTitle, new GridConstraints(2, 3, 1, 1, 8, 0, 0, 0, null, null, null));
        timeoutLabel = new JLabel();
        timeoutLabel.setText("loading");
        infoPanel.add(timeoutLabel, new GridConstraints(2, 4, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel memoryTitle = new JLabel();
        memoryTitle.setText("Memory:");
        infoPanel.add(memoryTitle, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        memoryLabel = new JLabel();
        memoryLabel.setText("loading");
        infoPanel.add(memoryLabel, new GridConstraints(3, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        JLabel descriptionTitle = new JLabel();
        descriptionTitle.setText("Description:");
        infoPanel.add(descriptionTitle, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        descriptionLabel = new JLabel();
        descriptionLabel.setText("loading");
        // The description spans columns 1 to 4, so long text gets the whole width instead of one
        // cell.
        infoPanel.add(descriptionLabel, new GridConstraints(4, 1, 1, 4, 8, 0, 0, 0, null, null, null));

        // Row 5 is the HTTP trigger row that the five-argument constructor fills or hides as a
        // whole.
        httpLabel = new JLabel();
        httpLabel.setText("Http Trigger:");
        infoPanel.add(httpLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        httpUrlLabel = new JLabel();
        httpUrlLabel.setText("loading");
        infoPanel.add(httpUrlLabel, new GridConstraints(5, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        copyButton = new JButton();
        copyButton.setText("Copy");
        infoPanel.add(copyButton, new GridConstraints(5, 3, 1, 1, 0, 1, 3, 0, null, null, null));

        Container buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(buttonPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        remoteInvokeButton = new JButton();
        remoteInvokeButton.setText("Remote Invoke");
        buttonPanel.add(remoteInvokeButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        // The spacer in column 1 takes the spare width, which keeps the invoke button at its
        // preferred size on the left.
        buttonPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    /**
     * Returns the same root panel that createCenterPanel hands to the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

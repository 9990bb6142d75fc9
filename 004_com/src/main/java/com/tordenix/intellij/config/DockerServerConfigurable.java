package com.tordenix.intellij.config;

import com.tordenix.commons.cloudnative.DockerService;
import com.tordenix.commons.cloudnative.DockerService2;
import com.tordenix.commons.cloudnative.IDockerService;
import com.tordenix.commons.cloudnative.docker.ConnectionSettingsManager;
import com.tordenix.commons.cloudnative.docker.IConnectionSettings;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.settings.GlobalConfigs;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.spotify.docker.client.exceptions.DockerTimeoutException;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class DockerServerConfigurable extends AbstractConfigurable {
    public DockerServerConfigurable() {
        $$$setupUI$$$();
        settingsManager = new ConnectionSettingsManager();
    }

    private static Logger logger = LogManager.getLogger(DockerServerConfigurable.class);
    private static final String TITLE = "Docker";
    private JPanel panel;
    private JRadioButton unixSocketRadioButton;
    private JTextField locationTextfield;
    private JButton locationBrowseButton;
    private JRadioButton tcpConnectionRadioButton;
    private JTextField urlTextField;
    private JCheckBox enableAuthenticationCheckBox;
    private JTextField pathTextField;
    private JButton pathBrowseButton;
    private JButton testConnectionButton;
    private JRadioButton oldSdkRadioButton;
    private JRadioButton newSdkRadioButton;
    private DockerModel model;
    private ConnectionSettingsManager settingsManager;

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        this.model = ServiceManager.getService(DockerStore.class).getModel();
        defaultAll();

        addListeners();
        return panel;
    }



    private void defaultAll() {
        locationTextfield.setText(null);
        urlTextField.setText(null);
        pathTextField.setText(null);

        unixSocketRadioButton.setSelected(false);
        tcpConnectionRadioButton.setSelected(false);
        enableAuthenticationCheckBox.setSelected(false);

        locationTextfield.setEnabled(false);
        pathTextField.setEnabled(false);
        locationBrowseButton.setEnabled(false);
        pathBrowseButton.setEnabled(false);
        enableAuthenticationCheckBox.setEnabled(false);
        urlTextField.setEnabled(false);
    }

    private ActionListener wrapModified(ActionListener listener) {
        return e -> {
            listener.actionPerformed(e);
            stateChanged();
        };
    }
    private void stateChanged() {
        this.isModified = true;
    }
    private void addListeners() {
        locationBrowseButton.addActionListener(e ->
                FileChooseUtils.chooseFile().ifPresent(f -> {
                    locationTextfield.setText(f);

                    stateChanged();
                    emulateClick();
                }));

        pathBrowseButton.addActionListener(e ->
                FileChooseUtils.chooseFolder().ifPresent(f -> {
                    pathTextField.setText(f);

                    stateChanged();
                    emulateClick();
                }));

        unixSocketRadioButton.addActionListener(wrapModified(e -> toggleProtocol(IConnectionSettings.ConnectionType.UNIXSOCK)));
        tcpConnectionRadioButton.addActionListener(wrapModified(e -> toggleProtocol(IConnectionSettings.ConnectionType.TCP)));
        enableAuthenticationCheckBox.addActionListener(wrapModified(e -> toggleAuthenticationCheckBox()));

        testConnectionButton.addActionListener(e -> testConnection());

        pathTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                stateChanged();
            }
        });
        urlTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                stateChanged();
            }
        });
        locationTextfield.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                stateChanged();
            }
        });

        pathTextField.addActionListener(wrapModified(e -> {}));
        urlTextField.addActionListener(wrapModified(e -> {}));
        locationTextfield.addActionListener(wrapModified(e -> {}));

        oldSdkRadioButton.addActionListener(wrapModified(e -> {}));
        newSdkRadioButton.addActionListener(wrapModified(e -> {}));
    }

    // Simulates a key press after a file or folder has been chosen
    private void emulateClick() {
        try {
            Robot robot = new Robot();
            int key = KeyEvent.VK_1;
            robot.keyPress(key);
        } catch (AWTException e) {
            logger.error(e);
        }
    }

    private void testConnection() {
        try {
            validate();
        } catch (Exception e) {
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            return;
        }
        saveUIToModel();

        ExecutionUtils.runInBackground(null, "connecting", false, true, "", () -> {
            try {
                ExecutionUtils.invokeLater(() -> testConnectionButton.setEnabled(false));

                IDockerService service;
                if (oldSdkRadioButton.isSelected()) {
                    service = new DockerService(model, ILog.EMPTY);
                } else {
                    service = new DockerService2(model, ILog.EMPTY);
                }
                service.testDockerConnection();
                popupSuccess();
            } catch (DockerTimeoutException e1) {
                ApplicationManager.getApplication().invokeLater(() -> new ConnectTimeoutDialog().show());
            } catch (Exception e1) {
                logger.debug("test connection failed", e1);
                popupMessageReference(e1.getMessage());
            } finally {
                ExecutionUtils.invokeLater(() -> testConnectionButton.setEnabled(true));
            }
        });
    }

    private void popupSuccess() {
        popupMessage("success");
    }

    private void popupMessage(String s) {
        ApplicationManager.getApplication().invokeLater(() -> Messages.showInfoMessage(s, "Docker Connection Test"));
    }

    private void popupMessageReference(String s) {
        ApplicationManager.getApplication().invokeLater(() -> Messages.showInfoMessage(s + "\nPlease Reference:https://help.aliyun.com/knowledge_detail/143448.html","Docker Connection Test"));
    }

    private void toggleAuthenticationCheckBox()  {
        boolean selected = enableAuthenticationCheckBox.isSelected();
        pathBrowseButton.setEnabled(selected);
        pathTextField.setEnabled(selected);
    }

    private void toggleProtocol(IConnectionSettings.ConnectionType protocol) {
        boolean enableTcpComponents;
        switch (protocol) {
            case TCP: {
                enableTcpComponents = true;
                if (enableAuthenticationCheckBox.isSelected()) {
                    pathBrowseButton.setEnabled(true);
                    pathTextField.setEnabled(true);
                }
                locationTextfield.setText(null);
                break;
            }
            case UNIXSOCK: {
                enableTcpComponents = false;
                pathBrowseButton.setEnabled(false);
                pathTextField.setEnabled(false);
                urlTextField.setText(null);
                break;
            }
            default:
                throw new IllegalArgumentException();
        }

        enableAuthenticationCheckBox.setEnabled(enableTcpComponents);
        urlTextField.setEnabled(enableTcpComponents);

        locationTextfield.setEnabled(!enableTcpComponents);
        locationBrowseButton.setEnabled(!enableTcpComponents);
    }

    private void validate() throws Exception {
        if (tcpConnectionRadioButton.isSelected()) {
            if (enableAuthenticationCheckBox.isSelected() && StringUtils.isBlank(pathTextField.getText())) {
                throw new Exception("docker config error: path is empty");
            }

            if (StringUtils.isBlank(urlTextField.getText())) {
                throw new Exception("docker config error: url is empty");
            }
        } else {
            if (StringUtils.isBlank(locationTextfield.getText())) {
                throw new Exception("docker config error: location is empty");
            }
        }

    }

    @Override
    public void apply() {
        try {
            validate();
        } catch (Exception e) {
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            return;
        }

        saveUIToModel();

        DockerStore dockerStore = ServiceManager.getService(DockerStore.class);
        dockerStore.setModel(model);

        GlobalConfigs.UseNewDockerSdk.setValue(newSdkRadioButton.isSelected());
    }

    private void saveUIToModel() {
        model.setDockerPath(pathTextField.getText());
        model.setDockerAuth(enableAuthenticationCheckBox.isSelected());
        model.setDockerConnectionType(unixSocketRadioButton.isSelected() ?
                IConnectionSettings.ConnectionType.UNIXSOCK : IConnectionSettings.ConnectionType.TCP);

        model.setDockerLocation(locationTextfield.getText());
        String uri = urlTextField.getText();
        // The new SDK gets the address with a tcp:// scheme instead of http(s)://
        if (newSdkRadioButton.isSelected()) {
            if (uri.startsWith("http://")) {
                uri = uri.substring("http://".length());
                uri = "tcp://" + uri;
            } else if (uri.startsWith("https://")) {
                uri = uri.substring("https://".length());
                uri = "tcp://" + uri;
            }
        }
        model.setDockerUri(uri);

        model.setUseNewDockerSdk(newSdkRadioButton.isSelected());
    }

    @Override public void reset() {
        defaultAll();

        isModified = false;

        if (!DockerUtils.isValidDockerModel(model)) {
            model = DockerModel.getDefaultForCurrentOS();
        }

        resetFromModel();
    }

    private void resetFromModel() {
        switch (model.getDockerConnectionType()) {
            case TCP:
                tcpConnectionRadioButton.setSelected(true);
                urlTextField.setEnabled(true);

                unixSocketRadioButton.setSelected(false);
                enableAuthenticationCheckBox.setEnabled(true);
                break;
            case UNIXSOCK:
                unixSocketRadioButton.setSelected(true);
                locationTextfield.setEnabled(true);

                tcpConnectionRadioButton.setSelected(false);
                enableAuthenticationCheckBox.setEnabled(false);
                break;
            default:
                break;
        }

        locationTextfield.setText(model.getDockerLocation());
        pathTextField.setText(model.getDockerPath());
        urlTextField.setText(model.getDockerUri());

        enableAuthenticationCheckBox.setSelected(model.isDockerAuth());
        newSdkRadioButton.setSelected(model.isUseNewDockerSdk());
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel mainPanel;
        mainPanel = new JPanel();
        panel = mainPanel;
        mainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        mainPanel.setMinimumSize(new Dimension(300, 200));
        mainPanel.setPreferredSize(new Dimension(549, 462));
        final JLabel label1;
        label1 = new JLabel();
        label1.setText("Connection");
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2;
        label2 = new JLabel();
        label2.setText("Configure a Docker connection, to package the project as a image locally.");
        mainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final Spacer spacer1;
        spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        JPanel connectionPanel;
        connectionPanel = new JPanel();
        connectionPanel.setLayout(new GridLayoutManager(2, 1, new Insets(5, 10, 5, 10), -1, -1, false, false));
        mainPanel.add(connectionPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        JPanel settingsPanel;
        settingsPanel = new JPanel();
        settingsPanel.setLayout(new GridLayoutManager(6, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        connectionPanel.add(settingsPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        settingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label3;
        label3 = new JLabel();
        label3.setText("Location");
        settingsPanel.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JTextField textField1;
        textField1 = new JTextField();
        locationTextfield = textField1;
        settingsPanel.add(textField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button1;
        button1 = new JButton();
        locationBrowseButton = button1;
        button1.setText("Browse...");
        settingsPanel.add(button1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton1;
        radioButton1 = new JRadioButton();
        tcpConnectionRadioButton = radioButton1;
        radioButton1.setText("TCP Connection");
        settingsPanel.add(radioButton1, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4;
        label4 = new JLabel();
        label4.setText("URI");
        settingsPanel.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JTextField textField2;
        textField2 = new JTextField();
        urlTextField = textField2;
        settingsPanel.add(textField2, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button2;
        button2 = new JButton();
        pathBrowseButton = button2;
        button2.setText("Browse...");
        settingsPanel.add(button2, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JPanel pathPanel;
        pathPanel = new JPanel();
        pathPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        settingsPanel.add(pathPanel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextField textField3;
        textField3 = new JTextField();
        pathTextField = textField3;
        pathPanel.add(textField3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label5;
        label5 = new JLabel();
        label5.setText("Path");
        pathPanel.add(label5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox1;
        checkBox1 = new JCheckBox();
        enableAuthenticationCheckBox = checkBox1;
        checkBox1.setText("Enable authentication");
        settingsPanel.add(checkBox1, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton2;
        radioButton2 = new JRadioButton();
        unixSocketRadioButton = radioButton2;
        radioButton2.setText("Unix Socket");
        settingsPanel.add(radioButton2, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button3;
        button3 = new JButton();
        testConnectionButton = button3;
        button3.setText("Test Connection");
        connectionPanel.add(button3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        JPanel libraryPanel;
        libraryPanel = new JPanel();
        libraryPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(libraryPanel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label6;
        label6 = new JLabel();
        label6.setText("Docker Library:");
        libraryPanel.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2;
        spacer2 = new Spacer();
        libraryPanel.add(spacer2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JRadioButton radioButton3;
        radioButton3 = new JRadioButton();
        oldSdkRadioButton = radioButton3;
        radioButton3.setSelected(true);
        radioButton3.setText("Docker Client");
        libraryPanel.add(radioButton3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton4;
        radioButton4 = new JRadioButton();
        newSdkRadioButton = radioButton4;
        radioButton4.setText("Docker Java");
        libraryPanel.add(radioButton4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final ButtonGroup buttonGroup;
        buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButton2);
        buttonGroup.add(radioButton1);
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButton3);
        buttonGroup1.add(radioButton4);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() { return panel; }
}

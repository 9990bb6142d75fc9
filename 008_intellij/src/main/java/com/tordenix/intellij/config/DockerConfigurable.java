/*
 * Builds the Docker settings page as a Swing form: either a Unix socket location, or a TCP URI
 * with an optional certificate folder, plus a connection test. createComponent fetches the
 * DockerModel held by the DockerStore service, blanks the form and wires the listeners. reset then
 * fills the form from that model, or from the ConnectionSettingsManager default when the model
 * fails DockerUtils.isValidDockerModel. Every edit goes through stateChanged, which sets the
 * modified flag and enables the test button only when isValid passes. apply copies the fields back
 * into the model and asks DockerService to reset its clients.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.config.docker.ConnectionSettingsManager;
import com.tordenix.intellij.config.docker.IConnectionSettings;
import com.tordenix.intellij.config.docker.TCPConnectionSettings;
import com.tordenix.intellij.config.docker.UnixSocketConnectionSettings;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.intellij.service.acs.DockerService;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.spotify.docker.client.DefaultDockerClient;
import com.spotify.docker.client.DockerCertificates;
import com.spotify.docker.client.DockerClient;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.nio.file.Paths;
import java.util.regex.Matcher;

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

/**
 * Relies on the inherited isModified flag, which stateChanged sets and reset clears.
 */
public class DockerConfigurable extends AbstractConfigurable {
    /**
     * The form is built first so the Swing fields exist before createComponent or reset touch
     * them. The settings manager is used only by reset, to supply fallback defaults.
     */
    public DockerConfigurable(){
        setupUI();
        this.settingsManager = new ConnectionSettingsManager();
    }

    /**
     * Failed connection tests are logged at debug level; Robot creation failures at error level.
     */
    private static Logger logger= LogManager.getLogger(DockerConfigurable.class);  // 日志对象

    private final static String TITLE = "Docker";

    private JPanel panel; // Docker配置面板

    private JRadioButton unixSocketRadioButton;
    private JTextField locationTextfield;
    private JButton locationBrowseButton;
    private JRadioButton tcpConnectionRadioButton;
    private JTextField urlTextField;
    private JCheckBox enableAuthenticationCheckBox;
    private JTextField pathTextField;
    private JButton pathBrowseButton;
    private JButton testConnectionButton;

    /**
     * The model is assigned in createComponent and then read and written in place, so reset and
     * apply expect createComponent to have run first.
     */
    private DockerModel model;

    /** Settings Manager */
    private ConnectionSettingsManager settingsManager;

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    public boolean isModified() {
        // A form that fails isValid never counts as modified, whatever was edited. For example,
        // TCP selected with an empty URI returns false even after several changes.
        if (isValid()){
            return this.isModified;
        }
        return false;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        // getModel returns the same instance that DockerStore.getState hands out, so what apply
        // writes here is what the store exposes.
        model = ServiceManager.getService(DockerStore.class).getModel();
        // Starts from a blank, fully disabled form; real values arrive later through reset.
        defaultAll();
        addListeners();
        return panel;
    }


    /**
     * After this runs, only the two radio buttons remain enabled. toggleProtocol or resetFromModel
     * re-enables whatever the chosen protocol needs.
     */
    private void defaultAll(){
        this.locationTextfield.setText(null);
        this.urlTextField.setText(null);
        this.pathTextField.setText(null);
        this.unixSocketRadioButton.setSelected(false);
        this.tcpConnectionRadioButton.setSelected(false);
        this.enableAuthenticationCheckBox.setSelected(false);
        this.testConnectionButton.setEnabled(false);
        this.locationTextfield.setEnabled(false);
        this.pathTextField.setEnabled(false);
        this.locationBrowseButton.setEnabled(false);
        this.pathBrowseButton.setEnabled(false);
        this.enableAuthenticationCheckBox.setEnabled(false);
        this.urlTextField.setEnabled(false);
    }

    /**
     * action listener wrapper
     */
    private ActionListener wrapModified(ActionListener actionListener){
        // The wrapped listener runs first, so toggleProtocol or the checkbox toggle has already
        // updated the enabled states when stateChanged re-validates.
        return e -> {
            actionListener.actionPerformed(e);
            stateChanged();
        };
    }

    private void stateChanged(){
        // Any edit marks the page modified, even one that restores the saved value.
        isModified = true;
        testConnectionButton.setEnabled(isValid());
    }

    private void addListeners(){
        // browse local docker
        locationBrowseButton.addActionListener(e -> {
            // A cancelled chooser yields an empty Optional and nothing happens. Otherwise the
            // chosen path fills the field, the state is re-evaluated and a synthetic key press
            // follows.
            FileChooseUtils.chooseFile().ifPresent(f->{
                locationTextfield.setText(f);
                stateChanged();
                emulateClick();
            });
        });
        // browse docker certificate path
        pathBrowseButton.addActionListener(e -> {
            // Same flow as the location browser, but it picks a folder for the certificates.
            FileChooseUtils.chooseFolder().ifPresent(f->{
                pathTextField.setText(f);
                stateChanged();
                emulateClick();
            });
        });

        // change connection protocol
        this.unixSocketRadioButton.addActionListener(wrapModified(e->toggleProtocol(IConnectionSettings.ConnectionType.UNIXSOCK)));
        // Both radio buttons belong to the ButtonGroup built in setupUI, so Swing deselects the
        // other one and toggleProtocol only has to adjust enabled states.
        this.tcpConnectionRadioButton.addActionListener(wrapModified(e->toggleProtocol(IConnectionSettings.ConnectionType.TCP)));
        // change authentication
        this.enableAuthenticationCheckBox.addActionListener(wrapModified(e->toggleAuthenticationCheckBox()));
        // test connection
        this.testConnectionButton.addActionListener(e->testConnection());

        // text change event
        pathTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // keyPressed runs before the typed character is inserted, so the validation done
                // here reflects the text as it was before this key.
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

        // Pressing Enter in a text field fires an ActionEvent; the empty wrapped listener exists
        // only to run stateChanged.
        pathTextField.addActionListener(wrapModified(e->{}));
        urlTextField.addActionListener(wrapModified(e->{}));
        locationTextfield.addActionListener(wrapModified(e->{}));
    }

    /**
     * Sends one press of the '1' key through java.awt.Robot to whichever component has focus. If
     * the Robot cannot be created, the AWTException is only logged.
     */
    private void emulateClick(){
        try {
            Robot robot = new Robot();
            robot.keyPress(KeyEvent.VK_1);
        }catch (AWTException e){
            logger.error(e);
        }
    }

    /**
     * 测试连接
     */
    private void testConnection(){
        // ProgressManager.runProcess executes the runnable in the calling thread with a null
        // indicator. Success or failure is then reported through popupMessage.
        ProgressManager.getInstance().runProcess(()-> {
            if (unixSocketRadioButton.isSelected()) { // test unix socket
                // Socket mode passes the location text straight to DefaultDockerClient.
                // try-with-resources closes the client even when ping throws.
                try (DockerClient client = new DefaultDockerClient(locationTextfield.getText())) {
                    client.ping();
                    popupSuccess();
                }catch (Exception e){
                    logger.debug("test connection failed", e);
                    // Every failure, including bad input, is shown to the user as the exception's
                    // message text.
                    popupMessage(e.getMessage());
                }
            } else {
                DockerClient client = null;
                try {
                    // With authentication on, the folder text becomes a DockerCertificates source.
                    // A URI rejected by URI.create or an unusable folder throws inside the try and
                    // ends up in the popup.
                    if (enableAuthenticationCheckBox.isSelected()) {
                        client = DefaultDockerClient.builder()
                                .uri(URI.create(urlTextField.getText()))
                                .dockerCertificates(new DockerCertificates(Paths.get(pathTextField.getText())))
                                .build();

                    } else {
                        client = DefaultDockerClient.builder().uri(URI.create(urlTextField.getText())).build();
                    }
                    client.ping();
                    popupSuccess();
                } catch (Exception e) {
                    logger.debug("test connection failed", e);
                    popupMessage(e.getMessage());
                }finally {
                    // client stays null when building it threw, so close is attempted only on a
                    // client that was actually built.
                    if (client != null) {
                        client.close();
                    }
                }
            }
        }, null);
    }

    private void popupSuccess(){
        popupMessage("success");
    }

    private void popupMessage(String msg){
        // invokeLater queues the dialog on the event dispatch thread, so it shows after the test
        // runnable has returned.
        ApplicationManager.getApplication().invokeLater(()->{
            Messages.showInfoMessage(msg, "Docker Connection Test");
        });
    }


    /**
     * 切换认证设置
     */
    private void toggleAuthenticationCheckBox(){
        // The path controls follow the checkbox directly. In socket mode the checkbox itself is
        // disabled by toggleProtocol, so this only matters in TCP mode.
        boolean selected = enableAuthenticationCheckBox.isSelected();
        pathBrowseButton.setEnabled(selected);
        pathTextField.setEnabled(selected);
    }

    /**
     * 切换连接模式
     *     tcp connection or unix socket
     */
    private void toggleProtocol(IConnectionSettings.ConnectionType protocol){
        boolean tcpEnabled, unixEnabled;
        // Example: switching to UNIXSOCK disables the URI, checkbox and path controls and enables
        // the location ones. Switching back to TCP re-enables the path controls only if the
        // checkbox is still ticked, because its selection survives the switch.
        switch (protocol){
            case TCP:{
                tcpEnabled = true;
                unixEnabled = false;
                if(enableAuthenticationCheckBox.isSelected()){
                    pathBrowseButton.setEnabled(true);
                    pathTextField.setEnabled(true);
                }
                break;
            }
            case UNIXSOCK:{
                tcpEnabled = false;
                unixEnabled = true;
                pathBrowseButton.setEnabled(false);
                pathTextField.setEnabled(false);
                break;
            }
            default:
                // Any other enum value is rejected, so a new ConnectionType needs its own case
                // here.
                throw new IllegalArgumentException();
        }
        enableAuthenticationCheckBox.setEnabled(tcpEnabled);
        urlTextField.setEnabled(tcpEnabled);
        locationTextfield.setEnabled(unixEnabled);
        locationBrowseButton.setEnabled(unixEnabled);
    }

    /**
     * TCP needs a non-blank URI in which IPADDR_PATTERN finds a match anywhere in the text, plus a
     * non-blank path when authentication is ticked. Socket mode needs a non-blank location. With
     * neither radio selected the form is invalid.
     */
    private boolean isValid(){
        if (tcpConnectionRadioButton.isSelected()){
            if (enableAuthenticationCheckBox.isSelected() && StringUtils.isBlank(pathTextField.getText())){
                return false;
            }
            if (StringUtils.isBlank(urlTextField.getText())) return false;
             Matcher matcher = TCPConnectionSettings.IPADDR_PATTERN.matcher(urlTextField.getText());
            return matcher.find();
        }else if (unixSocketRadioButton.isSelected()){
            return !StringUtils.isBlank(locationTextfield.getText());
        }
        return false;
    }

    @Override
    public void apply() {
        // save config to local
        model.setDockerPath(pathTextField.getText());
        // Every field is saved regardless of mode, so values typed for the inactive protocol stay
        // in the model.
        model.setDockerAuth(enableAuthenticationCheckBox.isSelected());
        // UNIXSOCK is stored only when its radio is selected; any other state, including no
        // selection, stores TCP.
        model.setDockerConnectionType(unixSocketRadioButton.isSelected() ? IConnectionSettings.ConnectionType.UNIXSOCK : IConnectionSettings.ConnectionType.TCP);
        model.setDockerLocation(locationTextfield.getText());
        model.setDockerUri(urlTextField.getText());
        // reset docker service
        DockerService service = ServiceManager.getService(DockerService.class);
        // Runs only after every model field has been written.
        service.resetClients();
    }

    @Override
    public void reset() {
        // Blanks the form first, so no earlier value survives before the model is reapplied.
        defaultAll();

        this.isModified = false;
        // A model that passes the check is shown as it is. Otherwise it is cleared in place and
        // refilled from the default connection settings, if any exist.
        if (DockerUtils.isValidDockerModel(model)){
            resetFromModel();
        }else {
            // With no default connection, the model stays cleared and the form stays blank and
            // disabled.
            model.setDockerAuth(false);
            model.setDockerConnectionType(null);
            model.setDockerLocation(null);
            model.setDockerPath(null);
            model.setDockerUri(null);

            IConnectionSettings defaultConn = this.settingsManager.loadDefaultConnectionSettings();
            if (defaultConn != null){
                // Each case copies the settings into the model and then calls resetFromModel, so
                // the form is always filled from the model, never from the settings object.
                switch (defaultConn.getType()){
                    case TCP:{
                        TCPConnectionSettings tcpConnectionSettings = (TCPConnectionSettings) defaultConn;
                        model.setDockerConnectionType(IConnectionSettings.ConnectionType.TCP);
                        model.setDockerUri(tcpConnectionSettings.getHost());
                        // Authentication is turned on only when the default TCP settings carry a
                        // non-blank certificate path.
                        if (!StringUtils.isBlank(tcpConnectionSettings.getPathToCertificates())){
                            model.setDockerAuth(true);
                            model.setDockerPath(tcpConnectionSettings.getPathToCertificates());
                        }
                        resetFromModel();
                        break;
                    }
                    case UNIXSOCK:{
                        UnixSocketConnectionSettings unixSocketConnectionSettings = (UnixSocketConnectionSettings) defaultConn;
                        model.setDockerConnectionType(IConnectionSettings.ConnectionType.UNIXSOCK);
                        model.setDockerLocation(unixSocketConnectionSettings.getPath());
                        resetFromModel();
                        break;
                    }
                }
            }
        }
    }

    private void resetFromModel(){
        // Switching on a null enum throws NullPointerException, so the model needs a connection
        // type before this runs.
        switch (model.getDockerConnectionType()){
            case TCP:{
                this.tcpConnectionRadioButton.setSelected(true);
                this.urlTextField.setEnabled(true);
                this.unixSocketRadioButton.setSelected(false);
                this.enableAuthenticationCheckBox.setEnabled(true);
                break;
            }
            case UNIXSOCK:{
                this.unixSocketRadioButton.setSelected(true);
                this.locationTextfield.setEnabled(true);
                this.tcpConnectionRadioButton.setSelected(false);
                this.enableAuthenticationCheckBox.setEnabled(false);
                break;
            }
        }
        // All three texts are restored whatever the mode, so the inactive protocol's fields show
        // their saved values while staying disabled.
        this.locationTextfield.setText(model.getDockerLocation());
        this.pathTextField.setText(model.getDockerPath());
        this.urlTextField.setText(model.getDockerUri());
        this.enableAuthenticationCheckBox.setSelected(model.isDockerAuth());
        // Evaluated last, after every field is set, so validation sees the loaded values.
        this.testConnectionButton.setEnabled(isValid());
    }

    /**
     * Lays out the form with GridLayoutManager. A four-row outer panel holds a heading, a
     * description, a settings container and a growing spacer. Inside it, a bordered six-row,
     * three-column panel stacks the socket radio, the location row, the TCP radio, the URI row,
     * the auth checkbox and the path row, with the test button right-aligned below.
     */
    private void setupUI() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        panel.setMinimumSize(new Dimension(300, 200));
        panel.setPreferredSize(new Dimension(549, 462));
        final JLabel label1 = new JLabel();
        label1.setText("Connection");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Configure a Docker connection, to package the project as a image locally.");
        panel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(2, 1, new Insets(5, 10, 5, 10), -1, -1, false, false));
        panel.add(container1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(6, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        container1.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Location");
        panel1.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JTextField textField1 = new JTextField();
        locationTextfield = textField1;
        panel1.add(textField1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button1 = new JButton();
        locationBrowseButton = button1;
        button1.setText("Browse...");
        panel1.add(button1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton1 = new JRadioButton();
        tcpConnectionRadioButton = radioButton1;
        radioButton1.setText("TCP Connection");
        panel1.add(radioButton1, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("URI");
        panel1.add(label4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
        final JTextField textField2 = new JTextField();
        urlTextField = textField2;
        panel1.add(textField2, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button2 = new JButton();
        pathBrowseButton = button2;
        button2.setText("Browse...");
        panel1.add(button2, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(container2, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JTextField textField3 = new JTextField();
        pathTextField = textField3;
        container2.add(textField3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label5 = new JLabel();
        label5.setText("Path");
        container2.add(label5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JCheckBox checkBox1 = new JCheckBox();
        enableAuthenticationCheckBox = checkBox1;
        checkBox1.setText("Enable authentication");
        panel1.add(checkBox1, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JRadioButton radioButton2 = new JRadioButton();
        unixSocketRadioButton = radioButton2;
        radioButton2.setText("Unix Socket");
        panel1.add(radioButton2, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button3 = new JButton();
        testConnectionButton = button3;
        button3.setText("Test Connection");
        container1.add(button3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ButtonGroup buttonGroup;
        // Grouping the two radio buttons makes them mutually exclusive.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButton2);
        buttonGroup.add(radioButton1);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same top-level panel as createComponent, but without loading the model or
        // adding listeners.
        return panel;
    }
}

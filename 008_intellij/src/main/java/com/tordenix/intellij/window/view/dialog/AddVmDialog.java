/*
 * Handles a modal dialog that adds one or more SSH hosts. The user gives a host list with one host
 * per line, an optional port, and an SSH profile; the Advanced tab supplies a tag and a jump
 * proxy. The constructor builds the layout first, then wires listeners and default radio choices,
 * then adds the Advanced tab, and calls init last. doValidateAll checks the profile, host list and
 * port. doOKAction stores each parsed host through HostService, gathers per-host failures into one
 * error dialog, and refreshes the enclosing HostContent. The test button validates the same way,
 * then tests SSH to the first listed host in the background.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.ui.AddAndPropertiesAdvancedWrapper;
import com.tordenix.intellij.ui.SshProfilePanelWrapper;
import com.tordenix.intellij.ui.TagPanelWrapper;
import com.tordenix.intellij.ui.component.PlaceHolderTextArea;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.SshUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddVmDialog extends DialogWrapper {

    private static Logger logger = LogManager.getLogger(AddVmDialog.class);
    private JPanel panel;
    private JPanel sshProfilePanel;
    private SshProfilePanelWrapper sshProfilePanelWrapper;
    private TagPanelWrapper tagPanelWrapper;
    private JTextArea ipTextArea;
    private JTextField portTextField;
    private JTabbedPane tabbedPane;
    private JButton toAdvancedLink;
    private AddAndPropertiesAdvancedWrapper advancedWrapper;
    /**
     * Application-level persistence service; doOKAction takes its HostService from here.
     */
    private PersistService services;

    public AddVmDialog(Project project) {
        super(project);
        // Must run before any other step, since it creates sshProfilePanelWrapper, ipTextArea,
        // portTextField and toAdvancedLink, which addListeners and the steps below use.
        $$$setupUI$$$();

        setTitle("Add Host");
        setOKButtonText("Add");

        services = ServiceManager.getService(PersistService.class);

        //设置各组件之间的监听器
        addListeners();

        //初始化profile panel
        if (sshProfilePanelWrapper.getProfileComboBox().getItemCount() > 0) {
            // Preselects the first saved profile. The guard matters because
            // JComboBox.setSelectedIndex(0) throws IllegalArgumentException when the box is empty.
            sshProfilePanelWrapper.getProfileComboBox().setSelectedIndex(0);
        }
        // Defaults to the create-new-profile mode. The handler is then called directly rather than
        // relying on a selection event, so the panel's fields match that mode.
        sshProfilePanelWrapper.getCreateNewProfileRadioButton().setSelected(true);
        sshProfilePanelWrapper.profileRadioButtonSelected(true);

        //初始化高级配置panel
        advancedWrapper = new AddAndPropertiesAdvancedWrapper(null);

        // Added after the "Add Host" tab, so it sits at index 1; the toAdvancedLink listener
        // selects index 1 to open it.
        tabbedPane.add("Advanced", advancedWrapper.getPanel());

        //设置默认 Tag
        tagPanelWrapper = advancedWrapper.getTagPanelWrapper();
        tagPanelWrapper.getCreateNewTagRadioButton().setSelected(true);
        tagPanelWrapper.radioButtonSelected(true);

        // Called last because DialogWrapper.init asks createCenterPanel for the panel, which
        // $$$setupUI$$$ filled in above.
        init();
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        // Appends to the list the profile wrapper returns, so profile errors come first, then host
        // list and port errors.
        List<ValidationInfo> validations = sshProfilePanelWrapper.validate();

        //校验主机列表
        if (StringUtils.isBlank(ipTextArea.getText())) {
            validations.add(new ValidationInfo("Host list is empty", ipTextArea));
        } else if (CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), 22).isEmpty()) {
            validations.add(new ValidationInfo("Host list input is invalid", ipTextArea));
        }

        //校验端口
        if (!StringUtils.isBlank(portTextField.getText())) {
            String portStr = portTextField.getText();
            try {
                // Non-numeric text such as "abc" throws and gives "Port is invalid". "70000"
                // parses but fails the range check.
                int port = Integer.valueOf(portStr);
                if (port < 0 || port > 65535) {
                    validations.add(new ValidationInfo("Port out of range", portTextField));
                }
            } catch (Exception e) {
                validations.add(new ValidationInfo("Port is invalid", portTextField));
            }

        }
        // A non-empty list keeps the dialog open and marks the offending fields.
        return validations;
    }

    @Override
    protected void doOKAction() {
        // Parses again, this time with the entered port, or 22 when blank.
        List<Host> hosts = CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), getPort());
        // The same Profile and Tag instances are set on every host of this batch.
        Profile profile = sshProfilePanelWrapper.generateProfileFromPanel();
        Tag tag = tagPanelWrapper.getSelectedTag();

        HostService hostService = services.getHostService();

        List<String> errors = new ArrayList<>();

        hosts.forEach(host -> {
            host.setProfile(profile);

            // With no tag selected the host keeps whatever tag the parser gave it.
            if (tag != null) {
                host.setTag(tag);
            }

            // 0 stands for no jump host. The value is the same for each host in the batch.
            int proxyId = advancedWrapper.getSelectedProxy() != null ? advancedWrapper.getSelectedProxy().getId() : 0;
            host.setProxyId(proxyId);
            host.setHostType(MachineType.HOST.id);

            // Each host is added on its own, so one failure does not stop the rest of the list.
            try {
                hostService.add(host);
            } catch (Exception e) {
                String message = e.getMessage();
                // A message containing "UNIQUE" is reported as an existing address:port pair. Any
                // other failure is logged at debug level and reported with its message.
                if (message.contains("UNIQUE")) {
                    errors.add(host.getAddress() + ":" + host.getPort() + " already exists, please update a new one");
                } else {
                    logger.debug("add host failed", e);
                    errors.add("add host " + host.getAddress() + ":" + host.getPort() + " failed, due to " + message);
                }
            }
        });

        // All failures go in one dialog, one per line. The dialog still refreshes the list and
        // closes afterwards, even if every add failed.
        if (!errors.isEmpty()) {
            Messages.showErrorDialog(String.join(System.lineSeparator(), errors), "Error");
        }

        // Finds the HostContent that holds this dialog's text area through the component tree and
        // reloads its host list. The tag combo is refreshed because a new tag may have been
        // created. A failure there is only logged, so the dialog still closes.
        HostContent content = UiUtils.getContent(HostContent.class, ipTextArea);
        content.loadHostInstanceList(null);
        try {
            content.refreshTagComboBox();
        }catch (Exception e){
            logger.debug(e);
        }
        super.doOKAction();
    }

    private void addListeners() {
        //connection test for profile panel
        sshProfilePanelWrapper.getTestConnectionButton().addActionListener(e -> {
            // Reuses the full dialog validation, so a test needs a valid profile, host list and
            // port. Duplicate messages are dropped with distinct before showing them on the UI
            // thread.
            List<ValidationInfo> validations = doValidateAll();
            if (!validations.isEmpty()) {
                ExecutionUtils.invokeLaterIfNeeded(() -> Messages.showErrorDialog(
                        validations.stream().map(validationInfo -> validationInfo.message).distinct().collect(Collectors.joining(System.lineSeparator())),
                        "Error"));
                return;
            }

            Host host = CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), getPort()).get(0);
            Profile profile = sshProfilePanelWrapper.generateProfileFromPanel();
            // The port comes from getPort, with the same value used to parse the list.
            HostSettings hostSettings = new HostSettings(
                    profile.getUser(),
                    profile.getPassword(),
                    host.getAddress(),
                    getPort(),
                    profile.getPrivateKey(),
                    profile.getKeyphrase());
            // When a jump host is chosen in Advanced, its settings are attached so the test goes
            // through it.
            Host proxy = advancedWrapper.getSelectedProxy();
            if (proxy != null) {
                HostSettings proxySettings = SshUtils.getHostSettingsFromHost(proxy);
                hostSettings.setProxy(proxySettings);
            }

            // Disabled while the background test runs so clicks cannot start overlapping tests; it
            // is re-enabled on the UI thread once the result is reported.
            sshProfilePanelWrapper.getTestConnectionButton().setEnabled(false);
            ExecutionUtils.runInBackground(null, "Testing connection", false, true,
                    "", () -> {
                        // A null result means success. Any other text is matched against known
                        // failures in order: "Connection refused" by substring, the authentication
                        // message by exact equality, and the negotiation failure by substring.
                        String result = CommonUtils.testConnection(hostSettings);
                        if (result == null) {
                            ExecutionUtils.invokeLater(() -> {
                                Messages.showInfoMessage(
                                        InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_SUCCESS),
                                        "Info");
                            });
                        } else if (result.contains("Connection refused")) {
                            CustomTipsDialogUtils.connectionRefusedException();
                        } else if (result.equals("Exhausted available authentication methods")) {
                            ExceptionUtils.showErrorMessage("Username or Password incorrect");
                        } else if (result.contains("Unable to reach a settlement")) {
                            // ssh 库连接异常的时候，不默认切换。作为最后手段让用户自行切换，具体操作参照官方文档
                            ExceptionUtils.showErrorMessage("Connection failed, Please try again after change the SSH library in settings.");
                            // For the negotiation failure, a "Test Terminal" console is also
                            // opened in the current project, printing a hint about the SSH library
                            // setting with reference links.
                            Project project = ProjectUtil.guessCurrentProject(panel);
                            ILogImpl log = new ILogImpl(project, "Test Terminal");
                            ConsoleViewImpl consoleView = log.getConsoleView();
                            consoleView.print("Please try again after change the SSH library in settings. References：{", ConsoleViewContentType.SYSTEM_OUTPUT);
                            UiUtils.addCheckLibraryToRunConsole(consoleView,
                                    "https://docs.example/knowledge_detail/142755.html",
                                    "https://docs.example/knowledge_detail/142755.html");
                            consoleView.print("}", ConsoleViewContentType.SYSTEM_OUTPUT);
                        } else {
                            ExceptionUtils.showErrorMessage((
                                    InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED)));
                        }

                        // Marshalled to the UI thread because this code runs in the background
                        // task.
                        ExecutionUtils.invokeLater(() -> sshProfilePanelWrapper.getTestConnectionButton().setEnabled(true));
                    });
        });

        //跳板机高级设置
        toAdvancedLink.addActionListener(e -> tabbedPane.setSelectedIndex(1));
    }

    /**
     * A blank field gives 22; otherwise the text is parsed, which throws on non-numeric input.
     * Callers rely on doValidateAll having accepted the field first.
     */
    private int getPort() {
        if (StringUtils.isBlank(portTextField.getText())) {
            return 22;
        } else {
            return Integer.valueOf(portTextField.getText());
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // The root panel built in $$$setupUI$$$, shown by DialogWrapper.init.
        return panel;
    }

    /**
     * Creates the custom components the layout then places. It must run before layout, which is
     * why $$$setupUI$$$ calls it first.
     */
    private void createUIComponents() {
        sshProfilePanelWrapper = new SshProfilePanelWrapper();
        sshProfilePanel = sshProfilePanelWrapper.getPanel();

        List<String> ips = Arrays.asList("192.168.0.1", "192.168.0.2", "Tips: Each line for one host, default port is 22");
        // The placeholder shows two sample addresses and a tip line as a hint of the expected
        // format.
        ipTextArea = new PlaceHolderTextArea(String.join(System.lineSeparator(), ips));
        portTextField = new PlaceholderTextField();
        ((PlaceholderTextField) portTextField).setPlaceholder("22");

        // The clicked color is set to the unclicked one so the link looks the same after being
        // used.
        toAdvancedLink = new JXHyperlink();
        ((JXHyperlink) toAdvancedLink).setClickedColor(((JXHyperlink) toAdvancedLink).getUnclickedColor());
    }

    // Builds the dialog layout: an "Add Host" tab with host list, port, SSH profile and advanced link
    private void $$$setupUI$$$() {
        // Fills the custom component fields before any of them are added below.
        createUIComponents();
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        // Two rows: the tabbed pane in row 0 and a vertical spacer in row 1. The Advanced tab is
        // added later by the constructor.
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setPreferredSize(new Dimension(700, 400));
        rootPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        JTabbedPane tabs = new JTabbedPane();
        tabbedPane = tabs;
        rootPanel.add(tabs, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(200, 200), null));
        Container addHostTab = new JPanel();
        // Five rows, top to bottom: list header, host list, port row, SSH profile panel, advanced
        // link row.
        addHostTab.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabs.addTab("Add Host", null, addHostTab, null);
        Container hostListHeader = new JPanel();
        hostListHeader.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        addHostTab.add(hostListHeader, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel hostListLabel = new JLabel();
        hostListLabel.setText("Host List");
        hostListHeader.add(hostListLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        hostListHeader.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        Container hostListWrapper = new JPanel();
        hostListWrapper.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        addHostTab.add(hostListWrapper, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JScrollPane hostListScrollPane = new JScrollPane();
        // Minimum, preferred and maximum height are all 100 px, so the list scrolls instead of
        // growing.
        hostListWrapper.add(hostListScrollPane,
                new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 100), new Dimension(-1, 100),
                new Dimension(-1, 100)));
        JTextArea ipTextArea = this.ipTextArea;
        // Uses the look-and-feel label font when one is defined, so the text area matches the
        // labels.
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            ipTextArea.setFont(font);
        }
        hostListScrollPane.setViewportView(ipTextArea);
        Container portRow = new JPanel();
        portRow.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 10), -1, -1, false, false));
        addHostTab.add(portRow, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel portLabel = new JLabel();
        portLabel.setText("Port");
        portRow.add(portLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        portRow.add(portTextField, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, new Dimension(150, -1), null));
        portRow.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        addHostTab.add(sshProfilePanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        Container advancedLinkRow = new JPanel();
        advancedLinkRow.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        addHostTab.add(advancedLinkRow, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        AbstractButton toAdvancedLink = this.toAdvancedLink;
        toAdvancedLink.setText("\u5982\u6709\u9700\u8981\uff0c\u53ef\u4ee5\u5728 Advanced \u4e2d\u8bbe\u7f6e\u8df3\u677f\u673a");
        advancedLinkRow.add(toAdvancedLink, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        advancedLinkRow.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

/*
 * Shows a two-tab dialog that registers one or more SSH hosts in one step. The first tab takes a
 * list of addresses, an optional port and an SSH profile; the Advanced tab adds a tag, a remark
 * and an optional jump proxy. On OK, each parsed host gets the same profile, tag, remark and proxy
 * id and is added through the host service one at a time. Failures are gathered into one error
 * dialog, then the enclosing HostContent reloads its host list. A test button checks the same
 * inputs and probes only the first parsed host in a background task.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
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
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.ui.SshProfilePanelWrapper;
import com.tordenix.intellij.ui.TagPanelWrapper;
import com.tordenix.intellij.ui.component.PlaceHolderTextArea;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.commons.ssh.SshUtils;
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

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddVmDialog extends DialogWrapper {
    private static org.apache.logging.log4j.Logger logger = org.apache.logging.log4j.LogManager.getLogger(AddVmDialog.class);
    /**
     * Root panel, created in $$$setupUI$$$ and returned by both createCenterPanel and
     * $$$getRootComponent$$$.
     */
    private JPanel                            panel;
    private JPanel                            sshProfilePanel;
    /**
     * Created in createUIComponents before the layout code runs, so its panel can be placed in the
     * host tab.
     */
    private SshProfilePanelWrapper            sshProfilePanelWrapper;
    /**
     * Not built here; taken from advancedWrapper in the constructor, so it stays null until then.
     */
    private TagPanelWrapper                   tagPanelWrapper;
    private JTextArea                         ipTextArea;
    private JTextField                        portTextField;
    private JTabbedPane                       tabbedPane;
    private JButton                           toAdvancedLink;
    /**
     * Created in the constructor after the layout and added as the second tab (index 1), the one
     * toAdvancedLink selects.
     */
    private AddAndPropertiesAdvancedWrapper   advancedWrapper;
    /**
     * Looked up in the constructor; supplies the HostService used in doOKAction.
     */
    private PersistService services;


    /**
     * Order matters: $$$setupUI$$$ creates every component the later lines touch, and init() comes
     * last because DialogWrapper then asks createCenterPanel for the finished panel.
     */
    public AddVmDialog(Project project) {
        super(project);
        $$$setupUI$$$();
        setTitle("添加主机");
        setOKButtonText("添加");
        setCancelButtonText("取消");
        services = ServiceManager.getService(PersistService.class);
        addListeners();
        // Guarded because JComboBox.setSelectedIndex(0) throws IllegalArgumentException when the
        // box has no items.
        if (sshProfilePanelWrapper.getProfileComboBox().getItemCount() > 0) {
            sshProfilePanelWrapper.getProfileComboBox().setSelectedIndex(0);
        }
        // Starts in create-new-profile mode; the handler is also called directly so the panel
        // contents follow the radio button.
        sshProfilePanelWrapper.getCreateNewProfileRadioButton().setSelected(true);
        sshProfilePanelWrapper.profileRadioButtonSelected(true);
        advancedWrapper = new AddAndPropertiesAdvancedWrapper(null);
        // Added after the host tab, so it becomes index 1.
        tabbedPane.add("Advanced", advancedWrapper.getPanel());
        tagPanelWrapper = advancedWrapper.getTagPanelWrapper();
        // Same pattern as the profile panel: the tag panel opens in create-new-tag mode.
        tagPanelWrapper.getCreateNewTagRadioButton().setSelected(true);
        tagPanelWrapper.radioButtonSelected(true);

        init();
    }

    @Override
    protected @NotNull List<ValidationInfo> doValidateAll() {
        // Collects every problem instead of stopping at the first, starting from the profile
        // panel's own findings and appending host and port errors.
        List<ValidationInfo> validations = sshProfilePanelWrapper.validate();
        if (StringUtils.isBlank(ipTextArea.getText())) {
            validations.add(new ValidationInfo("待添加主机列表为空", ipTextArea));
        } else {
            // Port 22 is passed only so parsing can run; the check is just whether at least one
            // valid host comes out of the text.
            if (CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), 22).isEmpty()) {
                validations.add(new ValidationInfo("待添加主机列表内容错误", ipTextArea));
            }
        }

        // A blank port is accepted and means 22 (see getPort). "70000" gives the range error, and
        // "abc" throws NumberFormatException, which gives the generic port error. The range is
        // inclusive, so 0 passes.
        if (!StringUtils.isBlank(portTextField.getText())) {
            String portStr = portTextField.getText();
            try {
                int port = Integer.valueOf(portStr);
                if (port < 0 || port > 65535) {
                    validations.add(new ValidationInfo("端口超出合法范围", portTextField));
                }
            } catch (Exception e) {
                validations.add(new ValidationInfo("端口错误", portTextField));
            }
        }
        return validations;
    }

    @Override
    protected void doOKAction() {

        // DialogWrapper runs doValidateAll before this method, so getPort can parse the field. The
        // profile and tag are read once, and the same objects are set on every host.
        List<Host> hosts = CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), getPort());
        Profile profile = sshProfilePanelWrapper.generateProfileFromPanel();
        Tag tag = tagPanelWrapper.getSelectedTag();
        HostService hostService = services.getHostService();
        List<String> errors = new ArrayList<>();
        hosts.forEach(host -> {
            host.setProfile(profile);
            if (tag != null) {
                host.setTag(tag);
            }
            if (tagPanelWrapper != null) {
                // The remark from the tag panel's description field is copied onto every host in
                // the batch.
                host.setRemark(tagPanelWrapper.getDescriptionTextField());
            }

            // Proxy id 0 is stored when no jump host is selected.
            int proxyId = advancedWrapper.getSelectedProxy() == null ? 0 : advancedWrapper.getSelectedProxy().getId();
            host.setProxyId(proxyId);
            host.setHostType(MachineType.HOST.id);
            try {
                hostService.add(host);
            } catch (Exception ex) {
                String message = ex.getMessage();
                if (message.contains("UNIQUE")) {
                    errors.add(host.getAddress() + ":" + host.getPort() + " 已存在，请勿重复添加");
                } else {
                    logger.debug("add host failed", ex);
                    errors.add("添加主机 " +  host.getAddress() + ":" + host.getPort() + " 失败, 由于 " +  message);
                }
            }
        });
        // Errors are joined into one dialog, but the list still refreshes and the dialog still
        // closes, so hosts that were added show up.
        if (!errors.isEmpty()) {
            Messages.showErrorDialog(String.join(System.lineSeparator(), errors), "Error");
        }
        // 刷新界面
        HostContent content = UiUtils.getContent(HostContent.class, ipTextArea);
        content.loadHostInstanceList(null);
        // A failure to refresh the tag combo box is only logged, so it cannot keep the dialog from
        // closing.
        try {
            content.refreshTagComboBox();
        } catch (Exception e) {
            logger.debug(e);
        }
        super.doOKAction();
    }

    private void addListeners() {
        sshProfilePanelWrapper.getTestConnectionButton().addActionListener(e -> {
            // Reuses the full dialog validation. Messages are de-duplicated before they are
            // joined, so a repeated message appears once.
            List<ValidationInfo> validations = doValidateAll();
            if (!validations.isEmpty()) {
                ExecutionUtils.invokeLaterIfNeeded(() -> Messages.showErrorDialog(validations.stream()
                        .map(validationInfo -> validationInfo.message)
                        .distinct()
                        .collect(Collectors.joining(System.lineSeparator())), "Error"));
                return;
            }

            // get(0) cannot fail here because validation has already required at least one parsed
            // host; only that first host is tested.
            Host host = CommonUtils.generateHostsFromTextArea(ipTextArea.getText(), getPort()).get(0);

            Profile profile = sshProfilePanelWrapper.generateProfileFromPanel();
            // Settings are built from the profile fields and getPort rather than from the parsed
            // host, so the typed port (or 22) is used.
            HostSettings hostSettings = new HostSettings(profile.getUser(), profile.getPassword(), host.getAddress(), getPort(), profile.getPrivateKey(), profile.getKeyphrase());
            //check 代理
            Host proxy = advancedWrapper.getSelectedProxy();
            // When a jump host is selected, its settings are attached so the test connects through
            // it.
            if (proxy != null) {
                HostSettings proxySettings = SshUtils.getHostSettingsFromHost(proxy);
                hostSettings.setProxy(proxySettings);
            }
            // The button is disabled while the test runs, which blocks a second test from starting
            // in parallel.
            sshProfilePanelWrapper.getTestConnectionButton().setEnabled(false);
            HostSettings finalHostSettings = hostSettings;
            // Dialogs shown from inside this task are posted with invokeLater rather than shown
            // directly.
            ExecutionUtils.runInBackground(null, "Testing connection", false, true, "", () -> {
                try {
                    // A null result means success. Otherwise the text is matched in order:
                    // "Connection refused" opens the refused tips, the exact authentication text
                    // reports wrong credentials, and "Unable to reach a settlement" adds SSH
                    // library advice. Anything else gets the generic failure prompt.
                    String result = CommonUtils.testConnection(finalHostSettings);
                    if (result == null) {
                        ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_SUCCESS), "Info"));
                    } else if (result.contains("Connection refused")) {
                        CustomTipsDialogUtils.connectionRefusedException();
                    } else if (result.equals("Exhausted available authentication methods")) {
                        ExceptionUtils.showErrorMessage("用户名或密码错误");
                    } else if (result.contains("Unable to reach a settlement")) {
                        ExceptionUtils.showErrorMessage("连接失败，请修改 SSH 库后重试");
                        // Besides the error message, a hint and references wrapped in braces are
                        // printed into a console titled "Test Terminal" for the project guessed
                        // from the dialog panel.
                        Project project = ProjectUtil.guessCurrentProject(panel);
                        ILogImpl log = new ILogImpl(project, "Test Terminal");
                        ConsoleViewImpl consoleView = log.getConsoleView();
                        consoleView.print("Please try again after change the SSH library in settings. References：{", ConsoleViewContentType.SYSTEM_OUTPUT);

                        UiUtils.addCheckLibraryToRunConsole(consoleView, "https://help.aliyun.com/knowledge_detail/142755.html", "https://help.aliyun.com/knowledge_detail/142755.html");

                        consoleView.print("}", ConsoleViewContentType.SYSTEM_OUTPUT);
                    } else {
                        ExceptionUtils.showErrorMessage(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_TEST_CONNECTION_FAILED));
                    }
                } catch (ConnectTimeoutException ex) {
                    ExecutionUtils.invokeLater( () -> {
                        new ConnectTimeoutDialog().show();
                    });
                    return;
                }
                ExecutionUtils.invokeLater(() -> sshProfilePanelWrapper.getTestConnectionButton().setEnabled(true));
            });
        });
        // Index 1 is the Advanced tab added in the constructor.
        toAdvancedLink.addActionListener(e -> {
            tabbedPane.setSelectedIndex(1);
        });
    }

    /**
     * Blank text gives the default 22, and "2222" gives 2222. Non-numeric text would throw here,
     * so callers must run validation first, as doOKAction and the test button do.
     */
    private int getPort() {
        if (StringUtils.isBlank(portTextField.getText())) {
            return 22;
        }

        return Integer.valueOf(portTextField.getText());
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // Called by init(); returns the panel already built in $$$setupUI$$$.
        return panel;
    }

    private void createUIComponents() {
        // These components must exist before the layout code adds them, which is why $$$setupUI$$$
        // calls this method first.
        sshProfilePanelWrapper = new SshProfilePanelWrapper();
        sshProfilePanel = sshProfilePanelWrapper.getPanel();
        // The placeholder shows two sample addresses and a hint line, one per line. The port
        // placeholder "22" matches getPort's default.
        List<String> ips = Arrays.asList("192.168.0.1", "192.168.0.2", "提示: 一行只输入一个主机, 默认端口号是 22");
        ipTextArea = new PlaceHolderTextArea(String.join(System.lineSeparator(), ips));
        portTextField = new PlaceholderTextField();
        ((PlaceholderTextField) portTextField).setPlaceholder("22");
        toAdvancedLink = new JXHyperlink();
        ((JXHyperlink) toAdvancedLink).setClickedColor(((JXHyperlink) toAdvancedLink).getUnclickedColor());
    }

    // Builds the dialog layout (GUI designer generated)
    private void $$$setupUI$$$() {
        // Runs first so that sshProfilePanel, ipTextArea, portTextField and toAdvancedLink are
        // non-null below.
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        // Two rows: the tabbed pane in row 0 and a vertical spacer in row 1.
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.setPreferredSize(new Dimension(700, 400));
        panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        JTabbedPane pane = new JTabbedPane();
        tabbedPane = pane;
        panel.add(pane, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(200, 200), null));
        Container hostTab = new JPanel();
        // Five rows, top to bottom: address label, address area, port row, SSH profile panel,
        // Advanced link.
        hostTab.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        pane.addTab("添加主机", null, hostTab, null);
        Container ipLabelPanel = new JPanel();
        ipLabelPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        hostTab.add(ipLabelPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel ipLabel = new JLabel();
        ipLabel.setText("待添加主机列表");
        ipLabelPanel.add(ipLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        ipLabelPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        Container ipAreaPanel = new JPanel();
        ipAreaPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        hostTab.add(ipAreaPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JScrollPane ipScrollPane = new JScrollPane();
        // Minimum, preferred and maximum heights are all 100, so the address area keeps a fixed
        // height.
        ipAreaPanel.add(ipScrollPane,
                new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, new Dimension(-1, 100), new Dimension(-1, 100),
                new Dimension(-1, 100)));
        JTextArea ipTextArea = this.ipTextArea;
        // Gives the text area the label font; the null check covers a look and feel without that
        // key.
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            ipTextArea.setFont(font);
        }
        ipScrollPane.setViewportView(ipTextArea);
        Container portPanel = new JPanel();
        portPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 10), -1, -1, false, false));
        hostTab.add(portPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel portLabel = new JLabel();
        portLabel.setText("端口号");
        portPanel.add(portLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        // The port field gets a preferred width of 150, and the spacer after it takes the
        // remaining space.
        portPanel.add(portTextField, new GridConstraints(0, 1, 1, 1, 8, 1, 2, 0, null, new Dimension(150, -1), null));
        portPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, 1, 6, 1, null, null, null));
        hostTab.add(sshProfilePanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        Container linkPanel = new JPanel();
        linkPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        hostTab.add(linkPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        AbstractButton toAdvancedLink = this.toAdvancedLink;
        toAdvancedLink.setText("如有需要，可以在 Advanced 中设置跳板机");
        linkPanel.add(toAdvancedLink, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        linkPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    /**
     * Returns the same root panel as createCenterPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}

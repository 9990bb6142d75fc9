/*
 * Shows a dialog that lists saved commands and lets the user add, edit and delete them, then runs
 * the chosen text on the machine's host. The MachineType given to the constructor picks the store:
 * ECS goes through an Aliyun CommandService in one fixed region, and any other type goes through
 * the plugin's persisted local command service. Every change ends in restore, which loads the list
 * on a background thread and then rebuilds the list model on the UI thread, with a placeholder row
 * first, before reselecting alreadySelected. The Run button closes the dialog and queues a
 * background task that builds host settings and runs the text field's content.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DefaultShellException;
import com.tordenix.commons.host.model.Command;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.task.RunCommandTask;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.CommandWrapper;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeCommandsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandDialog extends DialogWrapper {

    private JTextField commandTextField;
    private JList<CommandWrapper> commandList;
    private JButton addCommandButton;
    private JButton editButton;
    private JButton deleteButton;
    /**
     * Shared across all instances; only debug and info messages are written through it.
     */
    private static Logger logger = LogManager.getLogger(SelectCommandDialog.class);
    /**
     * Fixed region passed to every ECS call in this dialog: describe, create and delete.
     */
    private static final String REGION = "cn-beijing";
    /**
     * Text of the placeholder row that restore always puts first. It is also what doOKAction
     * compares the text field against to refuse running "no command".
     */
    public static final String EMPTY_COMMAND = "(None)";
    private JPanel panel;
    /**
     * Placeholder row built in createUIComponents from a local Command whose content is "(None)".
     * It is never stored, only added to the list model.
     */
    private CommandWrapper emptyWrapper;
    private final Machine machine;
    private final MachineType type;
    /**
     * Text of the row to reselect after the next restore. The add and edit handlers set it to the
     * command they just saved, so the saved command ends up highlighted after the reload.
     */
    private String alreadySelected;
    private Project project;
    /**
     * Stays null unless type is ECS and the current account has a profile name.
     */
    private CommandService ecsService;
    /**
     * Fetched for every type, but only the non-ECS branches use it.
     */
    private final com.tordenix.commons.host.service.CommandService localService;

    public JList<CommandWrapper> getCommandList() {
        return commandList;
    }

    /**
     * Order matters here. $$$setupUI$$$ must run first so the list, buttons and panel exist before
     * addListeners wires them and restore fills them. init() comes last because DialogWrapper's
     * init builds the window from createCenterPanel, which returns panel.
     */
    public CommandDialog(MachineType type, String alreadySelected, Project project, Machine machine) {
        super(project);
        this.project = project;
        this.machine = machine;
        this.type = type;
        $$$setupUI$$$();

        setCancelButtonText("Close");
        setOKButtonText("Run");

        this.alreadySelected = alreadySelected;

        // Only ECS needs cloud credentials. The service is built from the current account's access
        // key and secret. With no account, or no profile name, just a debug line is logged.
        if (type == MachineType.ECS) {
            AccountStore m = ServiceManager.getService(AccountStore.class);
            AccountModel accountModel = m.getModel().getCurrentAccount();

            if (null != accountModel && null != accountModel.getProfileName()) {
                this.ecsService = new CommandService(REGION, accountModel.getAk(), accountModel.getSecret());
            } else {
                logger.debug("No account configured");
            }
        }
        localService = ServiceManager.getService(PersistService.class).getCommandService();

        setTitle("Select Command");

        addListeners();
        restore();
        init();
    }

    /**
     * Loads commands off the UI thread, then hands the result to the UI thread, because Swing
     * models must only be touched there. A failed load is wrapped in a RuntimeException inside the
     * background job, so the list keeps its previous contents.
     */
    private void restore() {
        ExecutionUtils.runInBackground(null,"",false,false,"", () -> {
            List<CommandWrapper> commandWrappers;
            if (type == MachineType.ECS) {
                List<DescribeCommandsResponse.Command> commands;
                try {
                    // A timeout schedules the ConnectTimeoutDialog on the UI thread before
                    // rethrowing, so the user sees why the list did not load.
                    commands = ecsService.describeAllCommand(REGION);
                } catch (CommandException e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(), e);
                } catch (ConnectTimeoutException e) {
                    ExecutionUtils.invokeLater(() ->new ConnectTimeoutDialog().show());
                    throw new RuntimeException(e);
                }
                commandWrappers = commands.stream().map(CommandWrapper::new)
                        .collect(Collectors.toList());
            } else {
                List<Command> commands;
                try {
                    commands = localService.list();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(), e);
                }

                // Local commands are kept only when their content starts with "Command:". Any
                // other stored entry, for example one with content "ls -l", is left out of the
                // list.
                commandWrappers =
                        commands.stream()
                                .map(CommandWrapper::new)
                                .filter(line -> line.localCommand.getContent().startsWith("Command:"))
                                .collect(Collectors.toList());
            }

            // Rebuild order: clear, placeholder, loaded commands. Edit and Delete are then
            // disabled and the text field emptied. Selecting a row afterwards fires the selection
            // listener, which fills the field and turns the buttons back on.
            ExecutionUtils.invokeLater(() ->{
                DefaultListModel<CommandWrapper> listModel = (DefaultListModel<CommandWrapper>) commandList.getModel();
                listModel.clear();
                listModel.addElement(emptyWrapper);
                commandWrappers.forEach(listModel::addElement);
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                commandTextField.setText(null);

                // With a blank alreadySelected nothing is selected, so the buttons stay disabled
                // until the user clicks a row.
                boolean findCriteria = !StringUtils.isBlank(alreadySelected);

                if (findCriteria) {
                    // Matches by each row's string form and stops at the first hit. If several
                    // rows render the same text, the lowest index wins; with no match nothing is
                    // selected.
                    for (int i = 0; i < listModel.getSize(); i++) {
                        CommandWrapper wrapper = listModel.get(i);
                        if (wrapper.toString().equals(alreadySelected)) {
                            commandList.setSelectedIndex(i);
                            return;
                        }
                    }
                }
            });
        });

    }

    private void addListeners() {
        // getSelectedValue is null when nothing is selected; the handler then leaves the field and
        // buttons as they are. Otherwise the row's string form becomes the text Run will execute.
        commandList.addListSelectionListener(e -> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            commandTextField.setText(commandList.getSelectedValue().toString());
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        });
        addCommandButton.addActionListener(
                e -> {
                    // Runs on the UI thread because it opens a modal dialog. show() blocks until
                    // that dialog closes, so isOK reflects the user's choice.
                    ExecutionUtils.invokeLaterIfNeeded(() -> {
                                AddCommandDirDialog addEditCommandDialog =
                                        new AddCommandDirDialog(ProjectUtil.guessCurrentProject(panel));
                                addEditCommandDialog.show();
                                if (addEditCommandDialog.isOK()) {
                                    String commandContent =
                                            addEditCommandDialog.getCommandTextArea().getText();

                                    // New ECS commands are always created as shell scripts with
                                    // UTF-8 encoding. A ClientException is only reported through
                                    // AliyunClientExceptionUtils, so flow still reaches restore.
                                    // The other failures rethrow, which skips the reload.
                                    if (type == MachineType.ECS) {
                                        try {
                                            ecsService.createCommand(REGION, commandContent, ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                                        } catch (ClientException ex) {
                                            logger.debug(ex);
                                            AliyunClientExceptionUtils.selectCommandHandle(ex);
                                        } catch (UnsupportedEncodingException ex) {
                                            logger.debug(ex);
                                            throw new RuntimeException(ex);
                                        } catch (ConnectTimeoutException ex) {
                                            ExecutionUtils.invokeLater(() ->new ConnectTimeoutDialog().show());
                                            throw new RuntimeException(ex);
                                        }
                                    } else {
                                        // A local command stores its content together with an MD5
                                        // digest of that same content from
                                        // CommonUtils.hashWithMd5.
                                        Command command = new Command();
                                        command.setContent(commandContent);
                                        command.setDigest(CommonUtils.hashWithMd5(commandContent));
                                        try {
                                            localService.add(command);
                                        } catch (Exception e1) {
                                            logger.debug(e1);
                                            throw new RuntimeException(e1);
                                        }
                                    }
                                    alreadySelected =
                                            addEditCommandDialog.getCommandTextArea().getText();
                                    // Reload so the new command appears and, through
                                    // alreadySelected, gets selected.
                                    restore();
                                }
                            }
                    );

                });

        // Branches on the selected row's own type, not the dialog's type. After a successful
        // delete, restore reloads the list. A failure rethrows before the reload.
        deleteButton.addActionListener(e -> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            CommandWrapper wrapper = commandList.getSelectedValue();
            if (wrapper.type == MachineType.ECS) {
                DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                try {
                    ecsService.deleteCommand(REGION, command.getCommandId());
                } catch (CommandException e1) {
                    logger.debug(e1);
                    throw new RuntimeException(e1);
                } catch (ConnectTimeoutException e1) {
                    ExecutionUtils.invokeLater(() ->new ConnectTimeoutDialog().show());
                    throw new RuntimeException(e1);
                }
            } else {
                Command command = wrapper.localCommand;
                try {
                    localService.delete(command.getId());
                } catch (Exception e1) {
                    logger.debug(e1);
                    throw new RuntimeException(e1);
                }
            }
            restore();
        });

        editButton.addActionListener(
                e -> {
                    CommandWrapper wrapper = commandList.getSelectedValue();
                    if (wrapper == null) {
                        return;
                    }
                    // Compares the row's string form with EMPTY_COMMAND, the same text given to
                    // the placeholder in createUIComponents, so the placeholder cannot be opened
                    // for editing.
                    if (wrapper.toString().equals(EMPTY_COMMAND)) {
                        return;
                    }
                    // Opens the editor with the row's current text filled in, unlike the add
                    // handler, which opens it empty.
                    AddCommandDirDialog addEditCommandDialog =
                            new AddCommandDirDialog(
                                    wrapper.toString(), ProjectUtil.guessCurrentProject(panel));
                    addEditCommandDialog.show();
                    if (addEditCommandDialog.isOK()) {
                        // ECS commands are replaced rather than changed in place: the old one is
                        // deleted by id first, then a new one is created with the edited text.
                        if (wrapper.type == MachineType.ECS) {
                            DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                            try {
                                ecsService.deleteCommand(REGION, command.getCommandId());
                                logger.info(String.format("current edit command type : {%s}", command.getType()));
                                // Keeps the script type. A command whose type equals
                                // RUN_SHELL_SCRIPT's value is recreated as a shell script, and
                                // every other type becomes a PowerShell script.
                                if (command.getType().equals(ScriptTypeEnum.RUN_SHELL_SCRIPT.getValue())) {
                                    ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(), ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                                } else {
                                    ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(), ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                                }
                            } catch (CommandException e1) {
                                logger.debug(e1);
                                throw new RuntimeException(e1);
                            } catch (ClientException ex) {
                                logger.debug(ex);
                                AliyunClientExceptionUtils.selectCommandHandle(ex);
                            } catch (UnsupportedEncodingException ex) {
                                logger.debug(ex);
                                throw new RuntimeException(ex);
                            } catch (ConnectTimeoutException ex) {
                                ExecutionUtils.invokeLater(() ->new ConnectTimeoutDialog().show());
                                throw new RuntimeException(ex);
                            }
                        } else {
                            // Local commands are updated in place under the same id, with the
                            // content and its MD5 digest both set from the edited text.
                            Command command = wrapper.localCommand;
                            command.setContent(addEditCommandDialog.getCommandTextArea().getText());
                            command.setDigest(CommonUtils.hashWithMd5(addEditCommandDialog.getCommandTextArea().getText()));
                            try {
                                localService.update(command.getId(), command);
                            } catch (Exception e1) {
                                logger.debug(e1);
                                throw new RuntimeException(e1);
                            }
                        }
                        alreadySelected =
                                addEditCommandDialog.getCommandTextArea().getText();
                        restore();
                    }
                });
    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
        PluginUtils.stat(EventTypeEnum.Command_Execute);
        // Only the exact placeholder text is rejected here. Any other text in the field, including
        // text typed by hand, goes on to be run.
        if (EMPTY_COMMAND.equals(commandTextField.getText())) {
            Messages.showErrorDialog("Command is empty", "Error");
            return;
        }
        // run command on host
        new Task.Backgroundable(project, "execute command on " + machine.host.getAddress(), true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                Host host = machine.host;

                Profile profile = host.getProfile();

                // A host without a profile cannot be connected to. The prompt is shown on the UI
                // thread and the task ends without running anything.
                if (profile == null) {
                    ExecutionUtils.invokeLater(() ->{
                        Messages.showErrorDialog(InformationPromptResourceBundle.getStringMessage(
                                InformationPromptResourceProperties
                                        .PROMPT_PROFILE_NOT_CONFIGURE), "Error");
                    });
                    return;
                }
                HostSettings hostSettings =
                        SshUtils.getHostSettingsFromHost(
                                host);
                try {

                    // This ILog is a separate local variable that shadows the static log4j logger
                    // inside the try block, and it is titled the same as the background task.
                    ILog logger =
                            new ILogImpl(
                                    project,
                                    "execute command on "
                                            + machine.host.getAddress());
                    RunCommandTask task =
                            new RunCommandTask(
                                    logger,
                                    indicator::isCanceled,
                                    commandTextField.getText(),
                                    hostSettings);
                    task.run();
                } catch(ConnectTimeoutException e1){
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (Exception e) {
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                    if (e instanceof DefaultShellException) {
                        CustomTipsDialogUtils.defaultShellException();
                    }
                }
            }
        }.queue();
    }

    @Nullable
    protected JComponent createCenterPanel() {
        // Called by DialogWrapper's init, so panel must already be built by $$$setupUI$$$ before
        // the constructor calls init.
        return panel;
    }

    /**
     * Runs first inside $$$setupUI$$$, so the list exists before the layout places it in the
     * scroll pane. Its model is a DefaultListModel because restore casts getModel() to that type.
     */
    private void createUIComponents() {
        this.commandList = new JBList<>();
        DefaultListModel<CommandWrapper> commandListModel = new DefaultListModel<>();
        commandList.setModel(commandListModel);
        Command command = new Command();
        command.setContent("(None)");
        this.emptyWrapper = new CommandWrapper(command);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        // Five stacked rows: label, text field, scrolled list, button row and a spacer that takes
        // leftover height. The panel asks for 700 by 350 pixels.
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.setPreferredSize(new Dimension(700, 350));
        final JLabel label1 = new JLabel();
        label1.setText("Choose a command");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        commandTextField = new JTextField();
        panel.add(commandTextField, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane1.setViewportView(commandList);
        final JPanel panel1 = new JPanel();
        // The button row is a one-row, two-column grid: Edit and Delete sit left in a flow panel,
        // and Add Command is anchored right.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        addCommandButton = new JButton();
        addCommandButton.setText("Add Command");
        panel1.add(addCommandButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        editButton = new JButton();
        // Edit and Delete start disabled and are enabled only by the selection listener.
        editButton.setEnabled(false);
        editButton.setText("Edit");
        panel2.add(editButton);
        deleteButton = new JButton();
        deleteButton.setEnabled(false);
        deleteButton.setText("Delete");
        panel2.add(deleteButton);
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes the same root panel that createCenterPanel returns.
        return panel;
    }

}

package com.tordenix.intellij.ui;

import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.DefaultShellException;
import com.tordenix.commons.host.model.Command;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.task.RunComandTask;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.core.RDataModel;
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
import com.tordenix.intellij.util.SshUtils;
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

import java.awt.Container;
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

    private static Logger logger = LogManager.getLogger(SelectCommandDialog.class);
    private static final String REGION = "cn-beijing";
    public static final String EMPTY_COMMAND = "(None)";

    private JPanel panel;
    private CommandWrapper emptyWrapper;

    private final Machine machine;

    private final MachineType type;
    private String alreadySelected;

    private CommandService ecsService;

    private final com.tordenix.commons.host.service.CommandService localService;

    public JList<CommandWrapper> getCommandList() {
        return commandList;
    }

    public CommandDialog(MachineType type, String alreadySelected, Project project, Machine machine) {
        super(project);
        this.machine = machine;
        this.type = type;
        $$$setupUI$$$();
        setCancelButtonText("Close");
        setOKButtonText("Run");
        this.alreadySelected = alreadySelected;
        if (type == MachineType.ECS) {
            AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            if (null == accountModel || null == accountModel.getProfileName()) {
                logger.debug("No account configured");
            } else {
                this.ecsService=new CommandService(REGION, accountModel.getAk(), accountModel.getSecret());
            }
        }
        this.localService = ServiceManager.getService(PersistService.class).getCommandService();

        setTitle("Select Command");

        addListeners();
        restore();
        init();
    }

    private void restore() {
        ExecutionUtils.runInBackground(null, "", false, false, "", () -> {
            List<CommandWrapper> commandWrappers;
            if (type == MachineType.ECS) {
                List<DescribeCommandsResponse.Command> commands;
                try {
                    commands = ecsService.describeAllCommand(REGION);
                } catch (CommandException e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(), e);
                }
                commandWrappers = commands.stream().map(CommandWrapper::new).collect(Collectors.toList());
            } else {
                List<Command> commands;
                try {
                    commands = this.localService.list();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(), e);
                }
                commandWrappers = commands.stream().map(CommandWrapper::new)
                        .filter(line -> line.localCommand.getContent().startsWith("Command:"))
                        .collect(Collectors.toList());
            }

            ExecutionUtils.invokeLater(() -> {
                DefaultListModel<CommandWrapper> listModel = (DefaultListModel<CommandWrapper>) commandList.getModel();
                listModel.clear();

                listModel.addElement(emptyWrapper);
                commandWrappers.forEach(listModel::addElement);

                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                commandTextField.setText(null);
                if (StringUtils.isBlank(alreadySelected)) {
                    return;
                }
                for (int i = 0; i < listModel.getSize(); i++) {
                    CommandWrapper wrapper = listModel.get(i);
                    if (wrapper.toString().equals(this.alreadySelected)) {
                        commandList.setSelectedIndex(i);
                        break;
                    }
                }
            });
        });
    }

    private void addListeners() {

        commandList.addListSelectionListener(e -> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            commandTextField.setText(commandList.getSelectedValue().toString());
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        });

        addCommandButton.addActionListener(e ->
                ExecutionUtils.invokeLaterIfNeeded(() -> {
                    AddCommandDirDialog addEditCommandDialog = new AddCommandDirDialog(ProjectUtil.guessCurrentProject(panel));
                    addEditCommandDialog.show();
                    if (addEditCommandDialog.isOK()) {
                        String commandContent = addEditCommandDialog.getCommandTextArea().getText();
                        if (type == MachineType.ECS) {
                            try {
                                ecsService.createCommand(REGION, commandContent, ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                            } catch (ClientException ex) {
                                logger.debug(ex);
                                AliyunClientExceptionUtils.selectCommandHandle(ex);
                            } catch (UnsupportedEncodingException ex) {
                                logger.debug(ex);
                                throw new RuntimeException(ex);
                            }
                        } else {
                            Command command = new Command();
                            command.setContent(commandContent);
                            command.setDigest(CommonUtils.hashWithMd5(commandContent));
                            try {
                                this.localService.add(command);
                            } catch (Exception e1) {
                                logger.debug(e1);
                                throw new RuntimeException(e1);
                            }
                        }
                        this.alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                        restore();
                    }

                })
        );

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
                }
            } else {
                Command command = wrapper.localCommand;
                try {
                    this.localService.delete(command.getId());
                } catch (Exception e1) {
                    logger.debug(e1);
                    throw new RuntimeException(e1);
                }
            }
            restore();
        });

        editButton.addActionListener(e -> {
            CommandWrapper wrapper = commandList.getSelectedValue();
            if (wrapper != null && !wrapper.toString().equals(EMPTY_COMMAND)) {
                AddCommandDirDialog addEditCommandDialog = new AddCommandDirDialog(
                        wrapper.toString(), ProjectUtil.guessCurrentProject(panel));
                addEditCommandDialog.show();
                if (addEditCommandDialog.isOK()) {
                    if (wrapper.type == MachineType.ECS) {
                        DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                        try {
                            ecsService.deleteCommand(REGION, command.getCommandId());
                            logger.info(String.format("current edit command type : {%s}", command.getType()));
                            if(command.getType().equals(ScriptTypeEnum.RUN_SHELL_SCRIPT.getValue())) {
                                ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(),
                                        ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                            } else {
                                ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(),
                                        ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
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
                        }
                    } else {
                        Command command = wrapper.localCommand;
                        command.setContent(addEditCommandDialog.getCommandTextArea().getText());
                        command.setDigest(CommonUtils.hashWithMd5(addEditCommandDialog.getCommandTextArea().getText()));
                        try {
                            this.localService.update(command.getId(),command);
                        } catch (Exception e1) {
                            logger.debug(e1);
                            throw new RuntimeException(e1);
                        }
                    }
                    this.alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                    restore();
                }
            }
        });


    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
        PluginUtils.stat(RDataModel.RecordPoint.Command_Execute);
        if (EMPTY_COMMAND.equals(commandTextField.getText())) {
            Messages.showErrorDialog("Command is empty", "Error");
            return;
        }
        Project project = ProjectUtil.guessCurrentProject(commandList);
        new Task.Backgroundable(project, "execute command on " + this.machine.host.getAddress(), false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                Host host = machine.host;
                Profile profile = host.getProfile();
                if (profile == null) {
                    ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(InformationPromptResourceBundle.getStringMessage(InformationPromptResourceProperties.PROMPT_PROFILE_NOT_CONFIGURE), "Error"));
                    return;
                }

                HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                try {
                    ILog logger = new ILogImpl(project, "execute command on " + machine.host.getAddress());
                    RunComandTask task = new RunComandTask(logger, commandTextField.getText(), hostSettings);
                    task.run();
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
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    private void createUIComponents() {
        commandList = new JBList<>();
        commandList.setModel(new DefaultListModel<CommandWrapper>());

        Command command = new Command();
        command.setContent(EMPTY_COMMAND);
        emptyWrapper=new CommandWrapper(command);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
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
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        addCommandButton = new JButton();
        addCommandButton.setText("Add Command");
        container1.add(addCommandButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Container container2 = new JPanel();
        container2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        container1.add(container2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        editButton = new JButton();
        editButton.setEnabled(false);
        editButton.setText("Edit");
        container2.add(editButton);
        deleteButton = new JButton();
        deleteButton.setEnabled(false);
        deleteButton.setText("Delete");
        container2.add(deleteButton);
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}

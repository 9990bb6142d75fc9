/*
 * Modal dialog that lists saved commands, lets the user pick one, and adds, edits or deletes
 * commands. It reads from a cloud command service when the machine type is ECS and from a local
 * persisted store otherwise. The constructor builds the widgets, picks the services, wires the
 * listeners and then calls restore. restore loads the commands off the UI thread and refills the
 * list on it, always putting a "(None)" placeholder first. Every successful add, edit or delete
 * ends with restore, and alreadySelected holds the text of the entry to reselect once the reload
 * finishes.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.host.model.Command;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.CommandWrapper;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.AliyunClientExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeCommandsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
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
import org.jetbrains.annotations.Nullable;

public class SelectCommandDialog extends DialogWrapper {

    private static Logger logger = LogManager.getLogger(SelectCommandDialog.class);

    /**
     * The single region used both when the cloud service is created and in every request it sends
     * from this dialog.
     */
    private static final String REGION = "cn-beijing";

    /**
     * Content of the placeholder entry. The edit button ignores any entry whose string equals it.
     */
    public static final String EMPTY_COMMAND = "(None)";
    private JPanel panel;
    private JTextField commandTextField;
    private JList<CommandWrapper> commandList;
    /**
     * Created once in createUIComponents and put back at the top of the list after every reload.
     */
    private CommandWrapper emptyWrapper;
    private JButton editButton;
    private JButton deleteButton;
    private JButton addCommandButton;
    private final MachineType type;

    /**
     * Text of the entry to select once the next reload completes. It comes from the constructor
     * first and is replaced after each add or edit.
     */
    private String alreadySelected;

    public JList<CommandWrapper> getCommandList() {
        return commandList;
    }

    /**
     * Set only for the ECS type when an account with a profile name is configured; otherwise it
     * stays null.
     */
    private CommandService ecsService;
    private final com.tordenix.commons.host.service.CommandService localService;

    /**
     * The order of steps matters. The widgets must exist before addListeners and restore touch the
     * list and buttons, and both services must be set before restore's background job reads them.
     * init, which finishes building the DialogWrapper, comes last.
     */
    public SelectCommandDialog(MachineType type, String alreadySelected, Project project){
        super(project);
        this.type = type;
        this.alreadySelected = alreadySelected;
        $$$setupUI$$$();

        if (type == MachineType.ECS) {
            // init ecs service
            AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
            // Without a current account or a profile name, no cloud service is built.
            if (null == accountModel || null == accountModel.getProfileName()) {
                logger.debug("No account configured");
            } else {
                ecsService = new CommandService(REGION, accountModel.getAk(), accountModel.getSecret());
            }
        }

        // 初始化本地的
        localService = ServiceManager.getService(PersistService.class).getCommandService();

        setTitle("Select Command");
        addListeners();
        restore();
        init();

    }

    /**
     * Fetches commands on a background thread, then replaces the list content on the UI thread,
     * because Swing models must only change there. A failure is rethrown unchecked from the
     * background job, so the list is left as it was. A connect timeout also opens a timeout dialog
     * on the UI thread.
     */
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
                } catch (ConnectTimeoutException e) {
                    ExecutionUtils.invokeLater(() -> {
                        new ConnectTimeoutDialog().show();
                    });
                    throw new RuntimeException(e);
                }
                // Each cloud command is wrapped as it comes, in the order the service returns
                // them.
                commandWrappers = commands.stream().map(CommandWrapper::new).collect(Collectors.toList());

            } else {
                List<Command> commands;
                try {
                    commands = localService.list();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(), e);
                }
                // Local commands whose content starts with "Command:" are left out of the list.
                commandWrappers = commands.stream()
                        .map(CommandWrapper::new)
                        .filter(line -> !line.localCommand.getContent().startsWith("Command:"))
                        .collect(Collectors.toList());
            }

            ExecutionUtils.invokeLater(() -> {
                // The cast holds because createUIComponents gives the list a DefaultListModel.
                DefaultListModel<CommandWrapper> listModel = ((DefaultListModel<CommandWrapper>)commandList.getModel());
                listModel.clear();
                listModel.addElement(emptyWrapper);
                commandWrappers.forEach(listModel::addElement);
                // Clearing the model drops the selection, so the buttons are disabled and the text
                // field emptied until the user picks an entry again.
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                commandTextField.setText(null);
                // Selects the first entry whose string equals alreadySelected exactly. Selecting
                // fires the selection listener, which fills the text field and enables the
                // buttons. If nothing matches, nothing is selected.
                if (!StringUtils.isBlank(alreadySelected)) {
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
        // A null selection, as happens while restore clears the list, is ignored, so the disabled
        // buttons and empty field set by restore stay that way.
        commandList.addListSelectionListener(e -> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            commandTextField.setText(commandList.getSelectedValue().toString());
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        });
        addCommandButton.addActionListener(e -> {
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                AddEditCommandDialog addEditCommandDialog = new AddEditCommandDialog(ProjectUtil.guessCurrentProject(panel));
                addEditCommandDialog.show();
                // The add dialog is modal, so show returns only after it closes. Nothing changes
                // unless the user confirms.
                if (addEditCommandDialog.isOK()) {
                    // create
                    String commandContent = addEditCommandDialog.getCommandTextArea().getText();
                    // Cloud commands are always created as shell scripts in UTF-8. A client error
                    // goes to a handler instead of being rethrown, so the dialog still updates
                    // alreadySelected and reloads afterwards. The other errors are rethrown and
                    // skip the reload.
                    if (type == MachineType.ECS) {
                        try {
                            ecsService.createCommand(REGION, commandContent, ScriptTypeEnum.RUN_SHELL_SCRIPT
                                    , StandardCharsets.UTF_8.name());
                        } catch (ClientException ex) {
                            logger.debug(ex);
                            AliyunClientExceptionUtils.selectCommandHandle(ex);
                        } catch (UnsupportedEncodingException ex) {
                            logger.debug(ex);
                            throw new RuntimeException(ex);
                        } catch (ConnectTimeoutException ex) {
                            ExecutionUtils.invokeLater(() -> {
                                new ConnectTimeoutDialog().show();
                            });
                            throw new RuntimeException(ex);
                        }
                    } else {
                        // Local commands store their content and, as the digest,
                        // CommonUtils.hashWithMd5 of that content.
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
                    // select the new command after the refresh
                    alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                    // 刷新界面
                    restore();
                }
            });
        });

        // Deletes by id through the service that matches the entry's own type, not the dialog's
        // type, then reloads. Any failure is rethrown unchecked, which skips the reload. The
        // selection is not reset here, so restore's reload is what clears it.
        deleteButton.addActionListener((e) -> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            CommandWrapper wrapper = commandList.getSelectedValue();
            if (wrapper.type == MachineType.ECS) {
                DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                // delete
                try {
                    ecsService.deleteCommand(REGION, command.getCommandId());
                } catch (CommandException e1) {
                    logger.debug(e1);
                    throw new RuntimeException(e1);
                } catch (ConnectTimeoutException e1) {
                    ExecutionUtils.invokeLater(() -> {
                        new ConnectTimeoutDialog().show();
                    });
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
            // 刷新界面
            restore();
        });
        editButton.addActionListener((e) -> {
            CommandWrapper wrapper = commandList.getSelectedValue();
            // An empty selection and the placeholder entry are ignored, so only real commands open
            // the edit dialog. It opens pre-filled with the entry's text.
            if (wrapper == null || wrapper.toString().equals(EMPTY_COMMAND)) {
                return;
            }
            AddEditCommandDialog addEditCommandDialog = new AddEditCommandDialog(wrapper.toString(), ProjectUtil.guessCurrentProject(panel));
            addEditCommandDialog.show();
            if (addEditCommandDialog.isOK()) {
                if (wrapper.type == MachineType.ECS) {
                    DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                    // edit
                    try {
                        // edit by deleting the command and creating it again
                        ecsService.deleteCommand(REGION, command.getCommandId());
                        // Only the type of the old command is read after the delete; the content
                        // is taken from the edit dialog.
                        logger.info(String.format("current edit command type : {%s}",command.getType()));
                        // 判断命令类型
                        if (command.getType().equals(ScriptTypeEnum.RUN_SHELL_SCRIPT.getValue())) {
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
                    } catch (ConnectTimeoutException ex) {
                        ExecutionUtils.invokeLater(() -> {
                            new ConnectTimeoutDialog().show();
                        });
                        throw new RuntimeException(ex);
                    }

                } else {
                    // Local edits change the same record in place by its id, with a new digest
                    // computed from the new text.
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

                // select the edited command after the refresh
                alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                // 刷新界面
                restore();
            }

        });

    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * Called first in the layout setup, so the list and the placeholder exist before the panel
     * adds them. The list must use a DefaultListModel because restore casts its model to that
     * type.
     */
    private void createUIComponents() {
        commandList = new JBList();
        commandList.setModel(new DefaultListModel<>());
        Command command = new Command();
        command.setContent(EMPTY_COMMAND);
        emptyWrapper = new CommandWrapper(command);
    }


    /**
     * A single column of five rows: the label, a read-only text field that mirrors the selected
     * command, the scrollable list, a button row with Edit and Delete on the left and Add Command
     * on the right, and a spacer at the bottom that takes any extra height. Edit and Delete start
     * disabled until an entry is selected.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.setPreferredSize(new Dimension(500, 300));
        final JLabel label1 = new JLabel();
        label1.setText("Choose a command");
        panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        commandTextField = new JTextField();
        commandTextField.setEditable(false);
        panel.add(commandTextField, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane1.setViewportView(commandList);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        addCommandButton = new JButton();
        addCommandButton.setText("Add Command");
        panel1.add(addCommandButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        editButton = new JButton();
        editButton.setEnabled(false);
        editButton.setText("Edit");
        panel2.add(editButton);
        deleteButton = new JButton();
        deleteButton.setEnabled(false);
        deleteButton.setText("Delete");
        panel2.add(deleteButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }


}

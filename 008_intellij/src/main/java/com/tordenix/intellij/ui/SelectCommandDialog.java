/*
 * Lets the user pick one stored command from a list and add, edit or delete commands, backed by
 * ECS cloud commands in a fixed region when the machine type is ECS, and by a local command
 * service otherwise. The constructor builds the form, picks the backend, wires listeners and calls
 * restore, which loads the commands and refills the list with a fixed "(None)" entry at the top.
 * Each add, edit or delete first changes the backend and then calls restore again, with
 * alreadySelected carrying the text of the entry to reselect after the reload. Callers read the
 * final choice through getCommandList.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CommandException;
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

/***
 * 选择命令列表
 */
public class SelectCommandDialog extends DialogWrapper {

    private static Logger logger = LogManager.getLogger(SelectCommandDialog.class);

    /**
     * The single region used both to build the ECS service and in every ECS call made here.
     */
    private static final String REGION = "cn-beijing";

    /**
     * Text of the placeholder entry; the edit handler ignores entries whose text equals it.
     */
    public static final String EMPTY_COMMAND = "(None)";
    private JPanel panel;
    private JTextField commandTextField;
    private JList<CommandWrapper> commandList;
    /**
     * Built once in createUIComponents and re-added at index 0 on every reload.
     */
    private CommandWrapper emptyWrapper;
    private JButton editButton;
    private JButton deleteButton;
    private JButton addCommandButton;
    private final MachineType type;
    /**
     * Text of the entry that restore selects after loading; starts as the caller's value and is
     * replaced by the new command text after an add or edit.
     */
    private String alreadySelected;
    /**
     * Set only for the ECS type when a current account with a profile name exists; otherwise it
     * stays unset.
     */
    private CommandService ecsService;
    private final com.tordenix.commons.host.service.CommandService localService;

    /**
     * Exposes the list so a caller can read the selected value after the dialog closes; that value
     * may be the placeholder entry.
     */
    public JList<CommandWrapper> getCommandList() {
        return commandList;
    }

    public SelectCommandDialog(MachineType type, String alreadySelected, Project project) {
        super(project);
        this.type = type;
        this.alreadySelected = alreadySelected;
        MachineType ecsType = MachineType.ECS;
        // setupUI must run before addListeners and restore, which use the list, buttons and text
        // field it creates.
        setupUI();
        if (type == ecsType) {
            AccountStore accountStore = ServiceManager.getService(AccountStore.class);
            AccountModel accountModel = accountStore.getModel().getCurrentAccount();
            // Both the account and its profile name must be non-null; the access key and secret
            // then come from that account.
            if (null != accountModel && null != accountModel.getProfileName()) {
                ecsService = new CommandService(REGION, accountModel.getAk(), accountModel.getSecret());
            } else {
                logger.debug("No account configured");
            }
        }
        PersistService service = ServiceManager.getService(PersistService.class);
        // Assigned before restore because the loading task reads localService for the non-ECS
        // type.
        localService = service.getCommandService();
        setTitle("Select Command");

        addListeners();
        restore();
        // init() comes last, since it asks createCenterPanel for the panel that setupUI built.
        this.init();
    }

    /**
     * Hands the loading to ExecutionUtils.runInBackground, wraps each ECS or local command in a
     * CommandWrapper, and passes the list update to ExecutionUtils.invokeLater. Backend failures
     * are logged at debug level and rethrown as RuntimeException, so that run ends without
     * changing the list.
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
                    throw new RuntimeException(e.getMessage(),e);
                }
                commandWrappers = commands.stream().map(CommandWrapper::new).collect(Collectors.toList());
            } else {
                List<Command> commands;
                try {
                    commands = localService.list();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e.getMessage(),e);
                }
                commandWrappers = commands.stream().map(CommandWrapper::new).collect(Collectors.toList());
            }
            ExecutionUtils.invokeLater(() -> {
                // The cast holds only because createUIComponents installs a DefaultListModel.
                DefaultListModel<CommandWrapper> listModel = (DefaultListModel<CommandWrapper>) commandList.getModel();
                listModel.clear();
                // The placeholder always comes first: with three backend commands the list holds
                // four entries, index 0 being (None).
                listModel.addElement(emptyWrapper);
                commandWrappers.forEach(listModel::addElement);
                // Clearing the model also drops the selection, so both buttons are disabled and
                // the field emptied until an entry is selected again.
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                commandTextField.setText(null);
                // Selects the first entry whose text equals alreadySelected and stops there;
                // setSelectedIndex fires the selection listener, which fills the text field and
                // enables the buttons. When nothing matches, the list stays unselected.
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
        commandList.addListSelectionListener(e -> {
            // The selection becomes null when the model is cleared during a reload; in that case
            // the field and buttons keep the state restore gave them.
            if (commandList.getSelectedValue() == null) {
                return;
            }
            commandTextField.setText(commandList.getSelectedValue().toString());
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        });
        addCommandButton.addActionListener(e-> {
            ExecutionUtils.invokeLaterIfNeeded(()-> {
                // Opens a blank AddEditCommandDialog; nothing changes unless the user confirms
                // with OK.
                AddEditCommandDialog addEditCommandDialog = new AddEditCommandDialog(ProjectUtil.guessCurrentProject(panel));
                addEditCommandDialog.show();
                if (addEditCommandDialog.isOK()) {
                    String commandContent = addEditCommandDialog.getCommandTextArea().getText();
                    if (type == MachineType.ECS) {
                        try {
                            // New ECS commands are always created as shell scripts with UTF-8
                            // encoding.
                            ecsService.createCommand(REGION, commandContent, ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                        } catch (ClientException ex) {
                            logger.debug(ex);
                            // Client errors go to AliyunClientExceptionUtils.selectCommandHandle
                            // rather than being rethrown, so the list is still reloaded
                            // afterwards.
                            AliyunClientExceptionUtils.selectCommandHandle(ex);
                        } catch (UnsupportedEncodingException ex) {
                            logger.debug(ex);
                            throw new RuntimeException(ex);
                        }
                    } else {
                        Command command = new Command();
                        command.setContent(commandContent);
                        // The digest stored with a local command is the MD5 hash of its content.
                        command.setDigest(CommonUtils.hashWithMd5(commandContent));
                        try {
                            localService.add(command);
                        } catch (Exception ex) {
                            logger.debug(ex);
                            throw new RuntimeException(ex);
                        }
                    }
                    // Remembering the new text lets restore select the entry whose text matches
                    // the command just added.
                    alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                    restore();
                }
            });
        });
        deleteButton.addActionListener(e-> {
            if (commandList.getSelectedValue() == null) {
                return;
            }
            CommandWrapper wrapper = commandList.getSelectedValue();
            // The wrapper's own type chooses the backend: ECS entries are removed by command id,
            // local ones by id through localService.
            if (wrapper.type == MachineType.ECS) {
                DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                try {
                    ecsService.deleteCommand(REGION, command.getCommandId());
                } catch (CommandException ex) {
                    logger.debug(ex);
                    throw new RuntimeException(ex);
                }
            } else {
                Command command = wrapper.localCommand;
                try {
                    localService.delete(command.getId());
                } catch (Exception ex) {
                    logger.debug(ex);
                    throw new RuntimeException(ex);
                }
            }
            // alreadySelected is left as it was, so the reload selects the previous choice again
            // if it still exists.
            restore();
        });
        editButton.addActionListener(e-> {
            CommandWrapper wrapper = commandList.getSelectedValue();
            // The placeholder entry and an empty selection cannot be edited.
            if (wrapper == null || wrapper.toString().equals(EMPTY_COMMAND)) {
                return;
            }
            // The edit dialog is prefilled with the selected entry's text.
            AddEditCommandDialog addEditCommandDialog = new AddEditCommandDialog(wrapper.toString(), ProjectUtil.guessCurrentProject(panel));
            addEditCommandDialog.show();
            if (addEditCommandDialog.isOK()) {
                if (wrapper.type == MachineType.ECS) {
                    DescribeCommandsResponse.Command command = wrapper.ecsCommand;
                    try {
                        // ECS commands are replaced rather than updated: the old command is
                        // deleted, then a new one is created with the edited text.
                        ecsService.deleteCommand(REGION, command.getCommandId());
                        logger.info(String.format("current edit command type : {%s}", command.getType()));
                        //Shell scripts are recreated as shell scripts, every other type as PowerShell.
                        if (command.getType().equals(ScriptTypeEnum.RUN_SHELL_SCRIPT.getValue())) {
                            ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(), ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                        } else {
                            ecsService.createCommand(REGION, addEditCommandDialog.getCommandTextArea().getText(), ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
                        }
                    } catch (CommandException ex) {
                        logger.debug(ex);
                        throw new RuntimeException(ex);
                    } catch (ClientException ex) {
                        logger.debug(ex);
                        AliyunClientExceptionUtils.selectCommandHandle(ex);
                    } catch (UnsupportedEncodingException ex) {
                        logger.debug(ex);
                        throw new RuntimeException(ex);
                    }
                } else {
                    // Local commands are changed in place on the wrapper's Command object, then
                    // saved by id together with a recomputed MD5 digest.
                    Command command = wrapper.localCommand;
                    command.setContent(addEditCommandDialog.getCommandTextArea().getText());
                    command.setDigest(CommonUtils.hashWithMd5(addEditCommandDialog.getCommandTextArea().getText()));
                    try {
                        localService.update(command.getId(), command);
                    } catch (Exception ex) {
                        logger.debug(ex);
                        throw new RuntimeException(ex);
                    }
                }
                // As with add, the edited text becomes the selection target for the reload.
                alreadySelected = addEditCommandDialog.getCommandTextArea().getText();
                restore();
            }
        });
    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
    }

    @Override
    protected @Nullable
    JComponent createCenterPanel() {
        return panel;
    }

    private void createUIComponents() {
        // Builds the list and the placeholder before setupUI places commandList inside the scroll
        // pane.
        commandList = new JBList();
        DefaultListModel<CommandWrapper> model = new DefaultListModel<>();
        commandList.setModel(model);
        Command command = new Command();
        command.setContent(EMPTY_COMMAND);
        // The placeholder wraps a local Command whose content is the EMPTY_COMMAND text.
        emptyWrapper = new CommandWrapper(command);
    }

    /**
     * Builds the dialog's form layout.
     */
    private void setupUI() {
        createUIComponents();
        panel = new JPanel();
        // Five rows in one column: caption, read-only text field showing the selection, scrolling
        // list, button row and a bottom spacer; the preferred size is 500 by 300.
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
        // Two-column button row: a left flow panel holding Edit and Delete, and Add Command
        // anchored east.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        addCommandButton = new JButton();
        addCommandButton.setText("Add Command");
        panel1.add(addCommandButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        editButton = new JButton();
        // Edit and Delete start disabled; the selection listener enables them.
        editButton.setEnabled(false);
        editButton.setText("Edit");
        panel2.add(editButton);
        deleteButton = new JButton();
        deleteButton.setEnabled(false);
        deleteButton.setText("Delete");
        panel2.add(deleteButton);
    }

    /**
     * Returns the same panel that createCenterPanel hands to the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}

/*
 * Helpers for deploying to Windows ECS instances through remote commands.
 * getWindowsDefaultEncoding runs a PowerShell query on the instance and returns the shell's
 * default encoding, falling back to GB2312 when the query fails. createUploadDirCmd builds the
 * PowerShell commands that create the deploy directory, the C:\ActTemp\ staging directory and
 * per-object folders under it. concatCommand strips a profile-and-cd prefix from a command string.
 * The class holds no state, so the helpers can be called in any order.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.command.enums.ShellType;
import com.tordenix.commons.command.utils.CommandUtil;
import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.StringUtils;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.ExecutionUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.utils.Base64Helper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractWindowsEcs {
    /**
     * Prefix recognised by concatCommand; commands starting with it lose everything up to and
     * including their second semicolon.
     */
    private static final String CMD_PREFIX = "source /etc/profile; cd";

    /**
     * get window default shell encoding
     *
     * @param logger ILog
     * @param commandService com.tordenix.commons.ecs.service.CommandService
     * @param commandFactory com.tordenix.commons.command.windows.CommandFactory
     * @param instance com.tordenix.commons.ecs.EcsInstance
     * @return String
     */
    protected String getWindowsDefaultEncoding(ILog logger, CommandService commandService,
                                               CommandFactory commandFactory, EcsInstance instance) {

        // Fallback returned when the query throws, fails or yields no Finished result.
        String defaultEncoding = "GB2312";
        // get default encoding
        String defaultEncodingCommand = commandFactory.selectCommand().shellDefaultEncoding();

        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> defaultEncodingRetMap = null;
        try {
            // The command runs as a PowerShell script and is deleted afterwards. UTF-8 is
            // requested here and matches the decoding below.
            defaultEncodingRetMap = commandService
                    .runAndDeleteCommand(instance.getRegionId(), instance.getInstanceId(),
                            defaultEncodingCommand, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
            // Results from every key and invocation are scanned. When several finish, the last
            // Finished one wins.
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : defaultEncodingRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        // Output comes back Base64-encoded; after decoding,
                        // StringUtils.replaceBlank cleans it before it replaces the fallback.
                        String cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        defaultEncoding = StringUtils.replaceBlank(cmdOutput);
                        logger.debug(String.format("Current os is Windows, default encoding :{ %s }", defaultEncoding));
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
                        // A Failed result is only logged and leaves the current value unchanged.
                        logger.error("get windows os default encoding failed");
                    }
                }
            }
        } catch (CommandException e) {
            logger.error("CommandException:get windows os default encoding failed");
            logger.error(e);
        } catch (EcsInstanceException e) {
            logger.error(e);
        } catch (CloudAssistantException e) {
            logger.error("CloudAssistantException:get windows os default encoding failed");
            logger.error(e);
        } catch (UnsupportedEncodingException e) {
            logger.error(e);
        } catch (ClientException e) {
            logger.error(e);
        } catch (ConnectTimeoutException e) {
            // A connection timeout is not logged; a dialog is scheduled through
            // ExecutionUtils.invokeLater and the fallback is still returned.
            ExecutionUtils.invokeLater(() -> {
                ConnectTimeoutDialog connectTimeoutDialog = new ConnectTimeoutDialog();
                connectTimeoutDialog.show();
            });
        }
        return defaultEncoding;
    }

    /**
     * 构造创建上传目录命令的内容
     *
     * @param commandFactory 操作系统命令工厂
     * @param dirs 文件夹名和需要創建的子文件夹的內容
     * @param deployPath 部署路径
     * @return 创建上传目录的命令
     */
    protected List<String> createUploadDirCmd(CommandFactory commandFactory,
                                              Map<String, List<String>> dirs,
                                              String deployPath) {
        // 给 windows 机器创建部署目录和临时目录
        List<String> commands = new ArrayList<>();
        // The first command creates the deploy path and the staging root together, joined into one
        // PowerShell command.
        String command = commandFactory.createCommand().createDir(deployPath);
        String tempDirCommand = commandFactory.createCommand().createDir("C:\\ActTemp\\");
        command = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, command, tempDirCommand);
        commands.add(command);
        // 如果对象带文件夹或者是文件夹，在临时路径创建对应的文件夹
        if (dirs.size() > 0) {
            // Each key is an object name, and its value lists subdirectories to create beneath
            // C:\ActTemp\ plus that name.
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                String fileName = entry.getKey();
                List<String> directories = entry.getValue();
                // 先把临时路径 C:\\ActTemp\ 的文件夹创建
                // 如果value里面有子文件夹再创建子文件夹
                String needMkdirsRoot = "C:\\ActTemp\\" + fileName;
                String needMkdirsRootCommand = commandFactory.createCommand().createDir(needMkdirsRoot);
                // 如果根目录下有子目录，直接创建子目录
                if (directories.size() > 0) {
                    // With subdirectories, only the commands from createSubDir are added for this
                    // entry. The root command built above is not appended.
                    List<String> subDirCommand = commandFactory.createCommand().createSubDir(needMkdirsRoot, directories);
                    commands.addAll(subDirCommand);
                } else {
                    // 如果根目录下没有子目录就只创建根目录
                    command = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, command, needMkdirsRootCommand);
                    commands.add(command);
                }
            }
        }

        return commands;
    }

    protected String concatCommand(String cmd) {
        // Example: "source /etc/profile; cd /app; ./run.sh" becomes " ./run.sh" after the two
        // cuts, keeping the leading space. Commands without this exact prefix are returned
        // unchanged.
        if (cmd.startsWith(CMD_PREFIX)) {
            cmd = cmd.substring(cmd.indexOf(";") + 1);
            cmd = cmd.substring(cmd.indexOf(";") + 1);
        }
        return cmd;
    }
}

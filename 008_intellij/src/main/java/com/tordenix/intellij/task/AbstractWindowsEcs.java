/*
 * Helpers for deploying to Windows ECS instances. getWindowsDefaultEncoding asks the instance for
 * its shell's default encoding through the command service. createUploadDirCmd builds the
 * PowerShell commands that create the deploy directory and the C:\ActTemp\ staging tree for
 * uploaded files, and concatCommand strips a Unix profile-and-cd prefix from a command string. The
 * CommandFactory passed in supplies the shell-specific command text for the first two.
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
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.StringUtils;
import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.utils.Base64Helper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractWindowsEcs {
    private static final String CMD_PREFIX = "source /etc/profile; cd";

    protected String getWindowsDefaultEncoding(ILog logger, CommandService commandService, CommandFactory commandFactory, EcsInstance instance) {
        // This value is returned when the query throws one of the caught exceptions or yields no
        // Finished result.
        String defaultEncoding = "GB2312";
        String defaultEncodingCommand = commandFactory.selectCommand().shellDefaultEncoding();
        Map<String, List<DescribeInvocationResultsResponse.Invocation.InvocationResult>> defaultEncodingRetMap = null;
        try {
            defaultEncodingRetMap = commandService.runAndDeleteCommand(instance.getRegionId(),
                    instance.getInstanceId(), defaultEncodingCommand, ScriptTypeEnum.RUN_POWER_SHELL_SCRIPT,
                    StandardCharsets.UTF_8.name());
            // Each Finished result overwrites defaultEncoding, so when there are several results
            // the last one iterated wins; the output arrives Base64-encoded and is decoded as
            // UTF-8 before blanks are stripped.
            for (List<DescribeInvocationResultsResponse.Invocation.InvocationResult> invocationResults : defaultEncodingRetMap.values()) {
                for (DescribeInvocationResultsResponse.Invocation.InvocationResult result : invocationResults) {
                    if ("Finished".equals(result.getInvokeRecordStatus())) {
                        String cmdOutput = Base64Helper.decode(result.getOutput(), StandardCharsets.UTF_8.name());
                        defaultEncoding = StringUtils.replaceBlank(cmdOutput);
                        logger.debug(String.format("Current os is Windows, default encoding :{ %s }", defaultEncoding));
                    } else if ("Failed".equals(result.getInvokeRecordStatus())) {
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
        } catch (UnsupportedEncodingException | ClientException e) {
            logger.error(e);
        }
        return defaultEncoding;
    }

    protected List<String> createUploadDirCmd(CommandFactory commandFactory, Map<String, List<String>> dirs, String deployPath) {
        List<String> commands = new ArrayList<>();

        // 创建部署目录
        String command = commandFactory.createCommand().createDir(deployPath);
        // 创建临时目录
        String tempDirCommand = commandFactory.createCommand().createDir("C:\\ActTemp\\");
        // The first command joins creation of the deploy path and the C:\ActTemp\ root, so the
        // staging root exists before any per-file directory commands run.
        command = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{command, tempDirCommand});
        commands.add(command);
        if (dirs.size() > 0) {
            for (Map.Entry<String, List<String>> entry : dirs.entrySet()) {
                String fileName = entry.getKey();
                List<String> directories = entry.getValue();
                String needMkdirsRoot = "C:\\ActTemp\\" + fileName;
                // 在临时目录下为每个文件创建一个根目录
                String needMkdirsRootCommand = commandFactory.createCommand().createDir(needMkdirsRoot);
                // 若存在子目录，则将文件根目录和子目录发送过去进行创建
                if (directories.size() > 0) {
                    // When a file has subdirectories, its root path is passed to createSubDir and
                    // needMkdirsRootCommand is left unused.
                    List<String> subDirCommand = commandFactory.createCommand().createSubDir(needMkdirsRoot, directories);
                    commands.addAll(subDirCommand);
                } else {
                    // command keeps accumulating: with two entries a and b that both lack
                    // subdirectories, the list becomes [base, base+a, base+a+b].
                    command = CommandUtil.getInstance().appendCommand(ShellType.POWER_SHELL, new String[]{command, needMkdirsRootCommand});
                    commands.add(command);
                }
            }
        }

        return commands;
    }

    /**
     * When cmd begins with CMD_PREFIX, removes everything up to the second semicolon; "source
     * /etc/profile; cd /app; run.bat" gives " run.bat" with its leading space. If there is no
     * second semicolon, the text after the first one is kept whole.
     */
    protected String concatCommand(String cmd) {
        String command = null;
        if (cmd.startsWith(CMD_PREFIX)) {
            command = cmd.substring(cmd.indexOf(";") + 1);
            command = command.substring(command.indexOf(";") + 1);
        } else {
            command = cmd;
        }
        return command;
    }
}

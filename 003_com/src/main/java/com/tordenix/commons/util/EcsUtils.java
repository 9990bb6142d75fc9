/*
 * Asks a CommandService about an ECS instance and runs shell commands on it through the cloud
 * assistant. isContinue first requires the assistant to be running, then decides between Linux and
 * Windows from the instance record. It falls back to checkInstanceOS when the record has no OS
 * type. isDash and runCustomCommand run a command and read each invocation result, whose output
 * arrives Base64 encoded and is decoded as UTF-8. Service failures are rethrown as
 * CommandException or CloudAssistantException.
 */
package com.tordenix.commons.util;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.ScriptTypeEnum;
import com.tordenix.commons.ecs.service.CommandService;
import com.tordenix.commons.exception.CloudAssistantException;
import com.tordenix.commons.exception.CommandException;
import com.tordenix.commons.log.ILog;

import com.aliyuncs.ecs.model.v20140526.DescribeInvocationResultsResponse.Invocation.InvocationResult;
import com.aliyuncs.exceptions.ClientException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Checks and commands on ECS instances through the cloud assistant.
 */
public final class EcsUtils {
    public enum OsType {
        LINUX, WINDOWS
    }

    private EcsUtils() {
    }

    /** The instance's operating system, from its console record. */
    public static OsType checkInstanceOS(CommandService commandService, String regionId, String instanceId, ILog log) {
        try {
            String type = commandService.describeOsType(regionId, instanceId);
            log.debug("instance " + instanceId + " os type: " + type);
            // Only "windows", in any case, gives WINDOWS. Every other answer, null included,
            // counts as LINUX.
            return "windows".equalsIgnoreCase(type) ? OsType.WINDOWS : OsType.LINUX;
        } catch (ClientException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    /**
     * Whether the deploy goes on the Linux way: false for a Windows instance. Throws
     * CloudAssistantException when the instance's cloud assistant does not run.
     */
    public static boolean isContinue(EcsInstance instance, ILog log, CommandService commandService, String regionId) {
        try {
            if (!commandService.isCloudAssistantRunning(regionId, instance.getInstanceId())) {
                throw new CloudAssistantException("cloud assistant is not running on " + instance.getInstanceId());
            }
        } catch (ClientException e) {
            // A ClientException during the check is also raised as CloudAssistantException, so
            // callers get one exception type when the assistant cannot be used.
            throw new CloudAssistantException(e.getMessage(), e);
        }
        String type = instance.getOSType();
        // The service is asked only when the record has no OS type. Otherwise a type such as
        // "Windows" gives false without a call.
        if (type == null) {
            return checkInstanceOS(commandService, regionId, instance.getInstanceId(), log) != OsType.WINDOWS;
        }
        return !"windows".equalsIgnoreCase(type);
    }

    /**
     * Whether /bin/sh of the instance is dash, which the deploy's shell commands do not run under;
     * the user is told so.
     */
    public static boolean isDash(CommandService commandService, String regionId, String instanceId, ILog log) {
        try {
            // ls -l shows where the /bin/sh link points, such as "/bin/sh -> dash". So decoded
            // output containing "dash" identifies that shell.
            Map<String, List<InvocationResult>> results = commandService.runAndDeleteCommand(regionId, instanceId,
                    "ls -l /bin/sh", StandardCharsets.UTF_8.name());
            for (List<InvocationResult> list : results.values()) {
                for (InvocationResult result : list) {
                    if (decode(result.getOutput()).contains("dash")) {
                        log.error("/bin/sh of the instance is dash; please link /bin/sh to bash and deploy again");
                        // The first match logs the error once and returns at once, leaving any
                        // remaining results unread.
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    /**
     * Runs the user's shell command on the instance and logs its output; onTimeout gets each result
     * that did not finish in time.
     */
    public static void runCustomCommand(CommandService commandService, String regionId, String instanceId,
                                        String command, ILog log, Consumer<InvocationResult> onTimeout) {
        try {
            Map<String, List<InvocationResult>> results = commandService.runAndDeleteCommand(regionId, instanceId,
                    command, ScriptTypeEnum.RUN_SHELL_SCRIPT, StandardCharsets.UTF_8.name());
            for (List<InvocationResult> list : results.values()) {
                for (InvocationResult result : list) {
                    // "Finished" output is logged as info and "Failed" output as error. Any other
                    // status, such as one still running, goes to onTimeout without being logged
                    // here.
                    String status = result.getInvokeRecordStatus();
                    if ("Finished".equals(status)) {
                        log.info(decode(result.getOutput()));
                    } else if ("Failed".equals(status)) {
                        log.error(decode(result.getOutput()));
                    } else {
                        onTimeout.accept(result);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is wrapped, including a bad Base64 output or an exception thrown by
            // onTimeout.
            throw new CommandException(e.getMessage(), e);
        }
    }

    private static String decode(String base64) {
        // Null output decodes to "". Invalid Base64 throws IllegalArgumentException, which the
        // callers' catch blocks turn into CommandException.
        return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}

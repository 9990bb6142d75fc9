package com.tordenix.commons.command.utils;

import com.tordenix.commons.command.enums.ShellType;
import com.tordenix.commons.command.windows.CommandFactory;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Joins remote commands into one script and measures it.
 */
public final class CommandUtil {
    private static final CommandUtil INSTANCE = new CommandUtil();

    private CommandUtil() {
    }

    public static CommandUtil getInstance() {
        return INSTANCE;
    }

    /** The non-blank commands joined with the shell's separator. */
    public String appendCommand(ShellType shellType, String... commands) {
        return Arrays.stream(commands).filter(Objects::nonNull).map(String::trim).filter(c -> !c.isEmpty())
                .collect(Collectors.joining(shellType.getSeparator()));
    }

    /** The length of the script once base64 encoded, as the cloud assistant sends it. */
    public double base64AfterLength(String command) {
        int bytes = command == null ? 0 : command.getBytes(StandardCharsets.UTF_8).length;
        return Math.ceil(bytes / 3.0) * 4;
    }

    /** A user's command for a Windows instance, run inside the deploy folder (made when missing). */
    public String userCustomCommandForWindows(CommandFactory factory, String command, String deployPath) {
        if (deployPath == null || deployPath.trim().isEmpty()) {
            return command;
        }
        return appendCommand(ShellType.POWER_SHELL, factory.createCommand().createDir(deployPath),
                "Set-Location -Path '" + deployPath + "'", command);
    }
}

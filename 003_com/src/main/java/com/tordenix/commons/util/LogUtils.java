package com.tordenix.commons.util;

import com.tordenix.commons.log.ILogLevelEnum;

/**
 * Formats the result lines of remote commands.
 */
public final class LogUtils {
    private static final LogUtils INSTANCE = new LogUtils();

    private LogUtils() {
    }

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    /** The output of a command, followed by the time it finished, under the level's heading. */
    public String formatResultLog(ILogLevelEnum level, String output, String finishedTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(level == ILogLevelEnum.ERROR ? "Command failed" : "Command result").append(":\n");
        sb.append(output == null ? "" : output).append('\n');
        if (finishedTime != null) {
            sb.append("Finished at ").append(finishedTime).append('\n');
        }
        return sb.toString();
    }
}

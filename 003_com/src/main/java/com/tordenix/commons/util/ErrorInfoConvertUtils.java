package com.tordenix.commons.util;

import com.tordenix.commons.command.error.ErrorInfoEnum;

/**
 * Turns the output of a remote command into a message for the user when it shows a known error.
 */
public final class ErrorInfoConvertUtils {
    private ErrorInfoConvertUtils() {
    }

    /** The display text of the "curl missing" error when the output tells of it, else the output. */
    public static String commandNotFound(String output) {
        if (output != null && output.contains("curl") && output.contains("command not found")) {
            return ErrorInfoEnum.CURL_COMMAND_NOT_FOUND.getDisplay();
        }
        return output;
    }

    /**
     * The display text of the first known error found in the output, else the output unchanged;
     * extra, when given, is appended to a converted message.
     */
    public static String convertErrorInfo(String output, String extra) {
        if (output == null) {
            return null;
        }
        for (ErrorInfoEnum error : ErrorInfoEnum.values()) {
            if (error.matches(output)) {
                return extra == null ? error.getDisplay() : error.getDisplay() + " " + extra;
            }
        }
        return output;
    }
}

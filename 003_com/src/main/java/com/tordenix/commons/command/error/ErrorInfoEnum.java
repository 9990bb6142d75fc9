/*
 * Maps a known fragment of command output to the message shown for it.
 */
package com.tordenix.commons.command.error;

/**
 * Known errors in the output of a remote command, with the text shown for each.
 */
public enum ErrorInfoEnum {
    CURL_COMMAND_NOT_FOUND("curl: command not found",
            "curl is not installed on the instance; install curl and deploy again"),
    PERMISSION_DENIED("Permission denied", "Permission denied on the instance"),
    NO_SPACE_LEFT("No space left on device", "No space left on the instance's disk");

    private final String pattern;
    private final String display;

    ErrorInfoEnum(String pattern, String display) {
        this.pattern = pattern;
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * A case-sensitive substring test anywhere in the output, false for null output, so several
     * entries may match the same text.
     */
    public boolean matches(String output) {
        return output != null && output.contains(pattern);
    }
}

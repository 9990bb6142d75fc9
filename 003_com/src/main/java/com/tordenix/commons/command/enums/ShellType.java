package com.tordenix.commons.command.enums;

/**
 * The shell a remote script runs in, with the separator that joins its commands.
 */
public enum ShellType {
    SHELL(" && "),
    POWER_SHELL("; ");

    private final String separator;

    ShellType(String separator) {
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }
}

package com.tordenix.commons.log;

/**
 * The levels of a log line, with the prefix a console shows before it.
 */
public enum ILogLevelEnum {
    DEBUG("[DEBUG] "),
    INFO("[INFO] "),
    WARN("[WARN] "),
    ERROR("[ERROR] ");

    private final String show;

    ILogLevelEnum(String show) {
        this.show = show;
    }

    public String getShow() {
        return show;
    }
}

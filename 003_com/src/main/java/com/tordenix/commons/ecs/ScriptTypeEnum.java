package com.tordenix.commons.ecs;

/**
 * The kinds of script the cloud assistant runs on an instance.
 */
public enum ScriptTypeEnum {
    RUN_SHELL_SCRIPT("RunShellScript"),
    RUN_POWER_SHELL_SCRIPT("RunPowerShellScript"),
    RUN_BAT_SCRIPT("RunBatScript");

    private final String value;

    ScriptTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

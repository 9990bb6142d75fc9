/*
 * Switch states "disabled" and "enabled", read through getMode.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum CodeCompletionSwitchEnum {
    DISABLED("disabled"),ENABLED("enabled");

    private final String mode;

    private CodeCompletionSwitchEnum(String mode){
        this.mode = mode;
    }

    public String getMode(){
        return  this.mode;
    }
}

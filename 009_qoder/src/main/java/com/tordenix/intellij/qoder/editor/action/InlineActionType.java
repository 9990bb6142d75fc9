/*
 * Maps the action strings carried in inline-edit messages to their handlers. Each constant holds
 * one handler instance that serves every message of that type.
 */
package com.tordenix.intellij.qoder.editor.action;

import lombok.Getter;

@Getter
public enum InlineActionType {
    
    REWRITE_CODE("rewrite_code", new RewriteCodeActionHandler()),
    NEXT_EDIT_LOCATION("next_edit_location", new NextEditLocationActionHandler()),
    TRIGGER_EDIT("trigger_edit", new TriggerEditActionHandler()),
    NEXT_EDIT("next_edit", new NextEditActionHandler()),
    ;
    
    private final String actionType;
    
    private final InlineEditActionHandler actionHandler;
    
    InlineActionType(String actionType, InlineEditActionHandler actionHandler) {
        this.actionType = actionType;
        this.actionHandler = actionHandler;
    }
    
    /**
     * Linear scan over the constants. An unknown or null string throws IllegalArgumentException
     * rather than returning null.
     */
    public static InlineActionType getByActionType(String actionType) {
        for (InlineActionType type : values()) {
            if (type.getActionType().equals(actionType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown action type: " + actionType);
    }
}

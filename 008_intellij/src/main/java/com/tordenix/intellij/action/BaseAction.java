package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnAction;

/**
 * Common base type for the plugin's deploy and tool actions.
 */
public abstract class BaseAction extends AnAction {

    /**
     * Empty hook that subclasses may override; it does nothing here.
     */
    protected void statActionStart(){
    }


}

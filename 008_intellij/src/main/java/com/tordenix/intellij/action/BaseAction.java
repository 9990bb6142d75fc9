/*
 * An abstract base for the plugin's actions that passes optional text, description and icon up to
 * AnAction.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

public abstract class BaseAction extends AnAction {

    protected BaseAction() {
    }

    protected BaseAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    protected void statActionStart(){
    }


}

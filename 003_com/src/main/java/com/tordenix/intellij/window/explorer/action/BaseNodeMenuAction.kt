package com.tordenix.intellij.window.explorer.action

import javax.swing.Icon

// extend this class to define your node menu action
abstract class BaseNodeMenuAction(val name: String, val icon: Icon? = null) : BaseNodeAction() {

    // determine whether the action would be clicked or not
    var isEnabled = true;
}

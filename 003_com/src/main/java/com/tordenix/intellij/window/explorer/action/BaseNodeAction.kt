/*
 * Declares the one operation every node action implements, with a shared do-nothing instance as
 * default.
 */
package com.tordenix.intellij.window.explorer.action

abstract class BaseNodeAction {

    companion object {
        // an empty action
        val NO_ACTION = object : BaseNodeAction() {
            override fun performAction() {
            }
        }
    }

    abstract fun performAction()

}

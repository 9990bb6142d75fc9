package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.qoder.completion.action.QoderAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.project.DumbAware

/**
 * Base action for AMD editor
 */
abstract class AmdBaseAction : AnAction(), DumbAware, QoderAction, UpdateInBackground

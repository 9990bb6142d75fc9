package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.cosy.completion.action.LingmaAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.project.DumbAware

/**
 * Base action for AMD editor
 */
abstract class AmdBaseAction : AnAction(), DumbAware, LingmaAction, UpdateInBackground

/*
 * Empty action group that only allows the platform to run its update checks off the UI thread.
 */
package com.tordenix.intellij.qoder.search.group;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.UpdateInBackground;

public class CosyConsoleGroup extends DefaultActionGroup implements UpdateInBackground {
}

/*
 * Holds lists of lowercase IDE names and fetches the plugin's tool window for a project. When no
 * window is registered under Constants.PLUGIN_NAME, a closable one is registered on the right with
 * the AI icon.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IDEUtil {

    public static final List<String> IDE_ONLY_WITH_METHOD_QUICK_PANEL = Arrays
            .asList("pycharm", "webstorm", "goland", "phpstorm", "rustrover", "rubymine", "clion", "android studio");

    /**
     * Double-brace initialization gives a mutable anonymous ArrayList of nine names: "idea"
     * followed by the eight entries above.
     */
    public static final List<String> ALL_IDE_WITH_METHOD_QUICK = new ArrayList<String>() {{
        add("idea");
        addAll(IDE_ONLY_WITH_METHOD_QUICK_PANEL);
    }};

    public static ToolWindow getLingmaToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(
                    RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            // The window is looked up again after registering, so the one just registered is
            // returned.
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        return toolWindow;
    }
}

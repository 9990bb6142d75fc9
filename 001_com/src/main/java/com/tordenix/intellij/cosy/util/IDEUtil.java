/*
 * Holds the lists of IDE names that decide where quick-method actions are offered, and finds the
 * project's "Qoder CN" tool window, registering it when it isn't there yet.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.ui.search.SearchToolWindowFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IDEUtil {

    /**
     * 仅在Panel方式提供快速方法的IDE
     */
    public static final List<String> IDE_ONLY_WITH_METHOD_QUICK_PANEL = Arrays.asList("pycharm", "webstorm", "goland",
            "phpstorm", "rustrover", "rubymine", "clion", "android studio", "datagrip");

    /**
     * 所有可用快速方法的IDE
     */
    public static final List<String> ALL_IDE_WITH_METHOD_QUICK = new ArrayList<String>() {
        {
            // 所有支持快速方式的IDE
            add("idea");
            // Static fields initialize in declaration order, so the panel list already exists when
            // this anonymous subclass copies it. The result is a mutable list of "idea" followed
            // by the nine panel-only names.
            addAll(IDE_ONLY_WITH_METHOD_QUICK_PANEL);
        }
    };

    @Nullable
    public static ToolWindow getLingmaToolWindow(Project project) {
        // When the window is missing it is registered once and looked up again, and the second
        // lookup can still return null.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Qoder CN");
        if (toolWindow == null) {
            SearchToolWindowFactory.registerToolWindow(project);
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Qoder CN");
        }
        return toolWindow;
    }
}

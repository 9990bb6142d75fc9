/*
 * Fills the function compute tool window by creating one FcWindowContent for the project and
 * adding it to the window's content manager; that content object builds its own tree, region
 * picker and toolbar.
 */
package com.tordenix.intellij.project.fc.window;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class FcWindowFactory implements ToolWindowFactory {
    private static Logger logger = LogManager.getLogger(FcWindowFactory.class);

    public static final String ID = "Alibaba Function Compute";

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ContentManager contentManager = toolWindow.getContentManager();
        FcWindowContent content = new FcWindowContent(project);
        contentManager.addContent(content);
    }

}

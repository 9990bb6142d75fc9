/*
 * Fills the Function Compute tool window with one region and function tree panel for the project.
 */
package com.tordenix.intellij.project.fc.window;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class FcWindowFactory implements ToolWindowFactory {
    private static Logger logger = LogManager.getLogger(FcWindowFactory.class);

    public final static String ID = "Alibaba Function Compute";

    @Override
    public boolean shouldBeAvailable(@NotNull Project project) {
        // Returning false leaves the window unavailable at first; it is made available once its
        // content is created.
        return false;
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        toolWindow.setAvailable(true);
        ContentManager cm = toolWindow.getContentManager();
        Content content = new FcWindowContent(project);
        // It is added as the first content, which is the index FcUtils reads to find the selected
        // region.
        cm.addContent(content);
    }

}

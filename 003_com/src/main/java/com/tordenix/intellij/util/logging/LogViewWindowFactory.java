package com.tordenix.intellij.util.logging;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the log tool window with one LogViewContent when the platform creates that window's
 * content. The window is not activated on start, and shouldBeAvailable returns false, so it starts
 * out unavailable for every project.
 */
public class LogViewWindowFactory implements ToolWindowFactory
{
    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow)
    {
        // Availability is switched on here, when the content is built, overriding the false
        // returned by shouldBeAvailable.
        toolWindow.setAvailable(true);
        ContentManager contentManager = toolWindow.getContentManager();
        Content content = new LogViewContent();
        contentManager.addContent(content);
    }

    @Override
    public boolean isDoNotActivateOnStart()
    {
        return true;
    }

    @Override
    public boolean shouldBeAvailable(@NotNull Project project)
    {
        return false;
    }
}

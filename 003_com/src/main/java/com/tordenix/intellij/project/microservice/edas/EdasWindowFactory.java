/*
 * Tool-window factory that fills the window with one non-closeable EdasContentWindow tab for the
 * given project, marks the window as available and keeps references to the window and the project.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class EdasWindowFactory implements ToolWindowFactory {

    private ToolWindow toolWindow;

    private Project project;

    /**
     * Adds the EDAS content to the tool window.
     *
     * @param project    project
     * @param toolWindow toolWindow
     */
    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        this.toolWindow = toolWindow;
        this.project = project;
        // Marks the tool window as available before adding its single content tab.
        this.toolWindow.setAvailable(true);
        EdasContentWindow edas = new EdasContentWindow(project, this.toolWindow);
        // Making the tab non-closeable means the user cannot remove the only content in the
        // window.
        edas.setCloseable(false);
        this.toolWindow.getContentManager().addContent(edas);
    }
}

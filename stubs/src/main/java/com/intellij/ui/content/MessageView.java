// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;

/** The contents of the Messages tool window. */
public interface MessageView {
    ContentManager getContentManager();

    void runWhenInitialized(Runnable runnable);

    final class SERVICE {
        private SERVICE() {
        }

        /**
         * Each call builds a new view that looks up or registers the Messages tool window again,
         * whereas the platform returns the project's one service instance.
         */
        public static MessageView getInstance(Project project) {
            return new MessageView() {
                private ToolWindow window() {
                    ToolWindowManager m = ToolWindowManager.getInstance(project);
                    ToolWindow w = m.getToolWindow(ToolWindowId.MESSAGES_WINDOW);
                    return w != null ? w : m.registerToolWindow(RegisterToolWindowTask.closable(ToolWindowId.MESSAGES_WINDOW, null, ToolWindowAnchor.BOTTOM));
                }

                @Override
                public ContentManager getContentManager() {
                    return window().getContentManager();
                }

                @Override
                public void runWhenInitialized(Runnable runnable) {
                    runnable.run();
                }
            };
        }
    }
}

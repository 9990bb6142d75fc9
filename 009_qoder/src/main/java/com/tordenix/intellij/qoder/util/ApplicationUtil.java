package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.core.Cosy;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

/**
 * Application-wide operations on the assistant.
 */
public final class ApplicationUtil {
    private ApplicationUtil() {
    }

    /**
     * Whether the assistant works for the project: an open project of this IDE, not the default one.
     */
    public static boolean isSupportedIDE(Project project) {
        return project != null && !project.isDisposed() && !project.isDefault();
    }

    /**
     * Stops the language server of every open project; the next check starts a new one.
     */
    public static void killCosyProcess() {
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
            Cosy.INSTANCE.close(project);
        }
    }
}

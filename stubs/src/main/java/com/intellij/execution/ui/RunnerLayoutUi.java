// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Contents laid out in tabs. */
public interface RunnerLayoutUi {
    Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus);

    Content addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized);

    ContentManager getContentManager();

    JComponent getComponent();

    abstract class Factory {
        public static Factory getInstance(Project project) {
            return project.getService(Factory.class);
        }

        public abstract RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent);
    }
}

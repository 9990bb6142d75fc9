// Stand-in for the IDE platform (IntelliJ Platform API): the host's runner layouts, contents in tabs.
package com.intellij.standin;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class RunnerLayoutUiFactory extends RunnerLayoutUi.Factory {
    @Override
    public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent) {
        ContentManagerImpl manager = new ContentManagerImpl();
        Disposer.register(parent, manager);
        return new RunnerLayoutUi() {
            @Override
            public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
                Content c = ContentFactory.getInstance().createContent(component, displayName, false);
                c.setIcon(icon);
                c.setPreferredFocusableComponent(toFocus);
                return c;
            }

            // The tab id, grid place and minimized flag are ignored, so every content simply goes
            // into one content manager, unlike the platform's grid layout.
            @Override
            public Content addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
                manager.addContent(content);
                return content;
            }

            @Override
            public ContentManager getContentManager() {
                return manager;
            }

            @Override
            public JComponent getComponent() {
                return manager.getComponent();
            }
        };
    }
}

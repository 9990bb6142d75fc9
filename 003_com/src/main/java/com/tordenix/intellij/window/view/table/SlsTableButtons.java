/*
 * Gives a store row one button that opens its logs. The click looks for a tab under the store's
 * own key, and only if none is found builds a new log tab. That tab has no time span, unlike the
 * span used for one log line, and is registered under the key. A second click therefore goes to
 * the tab already open.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.window.view.TabContentManager;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons of a log store row: open its logs in a tab of their own (or the one already open).
 */
public class SlsTableButtons {
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

    public SlsTableButtons(Project project, SlsLogStore slsLogStore, ContentManager manager) {
        JButton open = new JButton("查看日志");
        open.addActionListener(e -> {
            String key = slsLogStore.getKey();
            if (!TabContentManager.openWindow(manager, key)) {
                Content content = new SlsLogContent(project, SlsUtils.getTitle(slsLogStore.getProject(),
                        slsLogStore.getName()), slsLogStore, null, null);
                // The tab is closeable, and after it is closed the next click builds a fresh one.
                content.setCloseable(true);
                TabContentManager.openWindow(manager, key, content);
            }
        });
        panel.add(open);
    }

    public JPanel getPanel() {
        return panel;
    }
}

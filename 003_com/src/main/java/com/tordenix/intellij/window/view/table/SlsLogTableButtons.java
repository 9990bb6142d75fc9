/*
 * Builds a two-button panel for one queried log line. Copy puts the line's content on the
 * clipboard, wrapped or not as the flag says. Context builds a two-minute span centred on the
 * log's time and asks the store for a tab key for that span. It then either brings up the tab
 * found under that key or creates a closeable log tab for the span and registers it under the key.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.model.TimeDuration;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.window.view.TabContentManager;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.aliyun.openservices.log.common.QueriedLog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons of a log line: copy it, or open the logs around it (a minute before and after it) in
 * a tab of their own.
 */
public class SlsLogTableButtons {
    /**
     * The number of seconds on each side of the log's time, so the span is twice this long.
     */
    static final long AROUND_SECONDS = 60;
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

    public SlsLogTableButtons(Project project, SlsLogStore slsLogStore, QueriedLog log, boolean wrap) {
        JButton copy = new JButton("复制");
        copy.addActionListener(e -> CommonUtils.copyStringToClipboard(SlsUtils.getContent(log, wrap)));
        JButton around = new JButton("上下文");
        around.addActionListener(e -> {
            TimeDuration duration = around(log.mLogItem.mLogTime);
            String key = slsLogStore.getKey(duration);
            ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Alibaba Cloud View");
            // If the project has no tool window with that id, the click does nothing.
            if (window == null) {
                return;
            }
            ContentManager manager = window.getContentManager();
            // A false result is taken to mean that no tab has this key yet; only then is a new log
            // tab built and added under the key.
            if (!TabContentManager.openWindow(manager, key)) {
                Content content = new SlsLogContent(project, SlsUtils.getTitle(slsLogStore.getProject(),
                        slsLogStore.getName(), duration), slsLogStore, null, duration);
                content.setCloseable(true);
                TabContentManager.openWindow(manager, key, content);
            }
        });
        panel.add(copy);
        panel.add(around);
    }

    /** The fixed span from a minute before to a minute after the time (seconds). */
    static TimeDuration around(long time) {
        // For example, a log time of 1000 gives a span from 940 to 1060.
        return new TimeDuration("前后1分钟", time - AROUND_SECONDS, time + AROUND_SECONDS, false);
    }

    public JPanel getPanel() {
        return panel;
    }
}

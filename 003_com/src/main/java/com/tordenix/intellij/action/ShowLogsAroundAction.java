/*
 * Opens a log tab for a time window, either a fixed one or one placed relative to the selected log
 * entry's time. It reuses an open tab with the same key when there is one, and otherwise creates a
 * closeable SlsLogContent tab.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.TimeDuration;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SlsUtils;
import com.tordenix.intellij.window.view.TabContentManager;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.aliyun.openservices.log.common.QueriedLog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ShowLogsAroundAction extends AnAction {

    private SlsLogContent content;
    private TimeDuration duration;

    /**
     * The duration's name also becomes the action's menu text; setDuration later changes the
     * window but not that text.
     */
    public ShowLogsAroundAction(TimeDuration duration) {
        super(duration.getName(), null, null);
        this.duration = duration;
    }

    public ShowLogsAroundAction setContent(SlsLogContent content) {
        this.content = content;
        return this;
    }

    public ShowLogsAroundAction setDuration(TimeDuration duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        TimeDuration duration = this.duration;
        // Usage is recorded by matching the name against the four predefined around-durations; any
        // other name records nothing.
        if (TimeDuration.TEN_SECOND_AROUND.getName().equals(duration.getName())) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Around_Ten_Second);
        } else if (TimeDuration.ONE_MINUTE_AROUND.getName().equals(duration.getName())) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Around_One_Minute);
        } else if (TimeDuration.FIVE_MINUTE_AROUND.getName().equals(duration.getName())) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Around_Five_Minute);
        } else if (TimeDuration.TEN_MINUTE_AROUND.getName().equals(duration.getName())) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Around_Ten_Minute);
        }
        // A relative duration is rebuilt around the selected entry's time. With a log time of 1000
        // and from/to offsets of 10 and -10, the window runs from 990 to 1010 and is marked not
        // relative. Only the local copy is replaced, so the action's own duration stays reusable.
        if (duration.getNow()) {
            QueriedLog log = content.getSelectedItem();
            duration = new TimeDuration(duration.getName(),
                    log.mLogItem.mLogTime - duration.getFrom(),
                    log.mLogItem.mLogTime - duration.getTo(),
                    false);
        }
        String key = content.getSlsLogStore().getKey(duration);
        // openWindow with only a key reports whether a matching tab could be brought forward; only
        // when it returns false is a new tab built under that key.
        if (!TabContentManager.openWindow(content.getManager(), key)) {
            String title = SlsUtils.getTitle(content.getSlsProject(), content.getLogStore(), duration);
            SlsLogContent logContent = new SlsLogContent(content.getMyProject(), title, content.getSlsLogStore(), null, duration);
            logContent.setCloseable(true);
            TabContentManager.openWindow(content.getManager(), key, logContent);
        }
    }
}

package com.tordenix.intellij.model.sls;

import com.aliyun.openservices.log.common.LogItem;

/**
 * One line of console output to upload: its text, the project it came from, the user's custom
 * text and the time (milliseconds) it was made.
 */
public class LogContentModel {
    private String logContent;
    private String projectName;
    private String customization;
    private String createTime;

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setCustomization(String customization) {
        this.customization = customization;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** The line as a log item stamped with its time in seconds. */
    public LogItem getLogItem() {
        LogItem item = new LogItem((int) (Long.parseLong(createTime) / 1000));
        item.PushBack("content", logContent);
        item.PushBack("project", projectName);
        item.PushBack("customization", customization == null ? "" : customization);
        return item;
    }
}

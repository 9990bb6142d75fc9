// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.common;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/** A log: its time in seconds and its keys and values. */
public class LogItem {

    public int mLogTime;
    public ArrayList<LogContent> mContents = new ArrayList<>();

    public LogItem(int logTime) {
        this.mLogTime = logTime;
    }

    public void PushBack(String key, String value) {
        mContents.add(new LogContent(key, value));
    }

    public String ToJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("logtime", mLogTime);
        for (LogContent content : mContents) {
            json.addProperty(content.mKey, content.mValue);
        }
        return json.toString();
    }
}

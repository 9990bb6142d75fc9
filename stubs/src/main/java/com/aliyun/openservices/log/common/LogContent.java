// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.common;

/** One key and value of a log. */
public class LogContent {

    public String mKey;
    public String mValue;

    public LogContent(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }
}

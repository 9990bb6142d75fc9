// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.common;

/** A log found by a query, with the source it came from. */
public class QueriedLog {

    public String mSource;
    public LogItem mLogItem;
}

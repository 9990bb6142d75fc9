// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.response;

import com.aliyun.openservices.log.common.QueriedLog;

import java.util.ArrayList;

/** The logs a query found. */
public class GetLogsResponse {

    private final ArrayList<QueriedLog> logs = new ArrayList<>();

    public ArrayList<QueriedLog> GetLogs() {
        return logs;
    }
}

// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.response;

/** How many logs a query matches. */
public class GetHistogramsResponse {

    private long totalCount;

    public long GetTotalCount() {
        return totalCount;
    }
}

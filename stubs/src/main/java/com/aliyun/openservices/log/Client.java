// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log;

import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.GetHistogramsResponse;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.aliyun.openservices.log.response.ListLogStoresResponse;
import com.aliyun.openservices.log.response.ListProjectResponse;

import java.util.List;

/** A client with the endpoint and credentials it was given; no log service is reached, so each answer is empty. */
public class Client {

    private final String endpoint;
    private final String accessId;
    private final String accessKey;

    public Client(String endpoint, String accessId, String accessKey) {
        this.endpoint = endpoint;
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public GetLogsResponse GetLogs(String project, String logStore, int from, int to, String topic, String query)
            throws LogException {
        return new GetLogsResponse();
    }

    public GetLogsResponse GetLogs(String project, String logStore, int from, int to, String topic, String query,
                                   int line, int offset, boolean reverse) throws LogException {
        return new GetLogsResponse();
    }

    public GetHistogramsResponse GetHistograms(String project, String logStore, int from, int to, String topic,
                                               String query) throws LogException {
        return new GetHistogramsResponse();
    }

    public ListProjectResponse ListProject() throws LogException {
        return new ListProjectResponse();
    }

    public ListLogStoresResponse ListLogStores(String project, int offset, int size, String logStoreName)
            throws LogException {
        return new ListLogStoresResponse();
    }

    public void PutLogs(String project, String logStore, String topic, List<LogItem> logItems, String source)
            throws LogException {
    }
}

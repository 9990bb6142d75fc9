// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.response;

import java.util.ArrayList;

/** The log store names of a project. */
public class ListLogStoresResponse {

    private final ArrayList<String> logStores = new ArrayList<>();

    public ArrayList<String> GetLogStores() {
        return logStores;
    }
}

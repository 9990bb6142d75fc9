/*
 * Wraps the Aliyun Log Service client to list projects and log stores and to write a single log
 * item, mapping SDK responses into the plugin's SlsProject and SlsLogStore models. SDK failures
 * reach the caller as LogException.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.model.sls.SlsProject;
import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.ListLogStoresResponse;
import com.aliyun.openservices.log.response.ListProjectResponse;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SlsService {

    private final Client client;

    public SlsService(String ak, String sk, String regionId) {
        this.client = new Client(regionId, ak, sk);
    }

    public List<SlsProject> listProjects() throws LogException {
        ListProjectResponse res = client.ListProject();
        return res.getProjects().stream().map(SlsProject::new).collect(Collectors.toList());
    }

    public List<SlsLogStore> listLogStores(String projectName) throws LogException {
        // Returns only the first page: offset 0 with up to 999 log stores.
        ListLogStoresResponse res = client.ListLogStores(projectName, 0, 999, null);
        return res.GetLogStores().stream().map(SlsLogStore::new).collect(Collectors.toList());
    }

    public void putLog(String projectName, String logStoreName, LogItem logItem) throws LogException {
        // Sends a one-item batch with an empty topic and an empty source.
        client.PutLogs(projectName, logStoreName, "", Collections.singletonList(logItem), "");
    }
}

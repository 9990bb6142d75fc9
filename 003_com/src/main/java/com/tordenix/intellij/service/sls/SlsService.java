/*
 * Wraps a log service client built from an access key, secret and region. It can list projects and
 * log stores, count, query and write logs. A static map keyed by getKey's "ak/regionId" string
 * caches instances so callers can reuse one per account and region. compare tests two queried logs
 * for equal source and equal JSON content.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.TimeDuration;
import com.tordenix.intellij.model.sls.SlsLogStore;
import com.tordenix.intellij.model.sls.SlsProject;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.common.QueriedLog;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.GetHistogramsResponse;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.aliyun.openservices.log.response.ListLogStoresResponse;
import com.aliyun.openservices.log.response.ListProjectResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SlsService {

	public static int LOG_SIZE = 100;
	private final Client client;
	/**
	 * Entries are added or replaced by setSlsService and never removed.
	 */
	private static HashMap<String, SlsService> slsServiceHashMap = new HashMap<>();

	public SlsService(String ak, String sk, String regionId) {
		client = new Client(regionId, ak, sk);
	}

	/**
	 * Returns null for an unknown key, and also for a key stored with a null service.
	 */
	public static SlsService getSlsService(String key) {
		if (slsServiceHashMap.containsKey(key)) {
			return slsServiceHashMap.get(key);
		}
		return null;
	}

	public static void setSlsService(String key, SlsService service) {
		slsServiceHashMap.put(key, service);
	}

	public static String getKey(String ak, String regionId) {
		return ak + "/" + regionId;
	}

	/**
	 * Sources pass when both are null or the strings are equal. Log items are compared by their
	 * JSON serialization rather than field by field.
	 */
	public static boolean compare(QueriedLog logA, QueriedLog logB) {
		if (logA.mSource != null && !logA.mSource.equals(logB.mSource)) {
			return false;
		}
		if (logA.mSource == null && logB.mSource != null) {
			return false;
		}
		if (!logA.mLogItem.ToJsonString().equals(logB.mLogItem.ToJsonString())) {
			return false;
		}
		return true;
	}

	public List<QueriedLog> getLogs(String project, String logStore, String query, TimeDuration duration, int size,
			int offset) throws LogException {

		// Only a negative size falls back to LOG_SIZE (100); zero is passed through as given.
		if (size < 0) {
			size = LOG_SIZE;
		}

		List<QueriedLog> result = new ArrayList<>();
		GetLogsResponse res;
		// A query containing "|" is treated as an analysis query: it is recorded as a stat event
		// and sent without size and offset, so both are ignored. Other queries are paged with
		// size, offset and true for the last flag.
		if (query != null && query.contains("|")) {
			PluginUtils.stat(EventTypeEnum.SLS_Log_Analyse);
			// Timestamps are narrowed to int, so they must fit the int range.
			res = client.GetLogs(project, logStore, (int) duration.getFromTimestamp(), (int) duration.getToTimestamp(),
					"", query);
		} else {
			res = client.GetLogs(project, logStore, (int) duration.getFromTimestamp(), (int) duration.getToTimestamp(),
					"", query, size, offset, true);
		}
		// Copied into a new ArrayList so the caller gets a list of its own.
		for (QueriedLog log : res.GetLogs()) {
			result.add(log);
		}
		return result;
	}

	public long getLogCount(String project, String logStore, String query, TimeDuration duration)
			throws LogException {
		GetHistogramsResponse res = client.GetHistograms(project, logStore, (int) duration.getFromTimestamp(),
				(int) duration.getToTimestamp(), "", query);

		return res.GetTotalCount();
	}

	public List<SlsProject> listProjects() throws LogException {
		ListProjectResponse res = client.ListProject();
		return res.getProjects().stream().map(SlsProject::new).collect(Collectors.toList());
	}

	public List<SlsLogStore> listLogStores(String projectName) throws LogException {
		// Asks for log stores from offset 0 with a size of 999 and a null name filter.
		ListLogStoresResponse res = client.ListLogStores(projectName, 0, 999, null);
		return res.GetLogStores().stream().map(SlsLogStore::new).collect(Collectors.toList());
	}

	public void putLog(String projectName, String logStoreName, LogItem logItem) throws LogException {
		// Writes a single item with empty topic and source strings.
		client.PutLogs(projectName, logStoreName, "", Collections.singletonList(logItem), "");
	}

}

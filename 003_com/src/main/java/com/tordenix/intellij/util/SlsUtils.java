/*
 * Formats log-service query results as text and keeps the chosen log-service settings in plugin
 * storage. getSlsModel and saveSlsModel map an SlsModel to and from JSON under a single storage
 * key. putLog reads that model, finds the account whose profile name equals the selected profile,
 * and sends one log item through a new SlsService to the selected project and logstore. A model
 * must have been saved first: when the model or the matching account is missing, putLog returns
 * without sending.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.model.TimeDuration;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.sls.LogContentModel;
import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.service.sls.SlsService;
import com.aliyun.openservices.log.common.LogContent;
import com.aliyun.openservices.log.common.QueriedLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlsUtils {
    private static final String SLS_MODEL_KEY = "SLS_MODEL_KEY";
    private static final Gson GSON = new GsonBuilder().create();
    private static final String LOG_TITLE = "LOG:";

    public static String getTitle(String project, String logStore){
        return LOG_TITLE + logStore + "@" + project;
    }

    public static String getTitle(String project, String logStore, TimeDuration duration){
        // TimeDuration timestamps are multiplied by 1000 before formatting, so they are read as
        // seconds and passed on as milliseconds: 1700000000 becomes 1700000000000. The result
        // reads "LOG:store@project from … to …".
        return LOG_TITLE + logStore + "@" + project + " from " + DateUtils.getTimeFromTimestamp(duration.getFromTimestamp() * 1000L)
                + " to " + DateUtils.getTimeFromTimestamp(duration.getToTimestamp() * 1000L);
    }

    public static String getContent(QueriedLog log) {
        return getContent(log, false);
    }

    /**
     * wrap must not be null, since it is unboxed in the check below.
     */
    public static String getContent(QueriedLog log, Boolean wrap) {
        StringBuilder result = new StringBuilder();
        StringBuilder hiddenResult = new StringBuilder();

        for (LogContent content : log.mLogItem.mContents) {
                // Contents with an empty value are skipped. Keys starting with "_" are collected
                // apart and appended after the others only when wrap is false. For example, a=1,
                // _t=2, b="" gives "a : 1\n_t : 2\n" unwrapped and "a : 1\n" wrapped.
                if(content.mValue.equals("")){
                    continue;
                }
                if(content.mKey.startsWith("_")) {
                    hiddenResult.append(content.mKey)
                            .append(" : ").append(content.mValue).append("\n");
                    continue;
                }
                result.append(content.mKey)
                        .append(" : ").append(content.mValue).append("\n");
        }
        if(!wrap){
            result.append(hiddenResult);
        }
        return result.toString();
    }

    @Nullable
    public static SlsModel getSlsModel() {
        // Stored JSON that fails to parse gives null, just like a missing value, so callers cannot
        // tell the two apart.
        Optional<String> jsonOpt = StorageUtils.getValue(SLS_MODEL_KEY);
        try {
            return jsonOpt.map(s -> GSON.fromJson(s, SlsModel.class)).orElse(null);
        }catch (Exception ignore){
            return null;
        }
    }

    public static void saveSlsModel(@NotNull SlsModel model) {
        StorageUtils.setValue(SLS_MODEL_KEY, GSON.toJson(model));
    }

    public static void putLog(LogContentModel logContentModel) throws Exception{
        SlsModel slsModel = SlsUtils.getSlsModel();
        if (slsModel == null) {
            return;
        }
        // If several accounts share the selected profile name, findAny may return any one of them.
        Optional<AccountModel> accountOpt = AccountUtils.getAllAccounts().stream().filter(a -> a.getProfileName().equals(slsModel.getSelectedProfileName())).findAny();
        if (!accountOpt.isPresent()) {
            return;
        }
        // A new client is built on each call from the account's key pair and the selected region;
        // exceptions from the put go to the caller.
        SlsService slsService = new SlsService(accountOpt.get().getAk(),accountOpt.get().getSecret(),slsModel.getSelectedRegionId());

        slsService.putLog(slsModel.getSelectedProject(), slsModel.getSelectedLogStore(), logContentModel.getLogItem());
    }

}

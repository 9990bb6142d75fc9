/*
 * Collects usage events in a queue and sends each one from a single background thread, as a
 * delimited text record inside a JSON body posted over HTTP. Callers get the singleton through
 * getInstance, which fills the shared model with device, IDE and plugin details and starts the
 * thread. They then call addREvent, which timestamps the event and queues it. The run loop hands
 * each event to submitRData, which copies the event into the one shared model, serializes it with
 * convert and convertMap, posts it and clears the event fields. After init, only the worker thread
 * touches the model.
 */
package com.tordenix.intellij.core;

import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.util.HttpUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class RDataHelper extends Thread {
    private Logger log = Logger.getLogger(RDataHelper.class.getName());

    /**
     * Created lazily by getInstance; the class is also its own worker thread.
     */
    private static RDataHelper helper;
    private static String VERSION = "1.0";
    private static String APP_ID = "cloud-toolkit";
    /**
     * Millisecond-precision pattern used for both the enqueue time and the send time.
     */
    private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";
    /**
     * Each delimiter has an escaper token that escape substitutes inside extra-info keys and
     * values; no token contains any delimiter character, so a later replacement cannot alter an
     * earlier one.
     */
    private static String FIELD_DELIMITER = "|";
    private static String FIELD_DELIMITER_ESCAPER = "<FDE>";
    private static String MAP_DELIMITER = "&";
    private static String MAP_DELIMITER_ESCAPER = "<MDE>";
    private static String KEY_VALUE_CONNECTOR = "=";
    private static String KEY_VALUE_CONNECTOR_ESCAPER = "<KVE>";

    /**
     * Unbounded queue, filled by addREvent on any thread and drained by run.
     */
    private LinkedBlockingQueue<REvent> queue = null;
    /**
     * Reused for every event: it keeps the fixed device and IDE fields set in init, plus the
     * per-event fields that submitRData sets and resetModel clears.
     */
    private RDataModel model = null;

    private Gson gson;

    private RDataHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create and start only one worker thread.
     */
    public synchronized static RDataHelper getInstance() {
        if (helper == null) {
            helper = new RDataHelper();
            helper.init();
        }
        return helper;
    }

    private void init() {
        queue = new LinkedBlockingQueue<REvent>();
        gson = new GsonBuilder().create();
        model = new RDataModel(this.getDeviceId());
        model.setIdeType(RDataModel.IdeType.INTELLIJ);
        model.setIdeVersion(ApplicationInfo.getInstance().getFullVersion());
        model.setPluginVersion(PluginUtils.getPluginVersion());
        model.setDataVersion(VERSION);
        model.setAppId(APP_ID);
        // Started last because run and submitRData use the queue, Gson and model built above.
        this.start();
    }

    /**
     * Called from the finally block of submitRData so that a following event does not carry over
     * values it never sets.
     */
    private void resetModel() {
        model.setDomain(null);
        model.setEventTime(null);
        model.setDomain(null);
        model.setEventType(null);
        model.setOrgId(null);
        model.setProjectId(null);
        model.setMergeRequestId(null);
        model.setExtraInfo(null);
        model.setOrgId(null);
        model.setProjectId(null);
        model.setMergeRequestId(null);
        model.setExternuid(null);
    }

    /**
     * The implementation of sending log.
     */
    @Override
    public void run() {
        while (true) {
            try {
                // Waits at most 60 seconds; on timeout poll returns null and the loop polls again,
                // so this loop never exits.
                REvent event = queue.poll(60L, TimeUnit.SECONDS);
                if (event != null) {
                    this.submitRData(event);
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged, and polling continues.
                log.warning(e.getMessage());
            }
        }
    }

    /**
     * True only when the account store has a model whose account list is non-null and non-empty.
     */
    private boolean hasAKSK() {
        AccountStore store = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = store.getModel();
        if (accountWrapper == null) {
            return false;
        }
        if (accountWrapper.getAllAccount() != null) {
            return accountWrapper.getAllAccount().size() > 0;
        }
        return false;
    }

    private void submitRData(REvent evt) {
        try {
            Date date = new Date();
            // SimpleDateFormat is not thread-safe, so a new one is built for each call.
            String time = new SimpleDateFormat(DATE_FORMAT).format(date);
            model.setLogTime(time);
            // Event time was stamped when the event was queued and log time is stamped now, so the
            // two differ by the time spent waiting in the queue.
            model.setEventTime(evt.getEventTime());
            model.setHasAKSK(hasAKSK());
            model.setDomain(evt.getDomain());
            model.setEventType(evt.getEventType());
            model.setOrgId(evt.getOrgId());
            model.setTraceId(evt.getTraceId());
            model.setTraceType(evt.getTraceType());
            model.setProjectId(evt.getProjectId());
            model.setMergeRequestId(evt.getMergeRequestId());
            model.setExtraInfo(evt.getExtraInfo());

            // For the CODEUP_CR domain, the organization id falls back to the stored organization
            // when the event has none.
            if (EventDomainEnum.CODEUP_CR.name().equals(evt.getDomain())) {
                addOrganizationId(evt);
                addProjectId(evt);
                addMergeRequestId(evt);
                addExternUid(evt);
            }

            // Any exception up to the post, including one from convert, is logged and the event is
            // dropped, while resetModel still runs.
            String logData = this.convert(model);
            Map<String, List<String>> data = new HashMap<>(1);
            List<String> contentList = new ArrayList<>();
            contentList.add(logData);
            // The body is a JSON object with a contents array holding this single record.
            data.put("contents", contentList);
            String body = gson.toJson(data);

            HttpUtils.post("https://ide-log-agent.aliyun.com/event/log/toolkit", body);
        } catch (Exception e) {
            log.warning(e.getMessage());
        } finally {
            resetModel();
        }
    }

    private void addExternUid(REvent evt) {
        model.setExternuid(evt.getExternuid());
    }

    private void addMergeRequestId(REvent evt) {
        model.setMergeRequestId(evt.getMergeRequestId());
    }

    private void addProjectId(REvent evt) {
        model.setProjectId(evt.getProjectId());
    }

    /**
     * A blank event org id is replaced by the organization id from OrganizationStore; otherwise
     * the event's own id is kept.
     */
    private void addOrganizationId(REvent evt) {
        if (Utils.isBlank(evt.getOrgId())) {
            OrganizationStore organizationStore = ServiceManager.getService(OrganizationStore.class);
            OrganizationModel organizationModel = organizationStore.getModel();

            String organizationId = organizationModel.getOrganizationId();
            model.setOrgId(organizationId);
        } else {
            model.setOrgId(evt.getOrgId());
        }
    }

    /**
     * Builds one pipe-delimited record whose fields are positional, so reordering the appends
     * changes the layout. Blank org, project, merge-request and extern uid values become empty
     * strings, other null fields print as null, and only the extra info passes through escape. If
     * no event type is set, getEventType().name() throws.
     */
    private String convert(RDataModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append(model.getLogTime())
                .append(FIELD_DELIMITER).append(model.getEventTime())
                .append(FIELD_DELIMITER).append(model.getAppId())
                .append(FIELD_DELIMITER).append(model.getDomain())
                .append(FIELD_DELIMITER).append(model.getEventType().name())
                .append(FIELD_DELIMITER).append(model.getDeviceId())
                .append(FIELD_DELIMITER).append(model.getIdeVersion())
                .append(FIELD_DELIMITER).append(model.getIdeType())
                .append(FIELD_DELIMITER).append(model.isHasAKSK())
                .append(FIELD_DELIMITER).append(model.getDataVersion())
                .append(FIELD_DELIMITER).append(model.getPluginVersion())
                .append(FIELD_DELIMITER).append(model.getTraceId())
                .append(FIELD_DELIMITER).append(model.getTraceType())
                .append(FIELD_DELIMITER).append(StringUtils.isBlank(model.getOrgId()) ? "" : model.getOrgId())
                .append(FIELD_DELIMITER).append(StringUtils.isBlank(model.getProjectId()) ? "" : model.getProjectId())
                .append(FIELD_DELIMITER).append(StringUtils.isBlank(model.getMergeRequestId()) ? "" : model.getMergeRequestId())
                .append(FIELD_DELIMITER).append(StringUtils.isBlank(model.getExternuid()) ? "" : model.getExternuid())
                .append(FIELD_DELIMITER).append(this.convertMap(model.getExtraInfo()));
        return sb.toString();
    }

    /**
     * Swaps the pipe, ampersand and equals characters for their escaper tokens and every newline
     * form for <NL>; null becomes empty. For example, a|b=c becomes a<FDE>b<KVE>c.
     */
    private String escape(String input) {
        if (input == null) {
            return "";
        }
        if (input.contains(FIELD_DELIMITER)) {
            input = input.replace(FIELD_DELIMITER, FIELD_DELIMITER_ESCAPER);
        }
        if (input.contains(MAP_DELIMITER)) {
            input = input.replace(MAP_DELIMITER, MAP_DELIMITER_ESCAPER);
        }
        if (input.contains(KEY_VALUE_CONNECTOR)) {
            input = input.replace(KEY_VALUE_CONNECTOR, KEY_VALUE_CONNECTOR_ESCAPER);
        }

        input = input.replaceAll("\r\n|\r|\n", "<NL>");
        return input;
    }

    /**
     * Joins escaped entries as key=value, each followed by &, then trims the trailing separator:
     * {a=1, b=2} yields a=1&b=2& and then a=1&b=2, in the map's iteration order. A null or empty
     * map gives an empty string.
     */
    private String convertMap(Map<String, String> input) {
        if (input == null || input.size() == 0) {
            return "";
        }
        StringBuilder msb = new StringBuilder();
        for (Map.Entry<String, String> entry : input.entrySet()) {
            msb.append(this.escape(entry.getKey())).append(KEY_VALUE_CONNECTOR).append(this.escape(entry.getValue())).append(MAP_DELIMITER);
        }
        String result = msb.toString();
        if (result.endsWith(MAP_DELIMITER)) {
            result = result.substring(0, result.length() -MAP_DELIMITER.length());
        }
        return result;
    }

    /**
     * Runs on the caller's thread. It overwrites any event time already set and does not block,
     * because the queue is unbounded.
     */
    public void addREvent(REvent event) {
        Date date = new Date();
        String time = new SimpleDateFormat(DATE_FORMAT).format(date);
        event.setEventTime(time);
        this.queue.add(event);
    }

    /**
     * Returns the stored device id. On first use it generates a random UUID and stores it, so
     * later sessions report the same id.
     */
    public String getDeviceId() {
        Optional<String> optional = StorageUtils.getValue("com.tordenix.intellij.deviceId_new");
        String deviceId;
        if (optional.isPresent()) {
            deviceId = optional.get();
        } else {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
            StorageUtils.setValue("com.tordenix.intellij.deviceId_new", deviceId);
        }
        return deviceId;
    }
}

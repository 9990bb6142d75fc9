/*
 * Times consecutive labelled phases. start(label) closes the running phase and begins a new one,
 * stop records the elapsed milliseconds under the current label, and print logs every recorded
 * phase in the order it was first recorded.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

public class StopWatch {
    private static Logger logger = Logger.getInstance(StopWatch.class);
    org.apache.commons.lang3.time.StopWatch stopWatch = new org.apache.commons.lang3.time.StopWatch();
    @Getter
    Map<String, Long> timeMap = new LinkedHashMap<>();
    String label;

    /**
     * start calls stop first, so phases can be chained without explicit stops. Reusing a label
     * overwrites its time but keeps its first position.
     */
    public void start(String label) {
        stop();
        this.label = label;
        stopWatch.reset();
        stopWatch.start();
    }

    /**
     * Returns 0 and records nothing when no labelled phase is running. Clearing the label makes a
     * repeated stop do nothing.
     */
    public long stop() {
        if (!stopWatch.isStarted() || label == null) {
            return 0;
        }
        stopWatch.stop();
        long time = stopWatch.getTime();
        timeMap.put(label, time);
        label = null;
        return time;
    }

    public void print() {
        stop();
        StringBuilder sb = new StringBuilder();
        sb.append("===========================\n");
        for (Map.Entry<String, Long> entry : timeMap.entrySet()) {
            sb.append(entry.getKey()).append("\t").append(entry.getValue()).append('\n');
        }
        sb.append("---------------------------");
        logger.info(sb.toString());
    }

}

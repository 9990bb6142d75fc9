/*
 * Estimates requests per second. Each calculateQPS call records the current time in a deque shared
 * by every instance, drops entries older than one second, and returns how many remain, counting
 * the current call.
 */
package com.tordenix.intellij.qoder.util;

import java.time.Instant;
import java.util.concurrent.ConcurrentLinkedDeque;

public class SlideWindowStatQps {
    private static final int WINDOW_SIZE = 1;
    private static final ConcurrentLinkedDeque<Instant> requestTimestamps = new ConcurrentLinkedDeque<>();

    // 计算 QPS
    public double calculateQPS() {
        Instant now = Instant.now();
        requestTimestamps.add(now);
        // 移除超过时间窗口长度的请求记录
        while (!requestTimestamps.isEmpty() && now.minusSeconds(WINDOW_SIZE).isAfter(requestTimestamps.peekFirst())) {
            requestTimestamps.removeFirst();
        }
        // QPS = 总请求数 / 时间窗口长度（单位为秒）
        return requestTimestamps.size() / (double) WINDOW_SIZE;
    }

}

/*
 * Declares a message bus topic with no arguments. Publishing reloadProfiler calls that method on
 * every subscribed listener.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface QoderProfilerReloadNotifier {
    Topic<QoderProfilerReloadNotifier> PROFILER_RELOAD_NOTIFIER_TOPIC =
            Topic.create("Profiler Reload Notifier", QoderProfilerReloadNotifier.class);

    void reloadProfiler();
}

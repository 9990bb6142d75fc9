/*
 * Declares a message bus topic that reports a security filter timeout. Its only argument is the
 * error message string for subscribers to show or handle.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface SecurityFilterTimeoutNotifier {
    Topic<SecurityFilterTimeoutNotifier> SECURITY_FILTER_TIMEOUT_NOTIFICATION =
            Topic.create("SecurityFilterNotifier", SecurityFilterTimeoutNotifier.class);

    /**
     *
     * @param errorMessage error content
     */
    void securityFilterTimeout(String errorMessage);
}

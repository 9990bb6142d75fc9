/*
 * Message-bus topic passing an InlineDiffSingleChangeComponent to each subscriber's operate; which
 * operation is performed is left to the listener.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.ui.ineditordiff.InlineDiffSingleChangeComponent;
import com.intellij.util.messages.Topic;

public interface DiffOperationNotifier {
    Topic<DiffOperationNotifier> DIFF_OPERATION_NOTIFICATION = Topic.create("Diff Operation Notification", DiffOperationNotifier.class);

    void operate(InlineDiffSingleChangeComponent component);
}

/*
 * Message-bus topic that hands subscribers an InlineDiffSingleChangeComponent, one component per
 * operate call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.ineditordiff.InlineDiffSingleChangeComponent;
import com.intellij.util.messages.Topic;

public interface DiffOperationNotifier {
    Topic<DiffOperationNotifier> DIFF_OPERATION_NOTIFICATION = Topic.create("Diff Operation Notification", DiffOperationNotifier.class);

    void operate(InlineDiffSingleChangeComponent inlineDiffSingleChangeComponent);
}

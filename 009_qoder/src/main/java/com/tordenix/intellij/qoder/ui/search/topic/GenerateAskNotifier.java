/*
 * Message-bus topic that delivers a GenerateInput and a query string to subscribers through ask.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.intellij.util.messages.Topic;

public interface GenerateAskNotifier {
    Topic<GenerateAskNotifier> GENERATE_ASK_NOTIFIER = Topic.create("Generate Ask Notifier", GenerateAskNotifier.class);

    void ask(GenerateInput generateInput, String query);
}

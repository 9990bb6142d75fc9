/*
 * Declares a message bus topic with no arguments. Publishing updateUiLanguage calls that method on
 * every subscribed listener.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface LanguageChangedNotifier {
    Topic<LanguageChangedNotifier> LANGUAGE_CHANGED_NOTIFIER =
            Topic.create("Language Changed Notifier", LanguageChangedNotifier.class);
    void updateUiLanguage();
}

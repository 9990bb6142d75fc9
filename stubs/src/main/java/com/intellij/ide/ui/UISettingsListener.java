// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

/** Told on the application bus when the appearance settings change. */
@FunctionalInterface
public interface UISettingsListener {
    Topic<UISettingsListener> TOPIC = Topic.create("UISettingsListener", UISettingsListener.class);

    void uiSettingsChanged(UISettings uiSettings);
}

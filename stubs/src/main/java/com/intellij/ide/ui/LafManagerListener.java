// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

/** Told on the application bus when the look and feel changes. */
@FunctionalInterface
public interface LafManagerListener {
    Topic<LafManagerListener> TOPIC = Topic.create("LafManagerListener", LafManagerListener.class);

    void lookAndFeelChanged(LafManager source);
}

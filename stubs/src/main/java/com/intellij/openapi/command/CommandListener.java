// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.util.messages.Topic;

public interface CommandListener extends java.util.EventListener {
    Topic<CommandListener> TOPIC = new Topic<>("command events", CommandListener.class);

    default void commandStarted(CommandEvent event) {
    }

    default void commandFinished(CommandEvent event) {
    }

    default void undoTransparentActionStarted() {
    }

    default void undoTransparentActionFinished() {
    }
}

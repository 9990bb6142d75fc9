/*
 * Defines a message-bus topic and its single callback, through which a publisher hands a command
 * string to each subscriber of the topic.
 */
package com.tordenix.intellij.qoder.ui.search.topic.tool;

import com.intellij.util.messages.Topic;

public interface ToolRunInTerminalOpenTerminalNotifier {
    Topic<ToolRunInTerminalOpenTerminalNotifier> TOOL_RUN_IN_TERMINAL_OPEN_TERMINAL_NOTIFICATION =
            Topic.create("Tool Run In Terminal Open Terminal Notifier", ToolRunInTerminalOpenTerminalNotifier.class);

    void openTerminalWindowNotify(String command);
}

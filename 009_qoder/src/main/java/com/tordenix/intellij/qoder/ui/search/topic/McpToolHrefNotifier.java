/*
 * Declares a message bus topic that broadcasts openMcpTool to its subscribers with no arguments.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface McpToolHrefNotifier {
    /**
     * The display name matches the one used by QoderTabChangeNotifier. The bus routes messages by
     * this Topic object, not by its name, so the two topics stay separate.
     */
    Topic<McpToolHrefNotifier> MCP_TOOL_HREF_NOTIFICATION =
            Topic.create("Change Main Tab Notifier", McpToolHrefNotifier.class);

    void openMcpTool();
}

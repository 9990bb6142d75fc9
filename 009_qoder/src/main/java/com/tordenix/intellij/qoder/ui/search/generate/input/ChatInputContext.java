/*
 * Mutable state shared by one chat input: the project, main input panel, chat panel, session type,
 * editing and sending flags, and per-key recent-query maps. It starts with editing off, sending on
 * and historyEmpty true. The tags panel reads historyEmpty and treats a null main panel as a
 * reduced mode with no add button or drag-and-drop.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.common.ChatRecentQuery;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChatInputContext {
    Project project;
    boolean editing;
    Map<String, Integer> recentQueryIndexMap = new HashMap<>();
    Map<String, ChatRecentQuery> recentQueryStartMap = new HashMap<>();
    boolean sendEnabled;
    AtomicBoolean historyEmpty = new AtomicBoolean(true);
    AskInputPanel inputMainPanel;
    BaseChatPanel baseChatPanel;
    String sessionType;

    public ChatInputContext(Project project, AskInputPanel inputMainPanel, BaseChatPanel baseChatPanel, String sessionType) {
        this.project = project;
        this.editing = false;
        this.sendEnabled = true;
        this.inputMainPanel = inputMainPanel;
        this.baseChatPanel = baseChatPanel;
        this.sessionType = sessionType;
    }
}

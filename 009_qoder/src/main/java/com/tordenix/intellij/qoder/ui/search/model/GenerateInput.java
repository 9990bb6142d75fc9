/*
 * Carries one generation request from the search tool window: the question, chat task, context,
 * history, and an optional ChatAskInput whose tags and element text are read through accessors
 * that tolerate its absence. Lombok @Data supplies the remaining getters, setters, equals,
 * hashCode and toString.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.ChatHistory;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class GenerateInput {
    private String question;

    private Object questionObject;

    private String chatTask;

    private ChatContext chatContext;

    private ChatHistory chatHistory;

    private ChatAskInput chatAskInput;

    private String taskDefinitionType;

    private ChatTaskExtra extra;

    private String sessionTab;

    private String targetAgent;

    private boolean newSession;

    /**
     * Minimal form: context, history, ask input and session tab all stay null.
     */
    public GenerateInput(String question, String chatTask) {
        this.question = question;
        this.chatTask = chatTask;
    }

    /**
     * The history starts as a non-null ChatHistory built from two fresh empty lists.
     */
    public GenerateInput(String question, String chatTask, ChatContext chatContext) {
        this.question = question;
        this.chatTask = chatTask;
        this.chatContext = chatContext;
        this.chatHistory = new ChatHistory(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Same as the three-argument form, plus the ask input and the panel's default session tab.
     */
    public GenerateInput(String question, String chatTask, ChatContext chatContext, ChatAskInput chatAskInput) {
        this.question = question;
        this.chatTask = chatTask;
        this.chatContext = chatContext;
        this.chatHistory = new ChatHistory(new ArrayList<>(), new ArrayList<>());
        this.chatAskInput = chatAskInput;
        this.sessionTab = QoderToolWindowPanel.getDefaultSessionTab();
    }

    public ChatAskInput getChatAskInput() {
        return chatAskInput;
    }

    /**
     * With no ask input, a new empty list is returned instead of null.
     */
    public List<ChatAskTag> getTags() {
        if (chatAskInput == null) {
            return new ArrayList<>();
        }
        return chatAskInput.getTags();
    }

    /**
     * Gives an empty string when the ask input is missing or has no input elements, even if its
     * text is set.
     */
    public String getTextByElements() {
        if (chatAskInput == null || CollectionUtils.isEmpty(chatAskInput.getChatInputElements())) {
            return "";
        }

        return chatAskInput.getText();
    }
}

package com.tordenix.intellij.qoder.chat.model.result;

import com.tordenix.intellij.qoder.chat.model.task.DisplayTask;

import java.util.List;

import lombok.Data;

/**
 * The follow-up tasks the language server offers after an answer.
 */
@Data
public class ChatReplyListResult {
    private String requestId;

    private List<DisplayTask> displayTasks;
}

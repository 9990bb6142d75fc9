/*
 * Keeps a chat session's question-and-answer pairs, with archived pairs held apart from the
 * current ones.
 */
package com.tordenix.intellij.qoder.chat.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChatHistory {

    private List<AskAnswer> archivedAskAnswerList;

    private List<AskAnswer> askAnswerList;
}

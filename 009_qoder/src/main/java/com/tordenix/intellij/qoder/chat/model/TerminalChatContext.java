package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Terminal output sent with a question.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TerminalChatContext {

    private String terminalContent;
}

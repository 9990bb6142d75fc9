/*
 * Adds terminal text to the common chat context fields; equality and hashing include the parent's
 * fields, and the super builder sets both.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Terminal output sent with a question.
 */
@Data
@SuperBuilder
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class TerminalChatContext extends ChatContext {

    private String terminalContent;
}

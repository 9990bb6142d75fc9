/*
 * Holds one piece of answer text; with no no-args constructor, instances come from the builder or
 * the all-args constructor.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class ChatAnswerSnippet {
    private String text;
    private Long timestamp;
    private Boolean overwrite;
    private Boolean isDisplayed;

}

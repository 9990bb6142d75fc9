/*
 * Holds one request's question and answer as a mutable Lombok bean, which can be made through a
 * builder or either constructor.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AskAnswer {
    private String requestId;
    private String chatTask;
    private String question;
    private Object questionObject;
    private String answer;
    /**
     * Boxed, so it is null whenever it is left unset.
     */
    private Integer like;


}

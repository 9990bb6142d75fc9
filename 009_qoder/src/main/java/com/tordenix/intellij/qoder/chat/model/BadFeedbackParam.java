/*
 * Mutable Lombok bean that groups request, session and task identifiers with free-text fields.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BadFeedbackParam {
    private String requestId;
    private String sessionId;
    private String chatTask;
    private String checkBoxItems;
    private String adviceText;
    /**
     * Starts as false only when the no-args constructor is used.
     */
    private Boolean shareContext = false;
}

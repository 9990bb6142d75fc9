/*
 * The server's reply to a chat question: whether it succeeded, a status code and an error message.
 */
package com.tordenix.intellij.qoder.chat.model.result;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatAskResult {
    private Boolean isSuccess;
    private Integer status;
    private String errorMessage;
}

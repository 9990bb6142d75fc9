package com.tordenix.intellij.cosy.chat.model.result;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The language server's answer to a prompt-enhance request: the rewritten prompt, or a status code
 * and error message.
 */
@Data
@NoArgsConstructor
public class PromptEnhanceResult {
    private Boolean isSuccess;
    private String enhancedPrompt;
    private String statusCode;
    private String errorMessage;
}

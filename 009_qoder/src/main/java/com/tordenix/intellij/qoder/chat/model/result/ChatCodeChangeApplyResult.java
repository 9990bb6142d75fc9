/*
 * Returns the code produced for an apply request, with the apply, request and session ids and the
 * file and project paths it concerns.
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
public class ChatCodeChangeApplyResult {
    private String applyId;
    private String requestId;
    private String sessionId;
    private String filePath;
    private String applyCode;
    private String projectPath;
}

package com.tordenix.intellij.qoder.core.lsp.model.tool;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetSessionToolCallRequest {
    private String sessionId;
}

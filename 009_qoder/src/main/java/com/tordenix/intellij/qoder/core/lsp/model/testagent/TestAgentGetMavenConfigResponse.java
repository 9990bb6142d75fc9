package com.tordenix.intellij.qoder.core.lsp.model.testagent;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TestAgentGetMavenConfigResponse {
    private String requestId;
    private String sessionId;
    private MavenConfigResult result;
}

package com.tordenix.intellij.qoder.core.lsp.model.testagent;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TestAgentGetMavenProfileResponse {
    private String requestId;
    private String sessionId;
    private Set<String> activeProfiles;
}

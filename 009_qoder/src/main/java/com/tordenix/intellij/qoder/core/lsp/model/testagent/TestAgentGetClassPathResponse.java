/*
 * Carries one class path string and a string-to-string map of class paths, tagged with session and
 * request ids.
 */
package com.tordenix.intellij.qoder.core.lsp.model.testagent;

import java.util.Map;

import lombok.Data;

@Data
public class TestAgentGetClassPathResponse {

  private String sessionId;

  private String requestId;

  private String classPath;

  private Map<String, String> moduleClassPath;

}

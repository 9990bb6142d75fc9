/*
 * Carries three Maven location strings, each starting as empty rather than null until set.
 */
package com.tordenix.intellij.qoder.core.lsp.model.testagent;

import lombok.Data;

@Data
public class MavenConfigResult {
  private String mavenHome = "";
  private String settingsFileLocation = "";
  private String localRepositoryLocation  = "";
}

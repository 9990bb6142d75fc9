/*
 * Carries one Java home path; Lombok generates its accessors and equality.
 */
package com.tordenix.intellij.qoder.core.lsp.model.testagent;

import lombok.Data;

@Data
public class JavaHomeResult {
  private String javaHome;
}

/*
 * Holds the arguments of an edit-prediction request: cursor position, document, lint errors, two
 * diff histories, file content and trigger. Lombok generates the accessors, constructors and
 * builder.
 */
package com.tordenix.intellij.cosy.core.lsp.model.params;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CompletionEditPredictParams implements Serializable {
  private static final long serialVersionUID = 2145851180740492976L;

  private String sessionId;


  private String requestId;


  private Position position;


  private TextDocumentIdentifier textDocument;


  private List<LintError> diagnostics;


  private List<DiffHistory> diffHistory;

  @SerializedName("full_diff_history")
  private List<DiffHistory> fullDiffHistory;


  private String fileContent;


  private String trigger;
}

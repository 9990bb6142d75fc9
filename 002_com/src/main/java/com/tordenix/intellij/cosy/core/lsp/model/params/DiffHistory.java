/*
 * Pairs a file name with one diff text; each element of a prediction request's diff-history lists
 * is one of these.
 */
package com.tordenix.intellij.cosy.core.lsp.model.params;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class DiffHistory implements Serializable {
  private static final long serialVersionUID = 7224964286551358530L;

  private String filename;

  /**
   * Gson uses the key diff_content for this field.
   */
  @SerializedName("diff_content")
  private String diffContent;
}

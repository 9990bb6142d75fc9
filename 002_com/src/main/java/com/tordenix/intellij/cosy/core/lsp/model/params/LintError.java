/*
 * Holds one lint result for JSON exchange through Gson, with Lombok generating accessors,
 * equality, constructors and a builder.
 */
package com.tordenix.intellij.cosy.core.lsp.model.params;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class LintError implements Serializable {

    private static final long serialVersionUID = 1274541362813807468L;

    @SerializedName("line_index")
    private Integer lineIndex;

    @SerializedName("line_content")
    private String lineContent;

    @SerializedName("linter_content")
    private String linterContent;

}

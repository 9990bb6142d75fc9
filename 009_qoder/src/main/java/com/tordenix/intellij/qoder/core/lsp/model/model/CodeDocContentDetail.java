/*
 * Body of a documentation item with its like and comment counts, an acceptance flag, and authors
 * held in one string.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodeDocContentDetail {
    private String content;
    private Long likeCount;
    private Long commentCount;
    private Boolean isAccepted;
    private String authors;
}

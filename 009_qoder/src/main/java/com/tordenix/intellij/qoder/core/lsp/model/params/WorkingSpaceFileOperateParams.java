package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Accepts or rejects an agent's change to a working-space file; an accept may carry the content the
 * user edited.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WorkingSpaceFileOperateParams {
    private String id;

    private String opType;

    private String content;
}

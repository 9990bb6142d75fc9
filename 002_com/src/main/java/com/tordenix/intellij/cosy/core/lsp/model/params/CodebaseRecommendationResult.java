package com.tordenix.intellij.cosy.core.lsp.model.params;

import com.tordenix.intellij.cosy.core.lsp.model.model.CodebaseRecommendationMeta;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The files the language server recommends as chat context.
 */
@Data
@NoArgsConstructor
public class CodebaseRecommendationResult {
    private List<CodebaseRecommendationMeta> metas;
}

package com.tordenix.intellij.cosy.ui.search.model.tool;

import com.tordenix.intellij.qoder.ui.search.model.tool.RuleItemMetadata;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One rule fetched by the fetch-rule tool, with its metadata (trigger and globs).
 */
@Data
@NoArgsConstructor
public class RuleItem {
    private String ruleName;
    private RuleItemMetadata metadata;
}

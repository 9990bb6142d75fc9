package com.tordenix.intellij.cosy.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * NES feature specific configuration settings
 * Contains configuration options related to Next Edit Suggestions functionality
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QoderNextConfig {

    /**
     * NES feature enable status
     * Default is true
     */
    @Builder.Default
    private Boolean enabled = true;

    /**
     * Whether NES is shown while IDE completion is active
     * false = don't show NES when IDE completion is active
     * true = show NES alongside IDE completion
     * Default is false
     */
    @Builder.Default
    private Boolean showInlineWhenIdeCompletion = false;

    /**
     * The language type that disables NES-specific functions
     */
    private List<String> disableLanguages;
}

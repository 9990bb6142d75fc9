/*
 * Mutable holder pairing a chosen SuggestPrompt with its QueryRange and a triggerComponent string;
 * Lombok generates its getters and setters.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SelectedSuggestResult {
    private SuggestPrompt suggestPrompt;
    private QueryRange queryRange;
    private String triggerComponent;
}

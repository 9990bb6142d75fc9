/*
 * Plain getter and setter holder for one suggestion: pack, keyword, type and tokenWord.
 */
package com.tordenix.intellij.qoder.search.result;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SuggestionCodeResult {
    private String pack;
    private String keyword;
    private String type;
    private String tokenWord;
}

package com.tordenix.intellij.qoder.search.parser;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A piece of an answer's HTML: its content and whether it is "code" or text ("content").
 */
@Data
@AllArgsConstructor
public class HtmlBlock {
    private String content;
    private String type;
}

/*
 * Holds one parsed HTML fragment: its display text, its raw markup, a type label ("content" or
 * "code" in HtmlUtil) and its character offset in the source. Ordering is by that offset alone.
 */
package com.tordenix.intellij.qoder.search.util;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class Tag implements Comparable<Tag> {
    private int position;
    private String content;
    private String type;

    private String metaContent;

    public Tag(String content, String metaContent, String type ,int pos) {
        this.content  =content;
        this.type = type;
        this.position = pos;
        this.metaContent = metaContent;
    }

    @Override
    public int compareTo(Tag tag) {
        // Gives ascending order by offset, so equal offsets compare as 0 and keep their relative
        // order under a stable sort.
        return this.position - tag.getPosition();
    }
}

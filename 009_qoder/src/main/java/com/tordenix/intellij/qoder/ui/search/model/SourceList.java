/*
 * Holds two lists of Source items, one of snippet sources and one of doc sources, with accessors,
 * equals, hashCode and toString generated by Lombok.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import java.util.List;

import lombok.Data;

@Data
public class SourceList {
    private List<Source> snippetSources;
    private List<Source> docSources;
}

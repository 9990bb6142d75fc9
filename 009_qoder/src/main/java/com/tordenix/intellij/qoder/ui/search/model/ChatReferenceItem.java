package com.tordenix.intellij.qoder.ui.search.model;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A source an answer refers to: a file with its lines, or a section of a document.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatReferenceItem {

    private String filePath;

    private Integer startLine;

    private Integer endLine;

    private String fileName;

    private String type;

    private Icon icon;

    private Integer sectionNumber;

    private String pageContent;

    public ChatReferenceItem(String filePath, Integer startLine, Integer endLine) {
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
    }
}

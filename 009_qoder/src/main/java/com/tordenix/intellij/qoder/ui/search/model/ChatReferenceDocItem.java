package com.tordenix.intellij.qoder.ui.search.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A section of a knowledge base document an answer refers to.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ChatReferenceDocItem extends ChatReferenceItem {

    private String fileId;

    private String knowledgeBaseName;
}

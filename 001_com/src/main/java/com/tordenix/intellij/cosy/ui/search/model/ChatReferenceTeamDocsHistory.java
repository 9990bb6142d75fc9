package com.tordenix.intellij.cosy.ui.search.model;

import com.tordenix.intellij.qoder.ui.search.model.ChatReferenceDocItem;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The team-docs part ("team_docs") of a recovered chat record: the documents referenced, or a
 * message when there were none.
 */
@Data
@NoArgsConstructor
public class ChatReferenceTeamDocsHistory {
    private List<ChatReferenceDocItem> documents;
    private String message;
}

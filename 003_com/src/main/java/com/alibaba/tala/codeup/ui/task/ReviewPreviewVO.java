/*
 * Holds what a review preview shows: author, reviewers each paired with a string, watchers, source
 * and target branches, a related branch and a URL. Lombok generates accessors, equality, both
 * constructors and a builder.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.entity.User;
import com.intellij.openapi.util.Pair;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ReviewPreviewVO {
    private User author;
    private List<Pair<User, String>> reviewers;
    private List<User> watchers;
    private String sourceBranch;
    private String targetBranch;
    private String revisionsRelatedBranch;
    private String url;
}

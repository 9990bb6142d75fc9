package com.alibaba.tala.codeup.model.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates builder, accessors and both constructors; every field defaults to null,
 * reviewers included, so callers must not assume an empty list.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AddAoneReviewRequest {

    // Source branch name.
    private String sourceBranch;
    // Target branch, the branch to be merged into
    private String targetBranch;
    // Project path
    private String repoPath;
    // Reviewers
    private List<String> reviewers;
    // Title
    private String title;
    // Description
    private String description;
}

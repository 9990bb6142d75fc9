/*
 * Holds one merge request's review data as a Lombok bean with identity, people involved, state,
 * branches, timestamps and approval results, built through the builder or the no-argument
 * constructor plus setters. It has no logic, and every field is a boxed value or a reference, so
 * any field left unset is null.
 */
package com.alibaba.tala.codeup.model.entity;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Code review
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AoneReview {

    private Long id;

    private AoneApproveCheckResult approveCheckResult;

    /**
     * mr create user
     */
    private AoneUser author;

    /**
     * who can audit
     */
    private List<AoneReviewer> assignees;

    /**
     * who can watch
     */
    private List<AoneUser> subscribers;

    /**
     * state
     */
    private String state;

    /**
     * Boxed Boolean, so it has three states: true, false, or null when not filled in.
     */
    private Boolean isSupportMerge;

    private String mergeStatus;

    /**
     * mr title
     */
    private String title;

    /**
     * mr description
     */
    private String description;

    private String sshUrlToRepo;

    private String detailUrl;

    /**
     * sourceBranch
     */
    private String sourceBranch;

    /**
     * targetBranch
     */
    private String targetBranch;

    private Date createdAt;

    private Date updatedAt;

    private ApproveStatus approveStatus;

    /**
     * aone ProjectId
     */
    private Long projectId;


}

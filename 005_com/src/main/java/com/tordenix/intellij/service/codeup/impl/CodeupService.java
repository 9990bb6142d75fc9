package com.tordenix.intellij.service.codeup.impl;

import com.alibaba.tala.codeup.model.CodeupProject;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.ApproveStatus;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.model.request.MergeMergeRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.intellij.openapi.project.Project;

import java.util.List;

/**
 * Aone codeup service
 * @Description Aone codeup service
 */

public interface CodeupService {

    /** mergeRequest **/

    /**
     * create merge request
     *
     * @param createMergeRequestDTO
     * @param project
     * @param organizationId
     * @return
     * @throws Exception
     */
    public AoneReview createMergeRequest(Project project, String organizationId, CreateMergeRequestDTO createMergeRequestDTO) throws Exception;

    /**
     * get MergeRequest by Id
     *
     * @param mergeRequestId
     * @param repositoryId
     * @param project
     * @return
     */
    public AoneReview getMergeRequestById(Project project, Long repositoryId, Long mergeRequestId) throws Exception;

    /**
     * Update merge request
     *
     * @param repositoryId
     * @param updateMergeRequestDTO
     * @param project
     * @param organizationId
     * @return
     */
    public AoneReview updateMergeRequest(Project project, Long repositoryId, Long mergeRequestId, String organizationId, EventTypeEnum eventType, UpdateAoneReviewRequest updateMergeRequestDTO) throws Exception;

    /**
     * Accept merge request
     *
     * @param mergeRequestId
     * @param repositoryId
     * @param project
     * @param organizationId
     * @return
     */
    public AoneReview acceptMergeRequest(Project project, Long repositoryId, Long mergeRequestId, String organizationId) throws Exception;

    /**
     * Merge merge request
     *
     * @param mergeRequestId
     * @param repositoryId
     * @param mergeMergeRequest
     * @param project
     * @param organizationId
     * @return
     */
    public AoneReview mergeMergeRequest(Project project, Long repositoryId, Long mergeRequestId, String organizationId, MergeMergeRequest mergeMergeRequest) throws Exception;

    /**
     * Search merge request by query, state, search key words
     *
     * @param queryRole
     * @param state
     * @param search
     * @param orderBy
     * @param page
     * @param pageSize
     * @param project
     * @param organizationId
     * @return
     * @throws Exception
     */
    public AonePage<AoneReview> advancedSearchMergeRequest(Project project, String organizationId, AoneReviewViewEnum queryRole, String state, String search, String orderBy, int page, int pageSize) throws Exception;

    /** comments, inline comments, replies **/

    /**
     * create comments about merge request
     *
     * @param repositoryId
     * @param organizationId
     * @param mergeRequestId
     * @param createMergeRequestCommentDTO
     * @param project
     * @return
     */
    public AoneComment createMergeRequestComment(Project project, Long repositoryId, Long mergeRequestId, String organizationId, CreateMergeRequestCommentRequest createMergeRequestCommentDTO) throws Exception;

    /**
     * update resolve status of comments about merge request
     * @param mergeRequestId
     * @param commentId
     * @param organizationId
     * @param updateAoneCommentDTO
     * @param project
     * @return
     */
    public Boolean updateMergeRequestComment(Project project, Long repositoryId, Long mergeRequestId, Long commentId, String organizationId, UpdateCodeupCommentRequest updateAoneCommentDTO) throws Exception;

    /**
     * List all comments about merge request
     *
     * @param mergeRequestId
     * @param repositoryId
     * @param commentType
     * @param project
     * @param organizationId
     * @return
     */
    public List<AoneComment> listMergeRequestComments(Project project, Long repositoryId, Long mergeRequestId, String organizationId, String commentType) throws Exception;

    /**
     * list project members
     *
     * @param project
     * @return
     */
    public List<AoneUser> listProjectMembers(Project project);

    /**
     * get repository info
     *
     * @param organizationId
     * @param repositoryPath
     * @return
     */
    public CodeupProject getRepositoryInfo(String organizationId, String repositoryPath) throws Exception;

    /**
     * get current user
     *
     * @param organizationId
     * @return
     */
    public AoneUser getCurrentUser(String organizationId);

    /**
     * Returns the approval state of one merge request in the given organization and repository;
     * like most calls here it may throw on request failure.
     */
    public ApproveStatus getApproveStatus(String organizationId, Long mergeRequestId, Long repositoryId) throws Exception;
}

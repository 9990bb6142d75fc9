/*
 * Runs merge request, comment, member, repository and user operations against the Codeup API
 * through the Alibaba Cloud SDK, and converts each reply into the plugin's own model objects. Most
 * public methods follow the same path: build a client from the logged-in account, resolve the
 * organization id from settings and the project id from the repository path, record an event
 * through mine, then build a request with initCodeupRequest. They then send it, check the success
 * flag, and pass the result through fastjson into a response DTO that AoneConverter turns into the
 * returned model. Merge request results also get a separate getApproveStatus call. The class keeps
 * no per-call state, and getInstance hands out one shared lazily created instance.
 */
package com.tordenix.intellij.service.codeup.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.CodeupProject;
import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.ApproveStatus;
import com.alibaba.tala.codeup.model.entity.resp.CodeReviewDetailResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.MemberResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.MergeRequestApproveStatusResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.MergeRequestCommentResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.ProjectResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.UserResponseDTO;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.enums.ApproveStatusEnum;
import com.alibaba.tala.codeup.model.enums.MergeRequestStateEnum;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.model.request.MergeMergeRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.alibaba.tala.codeup.util.AoneUserUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.ProjectUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.CurrentUserStore;
import com.tordenix.intellij.config.OrganizationStore;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.config.CurrentUserModel;
import com.tordenix.intellij.model.config.OrganizationModel;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.codeup.model.v20200414.AcceptMergeRequestRequest;
import com.aliyuncs.codeup.model.v20200414.AcceptMergeRequestResponse;
import com.aliyuncs.codeup.model.v20200414.CreateMergeRequestCommentResponse;
import com.aliyuncs.codeup.model.v20200414.CreateMergeRequestRequest;
import com.aliyuncs.codeup.model.v20200414.CreateMergeRequestResponse;
import com.aliyuncs.codeup.model.v20200414.GetMergeRequestApproveStatusRequest;
import com.aliyuncs.codeup.model.v20200414.GetMergeRequestApproveStatusResponse;
import com.aliyuncs.codeup.model.v20200414.GetMergeRequestDetailRequest;
import com.aliyuncs.codeup.model.v20200414.GetMergeRequestDetailResponse;
import com.aliyuncs.codeup.model.v20200414.GetRepositoryInfoRequest;
import com.aliyuncs.codeup.model.v20200414.GetRepositoryInfoResponse;
import com.aliyuncs.codeup.model.v20200414.GetUserInfoRequest;
import com.aliyuncs.codeup.model.v20200414.GetUserInfoResponse;
import com.aliyuncs.codeup.model.v20200414.ListMergeRequestCommentsRequest;
import com.aliyuncs.codeup.model.v20200414.ListMergeRequestCommentsResponse;
import com.aliyuncs.codeup.model.v20200414.ListMergeRequestsRequest;
import com.aliyuncs.codeup.model.v20200414.ListMergeRequestsResponse;
import com.aliyuncs.codeup.model.v20200414.ListRepositoryMemberWithInheritedRequest;
import com.aliyuncs.codeup.model.v20200414.ListRepositoryMemberWithInheritedResponse;
import com.aliyuncs.codeup.model.v20200414.MergeMergeRequestRequest;
import com.aliyuncs.codeup.model.v20200414.MergeMergeRequestResponse;
import com.aliyuncs.codeup.model.v20200414.UpdateMergeRequestCommentRequest;
import com.aliyuncs.codeup.model.v20200414.UpdateMergeRequestCommentResponse;
import com.aliyuncs.codeup.model.v20200414.UpdateMergeRequestRequest;
import com.aliyuncs.codeup.model.v20200414.UpdateMergeRequestResponse;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.profile.DefaultProfile;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no instance fields: each call reads credentials, organization and current user from IDE
 * services again, so a change of account or organization applies from the next call on, and one
 * shared instance can serve every open project.
 */
public class CodeupServiceImpl implements CodeupService {

    private static Logger logger = LogManager.getLogger(CodeupServiceImpl.class);


    /**
     * Every public method passes this region to getCodeupClientByRegionId, and the same value is
     * part of the endpoint host below, so client profile and endpoint always name the same region.
     */
    private static final String DEFAULT_REGION_ID = "cn-hangzhou";

    /**
     * initCodeupRequest sets this host on every request explicitly, so requests do not depend on
     * endpoint lookup from the profile.
     */
    private static final String CODEUP_ENDPOINT = "codeup." + DEFAULT_REGION_ID + ".aliyuncs.com";

    /**
     * createMergeRequest writes this into the type field of the caller's DTO before serializing
     * it, so every merge request created through this class carries this source type.
     */
    private static final String MERGE_REQUEST_SOURCE_TYPE = "TALA";

    /**
     * Filled once by getInstance and shared by all callers afterwards.
     */
    private static CodeupService codeupService;

    /**
     * Creates a merge request in the repository of the given IDE project and returns it converted.
     * It returns null when the toolkit is not logged in, ids cannot be resolved, the server
     * reports failure or the result is empty. Unlike the other merge request methods it does not
     * fetch approve status, so the returned review's approve status is whatever the converter
     * leaves.
     */
    @Override
    public AoneReview createMergeRequest(Project project, String traceId, CreateMergeRequestDTO createMergeRequestDTO) throws Exception {
        AoneReview aoneReview = null;
        try {
            // A null client means the toolkit is not logged in; the method returns null quietly,
            // with no event and no notification.
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {

                return aoneReview;
            }


            String organizationId = loadOrganization();
            // There is no projectId parameter here, so the target is always the repository that
            // ProjectUtil finds for the IDE project.
            Long projectId = loadProjectId(project, organizationId, null, false);


            String mineMessage = "create code review";
            // The event is recorded on both branches, so the stats count every attempt, including
            // those that stop here for a missing organization or project.
            if (organizationId == null || projectId == null) {
                mine(organizationId, projectId, null, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_CREATE);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneReview;
            }
            mine(organizationId, projectId, null, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_CREATE);


            CreateMergeRequestRequest createMergeRequestRequest = new CreateMergeRequestRequest();
            initCodeupRequest(createMergeRequestRequest);

            createMergeRequestRequest.setOrganizationId(organizationId);
            createMergeRequestRequest.setProjectId(projectId);
            // This sets the type on the caller's own DTO object, so the caller sees the changed
            // type after the call returns.
            createMergeRequestDTO.setType(MERGE_REQUEST_SOURCE_TYPE);
            String requestBody = JSON.toJSONString(createMergeRequestDTO);
            // The body is the fastjson form of the whole DTO, encoded as UTF-8 bytes; the JSON
            // content type matches what initCodeupRequest already set.
            createMergeRequestRequest.setHttpContent(requestBody.getBytes("utf-8"), "utf-8", FormatType.JSON);


            CreateMergeRequestResponse response = (CreateMergeRequestResponse)client.getAcsResponse(createMergeRequestRequest);
            // getSuccess returns a Boolean; checking for null first avoids an unboxing
            // NullPointerException, and a missing flag is treated the same as false.
            if (response.getSuccess() != null && response.getSuccess()) {
                CreateMergeRequestResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("createMergeRequest response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReview;
                }

                // The SDK result class and CodeReviewDetailResponseDTO are separate types; writing
                // one to JSON and parsing it as the other copies values by property name, so only
                // fields with matching JSON names carry over.
                String jsonResult = JSON.toJSONString(result);
                CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);



            } else {
                logger.info("createMergeRequest response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneReview;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("createMergeRequest response data is empty.");
            throw t;
        }
    }

    /**
     * Fetches one merge request by id and attaches its approve status. Read calls like this one
     * record no event. projectId may be null, in which case it falls back to the repository of the
     * IDE project.
     */
    @Override
    public AoneReview getMergeRequestById(Project project, Long mergeRequestId, Long projectId) throws Exception {
        AoneReview aoneReview = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneReview;
            }


            String organizationId = loadOrganization();
            // A caller-supplied projectId skips the repository lookup, which lets this reach merge
            // requests outside the currently open repository.
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }
            if (organizationId == null || projectId == null) {
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneReview;
            }


            GetMergeRequestDetailRequest getMergeRequestDetailRequest = new GetMergeRequestDetailRequest();
            initCodeupRequest(getMergeRequestDetailRequest);
            getMergeRequestDetailRequest.setOrganizationId(organizationId);
            getMergeRequestDetailRequest.setProjectId(projectId);
            getMergeRequestDetailRequest.setMergeRequestId(mergeRequestId);


            GetMergeRequestDetailResponse response = (GetMergeRequestDetailResponse)client.getAcsResponse(getMergeRequestDetailRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                GetMergeRequestDetailResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("getMergeRequestById response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReview;
                }

                String jsonResult = JSON.toJSONString(result);
                CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);

                // Uses the project and merge request ids from the converted review, not the
                // arguments, so the status belongs to what the server returned. This is a second
                // network call, and if it throws, the catch below fails the whole method even
                // though the detail call succeeded.
                ApproveStatus approveStatus = getApproveStatus(organizationId, aoneReview.getProjectId(), aoneReview.getId());
                aoneReview.setApproveStatus(approveStatus);


            } else {
                logger.info("getMergeRequestById response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneReview;
        } catch(Throwable t) {
            t.printStackTrace();
            logger.info("getMergeRequestById response data is empty.");
            throw t;
        }
    }

    /**
     * Sends the caller's update payload and returns the refreshed review with its approve status.
     * The caller picks eventTypeEnum, so one method can record different kinds of update under
     * their own event types.
     */
    @Override
    public AoneReview updateMergeRequest(Project project, Long mergeRequestId, Long projectId, String traceId, EventTypeEnum eventTypeEnum, UpdateAoneReviewRequest updateAoneReviewRequest) throws Exception {
        AoneReview aoneReview = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneReview;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }


            String mineMessage = "update code review";
            if (organizationId == null || projectId == null) {
                mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, eventTypeEnum);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneReview;
            }
            // This is reached only when both ids resolved, so the recorded event carries real
            // organization and project ids.
            mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, eventTypeEnum);


            UpdateMergeRequestRequest updateMergeRequestRequest = new UpdateMergeRequestRequest();
            initCodeupRequest(updateMergeRequestRequest);

            updateMergeRequestRequest.setOrganizationId(organizationId);
            updateMergeRequestRequest.setProjectId(projectId);
            updateMergeRequestRequest.setMergeRequestId(mergeRequestId);
            // The whole request object is serialized. With fastjson's defaults null properties are
            // left out, so fields the caller did not set are not sent.
            String requestBody = JSON.toJSONString(updateAoneReviewRequest);
            updateMergeRequestRequest.setHttpContent(requestBody.getBytes("utf-8"), "utf-8", FormatType.JSON);


            UpdateMergeRequestResponse response = (UpdateMergeRequestResponse)client.getAcsResponse(updateMergeRequestRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                UpdateMergeRequestResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("updateMergeRequest response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReview;
                }

                String jsonResult = JSON.toJSONString(result);
                CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);

                ApproveStatus approveStatus = getApproveStatus(organizationId, aoneReview.getProjectId(), aoneReview.getId());
                aoneReview.setApproveStatus(approveStatus);


            } else {
                logger.info("updateMergeRequest response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneReview;
        } catch(Throwable t) {
            t.printStackTrace();
            logger.info("updateMergeRequest response data is empty.");
            throw t;
        }
    }

    /**
     * Approves a merge request and returns the updated review with approve status; the event is
     * always recorded as AONE_REVIEW_APPROVE.
     */
    @Override
    public AoneReview acceptMergeRequest(Project project, Long mergeRequestId, Long projectId, String traceId) throws Exception {
        AoneReview aoneReview = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneReview;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }


            String mineMessage = "accept code review";
            if (organizationId == null || projectId == null) {
                mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_APPROVE);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneReview;
            }
            mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_APPROVE);


            AcceptMergeRequestRequest acceptMergeRequestRequest = new AcceptMergeRequestRequest();
            initCodeupRequest(acceptMergeRequestRequest);

            acceptMergeRequestRequest.setOrganizationId(organizationId);
            acceptMergeRequestRequest.setProjectId(projectId);
            // The accept call sends no body: the organization, project and merge request ids set
            // here are the whole request.
            acceptMergeRequestRequest.setMergeRequestId(mergeRequestId);



            AcceptMergeRequestResponse response = (AcceptMergeRequestResponse)client.getAcsResponse(acceptMergeRequestRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                AcceptMergeRequestResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("updateMergeRequest response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReview;
                }

                // The accept result is mapped through JSON into the same
                // CodeReviewDetailResponseDTO as the other merge request calls, so only properties
                // whose names match are filled.
                String jsonResult = JSON.toJSONString(result);
                CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);

                ApproveStatus approveStatus = getApproveStatus(organizationId, aoneReview.getProjectId(), aoneReview.getId());
                aoneReview.setApproveStatus(approveStatus);


            } else {
                logger.info("updateMergeRequest response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneReview;
        } catch(Throwable t) {
            t.printStackTrace();
            logger.info("updateMergeRequest response data is empty.");
            throw t;
        }
    }

    /**
     * Merges a merge request using options from the caller's MergeMergeRequest object, which is
     * sent as the JSON body, and returns the updated review with approve status.
     */
    @Override
    public AoneReview mergeMergeRequest(Project project, Long mergeRequestId, Long projectId, String traceId, MergeMergeRequest mergeMergeRequest) throws Exception {
        AoneReview aoneReview = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneReview;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }


            String mineMessage = "merge code review";
            if (organizationId == null || projectId == null) {
                mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_MERGE);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneReview;
            }
            mine(organizationId, projectId, mergeRequestId, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_MERGE);


            MergeMergeRequestRequest mergeMergeRequestRequest = new MergeMergeRequestRequest();
            initCodeupRequest(mergeMergeRequestRequest);

            mergeMergeRequestRequest.setOrganizationId(organizationId);
            mergeMergeRequestRequest.setProjectId(projectId);
            mergeMergeRequestRequest.setMergeRequestId(mergeRequestId);
            // The caller's merge options become the request body as they are; this method adds
            // nothing to them.
            String requestBody = JSON.toJSONString(mergeMergeRequest);
            mergeMergeRequestRequest.setHttpContent(requestBody.getBytes("utf-8"), "utf-8", FormatType.JSON);


            MergeMergeRequestResponse response = (MergeMergeRequestResponse)client.getAcsResponse(mergeMergeRequestRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                MergeMergeRequestResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("mergeMergeRequest response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReview;
                }

                String jsonResult = JSON.toJSONString(result);
                CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);

                ApproveStatus approveStatus = getApproveStatus(organizationId, aoneReview.getProjectId(), aoneReview.getId());
                aoneReview.setApproveStatus(approveStatus);


            } else {
                logger.info("mergeMergeRequest response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneReview;
        } catch(Throwable t) {
            t.printStackTrace();
            logger.info("mergeMergeRequest response data is empty.");
            throw t;
        }
    }

    /**
     * Lists one page of merge requests for the organization, filtered by view, state and keyword,
     * and optionally limited to one repository path. It returns a page object in every
     * non-throwing case, never null.
     */
    @Override
    public AonePage<AoneReview> advancedSearchMergeRequest(Project project, String traceId, AoneReviewViewEnum aoneReviewViewEnum, String repoPath, String state, String keyword, int page, int perPage) throws Exception {
        AonePage<AoneReview> aoneReviewList = new AonePage<>();
        List<AoneReview> reviews = new ArrayList<>();
        // Stays 0 unless the server replies with success, so a non-success reply yields an empty
        // page with total 0.
        int responseSize = 0;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                // Early returns like this one hand back the page before setData and setTotal run,
                // so its data and total are whatever a new AonePage holds.
                return aoneReviewList;
            }


            boolean ignorePath = repoPath == null;


            String organizationId = loadOrganization();
            // A null project id means no repository filter: with repoPath null the search covers
            // every repository in the organization.
            Long projectId = null;
            if (repoPath != null) {
                projectId = loadProjectId(project, organizationId, repoPath, ignorePath);
            }
            String mineMessage = "list code review";
            // Only a missing organization, or a repoPath that did not resolve, stops the search. A
            // null repoPath is allowed. Unlike the single-item methods, no notification is shown
            // here.
            if (organizationId == null || (repoPath != null && projectId == null)) {
                mine(organizationId, projectId, null, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_REFRESH_LIST);
                return aoneReviewList;
            }

            // The user's externUid is the id used in the author and assignee filters; with no
            // current user both stay empty and no person filter is sent.
            AoneUser currentUser = AoneUserUtil.getCurrentUser(organizationId);
            String externUid = "";
            if (currentUser != null) {
                externUid = currentUser.getExternUid();
            }
            String authorIdList = "";
            String assigneeIdList = "";
            // Example: with AUTHOR_LIST_VIEW and an externUid of "u1", authorIdList becomes "u1"
            // and only that user's requests come back. REVIEWER_LIST_VIEW puts "u1" into
            // assigneeIdList instead, and any other view leaves both filters empty.
            if (AoneReviewViewEnum.AUTHOR_LIST_VIEW.equals(aoneReviewViewEnum)) {
                authorIdList = externUid;
            } else if (AoneReviewViewEnum.REVIEWER_LIST_VIEW.equals(aoneReviewViewEnum)) {
                assigneeIdList = externUid;
            }


            ListMergeRequestsRequest listMergeRequestsRequest = new ListMergeRequestsRequest();
            initCodeupRequest(listMergeRequestsRequest);

            listMergeRequestsRequest.setOrganizationId(organizationId);
            if (projectId != null) {
                listMergeRequestsRequest.setProjectIdList(String.valueOf(projectId));
            }
            // A null or whitespace-only keyword is sent as an empty search string, not left unset.
            listMergeRequestsRequest.setSearch(StringUtils.isBlank(keyword) ? "" : keyword);
            if (StringUtils.isNotEmpty(authorIdList)) {
                listMergeRequestsRequest.setAuthorIdList(authorIdList);
            }
            if (StringUtils.isNotEmpty(assigneeIdList)) {
                listMergeRequestsRequest.setAssigneeIdList(assigneeIdList);
            }
            // The value from getByState is dereferenced with no check, so state must be a string
            // that getByState maps to a constant.
            listMergeRequestsRequest.setState(MergeRequestStateEnum.getByState(state).getState());
            listMergeRequestsRequest.setOrder("updated_at");

            // page and perPage pass through as longs unchanged; no range check is made here, so
            // the server decides what zero or negative values mean.
            listMergeRequestsRequest.setPage((long) (page));
            listMergeRequestsRequest.setPageSize((long) (perPage));


            // On this path the event is recorded only after the request is fully built, right
            // before it is sent.
            mine(organizationId, projectId, null, traceId, mineMessage, EventTypeEnum.AONE_REVIEW_REFRESH_LIST);

            ListMergeRequestsResponse response = (ListMergeRequestsResponse)client.getAcsResponse(listMergeRequestsRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                // Total is the server's count over all pages, not the size of this page. For
                // example, 45 matches with perPage 20 give a total of 45 and at most 20 items
                // here.
                responseSize = response.getTotal().intValue();
                List<ListMergeRequestsResponse.ResultItem> result =  response.getResult();
                if (result == null) {
                    logger.info("advancedSearchMergeRequest response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneReviewList;
                }
                for (ListMergeRequestsResponse.ResultItem item : result) {
                    String jsonResult = JSON.toJSONString(item);
                    CodeReviewDetailResponseDTO codeReviewDetailResponseDTO = JSON.parseObject(jsonResult, CodeReviewDetailResponseDTO.class);
                    AoneReview aoneReview = AoneConverter.convert(codeReviewDetailResponseDTO);

                    // One approve status request per item, so a page of 20 reviews costs 21 calls,
                    // and a failure in any of them aborts the whole page through the catch.
                    ApproveStatus approveStatus = getApproveStatus(organizationId, aoneReview.getProjectId(), aoneReview.getId());
                    aoneReview.setApproveStatus(approveStatus);

                    reviews.add(aoneReview);
                }

            } else {
                logger.info("advancedSearchMergeRequest response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("advancedSearchMergeRequest response data is empty.");
            throw t;
        }
        // Reached after a successful reply and after a non-success reply, but not after the early
        // returns above.
        aoneReviewList.setData(reviews);
        aoneReviewList.setTotal(responseSize);
        return aoneReviewList;
    }

    /**
     * Posts a comment on a merge request and returns it converted, or null on any early exit,
     * failed reply or empty result.
     */
    @Override
    public AoneComment createMergeRequestComment(Project project, Long mergeRequestId, Long projectId, String traceId, CreateMergeRequestCommentRequest mergeRequestCommentRequest) throws Exception {
        AoneComment aoneComment = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneComment;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }

            if (organizationId == null || projectId == null) {
                mine(organizationId, projectId, mergeRequestId, traceId, "comment create", EventTypeEnum.AONE_COMMENT_CREATE);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return aoneComment;
            }
            mine(organizationId, projectId, mergeRequestId, traceId, "comment create", EventTypeEnum.AONE_COMMENT_CREATE);

            // Fully qualified because the imported name CreateMergeRequestCommentRequest already
            // refers to the caller's model class in the parameter list.
            com.aliyuncs.codeup.model.v20200414.CreateMergeRequestCommentRequest createMergeRequestCommentRequest = new com.aliyuncs.codeup.model.v20200414.CreateMergeRequestCommentRequest();
            initCodeupRequest(createMergeRequestCommentRequest);

            createMergeRequestCommentRequest.setOrganizationId(organizationId);
            createMergeRequestCommentRequest.setProjectId(projectId);
            createMergeRequestCommentRequest.setMergeRequestId(mergeRequestId);


            // The caller's model object, serialized as it is, becomes the body of the SDK request.
            String requestBody = JSON.toJSONString(mergeRequestCommentRequest);
            createMergeRequestCommentRequest.setHttpContent(requestBody.getBytes("utf-8"), "utf-8", FormatType.JSON);


            CreateMergeRequestCommentResponse response = (CreateMergeRequestCommentResponse)client.getAcsResponse(createMergeRequestCommentRequest);
            if (response.getSuccess() != null && response.getSuccess()) {


                CreateMergeRequestCommentResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("createMergeRequestComment response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return aoneComment;
                }
                String jsonResult = JSON.toJSONString(result);
                MergeRequestCommentResponseDTO mergeRequestCommentResponseDTO = JSON.parseObject(jsonResult, MergeRequestCommentResponseDTO.class);
                aoneComment = AoneConverter.convert(mergeRequestCommentResponseDTO);

            } else {
                logger.info("createMergeRequestComment response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return aoneComment;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("createMergeRequestComment response data is empty.");
            throw t;
        }
    }

    /**
     * Updates one comment and returns a Boolean. Every early exit and failed reply gives FALSE;
     * otherwise the server's own result flag is returned.
     */
    @Override
    public Boolean updateMergeRequestComment(Project project, Long mergeRequestId, Long projectId, Long commentId, String traceId, UpdateCodeupCommentRequest updateRequest) throws Exception {
        Boolean isSuccess = Boolean.FALSE;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return isSuccess;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }


            if (organizationId == null || projectId == null) {
                // Every comment update is recorded as AONE_COMMENT_RESOLVE, whatever the payload
                // changes.
                mine(organizationId, projectId, mergeRequestId, traceId, "comment update", EventTypeEnum.AONE_COMMENT_RESOLVE);
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return isSuccess;
            }
            mine(organizationId, projectId, mergeRequestId, traceId, "comment update", EventTypeEnum.AONE_COMMENT_RESOLVE);


            UpdateMergeRequestCommentRequest updateMergeRequestCommentRequest = new UpdateMergeRequestCommentRequest();
            initCodeupRequest(updateMergeRequestCommentRequest);

            updateMergeRequestCommentRequest.setOrganizationId(organizationId);
            updateMergeRequestCommentRequest.setProjectId(projectId);
            updateMergeRequestCommentRequest.setMergeRequestId(mergeRequestId);
            // The caller's commentId is sent as the note id that the update targets.
            updateMergeRequestCommentRequest.setNoteId(commentId);
            String requestBody = JSON.toJSONString(updateRequest);
            updateMergeRequestCommentRequest.setHttpContent(requestBody.getBytes("utf-8"), "utf-8", FormatType.JSON);


            UpdateMergeRequestCommentResponse response = (UpdateMergeRequestCommentResponse)client.getAcsResponse(updateMergeRequestCommentRequest);
            if (response.getSuccess() != null && response.getSuccess()) {


                UpdateMergeRequestCommentResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("updateMergeRequestComment response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return isSuccess;
                }

                // The flag inside the result object, not the outer success flag, becomes the
                // return value, so a successful call can still report false.
                isSuccess = result.getResult();
            } else {
                logger.info("updateMergeRequestComment response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return isSuccess;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("updateMergeRequestComment response data is empty.");
            throw t;
        }
    }

    /**
     * Lists the comments of a merge request within the commit range the caller gives, in the order
     * the server returns them. It records no event and returns an empty list, never null, on early
     * exits.
     */
    @Override
    public List<AoneComment> listMergeRequestComments(Project project, Long mergeRequestId, Long projectId, String fromCommit, String toCommit) throws Exception {
        List<AoneComment> commentList = new ArrayList<>();
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return commentList;
            }


            String organizationId = loadOrganization();
            if(projectId == null) {
                projectId = loadProjectId(project, organizationId, null, false);
            }

            if (organizationId == null || projectId == null) {
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return commentList;
            }



            ListMergeRequestCommentsRequest listMergeRequestCommentsRequest = new ListMergeRequestCommentsRequest();
            initCodeupRequest(listMergeRequestCommentsRequest);

            // fromCommit and toCommit are set as given, with no check here.
            listMergeRequestCommentsRequest.setFromCommit(fromCommit);
            listMergeRequestCommentsRequest.setToCommit(toCommit);
            listMergeRequestCommentsRequest.setOrganizationId(organizationId);
            listMergeRequestCommentsRequest.setProjectId(projectId);
            listMergeRequestCommentsRequest.setMergeRequestId(mergeRequestId);

            ListMergeRequestCommentsResponse response = (ListMergeRequestCommentsResponse)client.getAcsResponse(listMergeRequestCommentsRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                List<ListMergeRequestCommentsResponse.ResultItem> result = response.getResult();
                if (result == null) {
                    logger.info("listMergeRequestComments response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return commentList;
                }

                for (ListMergeRequestCommentsResponse.ResultItem item : result) {
                    String jsonResult = JSON.toJSONString(item);
                    MergeRequestCommentResponseDTO mergeRequestCommentResponseDTO = JSON.parseObject(jsonResult, MergeRequestCommentResponseDTO.class);
                    AoneComment aoneComment = AoneConverter.convert(mergeRequestCommentResponseDTO);
                    commentList.add(aoneComment);
                }

            } else {
                logger.info("listMergeRequestComments response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return commentList;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("listMergeRequestComments response data is empty.");
            throw t;
        }
    }

    /**
     * Lists repository members including inherited ones for the current IDE repository. It
     * declares no exception: every failure is logged and an empty or partial list is returned.
     */
    @Override
    public List<AoneUser> listProjectMembers(Project project) {
        List<AoneUser> members = new ArrayList<>();
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return members;
            }


            String organizationId = loadOrganization();
            // Always resolves the project from the IDE repository; no other repository can be
            // asked for.
            Long projectId = loadProjectId(project, organizationId, null, false);
            if (organizationId == null || projectId == null) {
                TalaNotification.aoneToolWindow().error(project, TalaResourceBundle.getString("General.OrganizationFailNotification"));
                return members;
            }

            ListRepositoryMemberWithInheritedRequest listRepositoryMemberWithInheritedRequest = new ListRepositoryMemberWithInheritedRequest();
            initCodeupRequest(listRepositoryMemberWithInheritedRequest);

            listRepositoryMemberWithInheritedRequest.setOrganizationId(organizationId);
            listRepositoryMemberWithInheritedRequest.setProjectId(projectId);

            ListRepositoryMemberWithInheritedResponse response = (ListRepositoryMemberWithInheritedResponse)client.getAcsResponse(listRepositoryMemberWithInheritedRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                List<ListRepositoryMemberWithInheritedResponse.ResultItem> result = response.getResult();
                if (result == null) {
                    logger.info("ListRepositoryMemberWithInherited response data is empty. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
                    return members;
                }

                for (ListRepositoryMemberWithInheritedResponse.ResultItem item : result) {
                    String jsonResult = JSON.toJSONString(item);
                    MemberResponseDTO memberResponseDTO = JSON.parseObject(jsonResult, MemberResponseDTO.class);
                    AoneUser aoneUser = AoneConverter.convert(memberResponseDTO);
                    members.add(aoneUser);
                }

            } else {
                logger.info("ListRepositoryMemberWithInherited response is not success. organizationId = {}, projectId = {}, response = {}", organizationId, projectId, response);
            }
            return members;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("ListRepositoryMemberWithInherited response data is empty.");
            // Returns the list as it stands, which can hold members converted before an exception
            // partway through the loop.
            return members;
        }
    }

    /**
     * Looks up a repository by organization id and path, both supplied by the caller, with no IDE
     * lookups and no notifications. Early exits and an empty result return a new empty
     * CodeupProject, not null.
     */
    @Override
    public CodeupProject getRepositoryInfo(String organizationId, String projectPath) throws Exception {
        CodeupProject codeupProject = new CodeupProject();
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return codeupProject;
            }

            GetRepositoryInfoRequest getRepositoryInfoRequest = new GetRepositoryInfoRequest();
            initCodeupRequest(getRepositoryInfoRequest);

            getRepositoryInfoRequest.setOrganizationId(organizationId);
            // The repository path itself is sent as the identity that the lookup matches on.
            String identity = projectPath;

            getRepositoryInfoRequest.setIdentity(identity);

            GetRepositoryInfoResponse response = (GetRepositoryInfoResponse) client.getAcsResponse(getRepositoryInfoRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                GetRepositoryInfoResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("getRepositoryInfo response data is empty. organizationId = {}, identity = {}, response = {}", organizationId, identity, response);
                    return codeupProject;
                }

                String jsonResult = JSON.toJSONString(result);
                ProjectResponseDTO projectResponseDTO = JSON.parseObject(jsonResult, ProjectResponseDTO.class);
                codeupProject = AoneConverter.convert(projectResponseDTO);

            } else {
                logger.info("getRepositoryInfo response is not success. organizationId = {}, identity = {}, response = {}", organizationId, identity, response);
            }
            return codeupProject;
        } catch (Throwable t) {
            // Logs the organization and path without a stack trace, then rethrows.
            logger.info("getRepositoryInfo response data is empty. organizationId = {}, projectPath = {}", organizationId, projectPath);
            throw t;
        }
    }

    /**
     * Fetches the logged-in user for an organization. It returns null when not logged in, on a
     * failed or empty reply, and on any exception, so callers must handle null.
     */
    @Override
    public AoneUser getCurrentUser(String organizationId) {
        AoneUser aoneUser = null;
        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return aoneUser;
            }

            GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
            initCodeupRequest(getUserInfoRequest);
            getUserInfoRequest.setOrganizationId(organizationId);

            GetUserInfoResponse response = (GetUserInfoResponse)client.getAcsResponse(getUserInfoRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                GetUserInfoResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("getCurrentUser response data is empty. organizationId = {}, response = {}", organizationId, response);
                    return aoneUser;
                }


                String jsonResult = JSON.toJSONString(result);
                UserResponseDTO userResponseDTO = JSON.parseObject(jsonResult, UserResponseDTO.class);
                aoneUser = AoneConverter.convert(userResponseDTO);
            } else {
                logger.info("getCurrentUser response is not success. organizationId = {}, response = {}", organizationId, response);
            }
            return aoneUser;
        } catch (Throwable t) {
            // The throwable is swallowed here, and its details are not logged.
            logger.info("getCurrentUser response data is empty. organizationId = {}", organizationId);
            return aoneUser;
        }
    }

    /**
     * Fetches the approve status of one merge request. It starts from a default with an empty
     * message and METHOD_NOT_ALLOW, which is returned when not logged in, when the organization or
     * project id is null, on a failed reply, or on an empty result. Exceptions are rethrown.
     */
    @Override
    public ApproveStatus getApproveStatus(String organizationId, Long projectId, Long mergeRequestId) throws Exception {
        ApproveStatus approveStatus = new ApproveStatus();
        approveStatus.setMessage("");
        approveStatus.setApproveStatus(ApproveStatusEnum.METHOD_NOT_ALLOW);

        try {
            IAcsClient client = getCodeupClientByRegionId(DEFAULT_REGION_ID);
            if (client == null) {
                return approveStatus;
            }


            GetMergeRequestApproveStatusRequest getMergeRequestApproveStatusRequest = new GetMergeRequestApproveStatusRequest();
            initCodeupRequest(getMergeRequestApproveStatusRequest);


            // Only the organization and project ids are checked here; mergeRequestId is set as
            // given.
            if (organizationId == null || projectId == null) {
                return approveStatus;
            }
            getMergeRequestApproveStatusRequest.setOrganizationId(organizationId);
            getMergeRequestApproveStatusRequest.setProjectId(projectId);
            getMergeRequestApproveStatusRequest.setMergeRequestId(mergeRequestId);



            GetMergeRequestApproveStatusResponse response = (GetMergeRequestApproveStatusResponse)client.getAcsResponse(getMergeRequestApproveStatusRequest);
            if (response.getSuccess() != null && response.getSuccess()) {
                GetMergeRequestApproveStatusResponse.Result result = response.getResult();
                if (result == null) {
                    logger.info("getApproveStatus response data is empty. organizationId = {}, response = {}", organizationId, response);
                    return approveStatus;
                }

                String jsonResult = JSON.toJSONString(result);
                MergeRequestApproveStatusResponseDTO mergeRequestApproveStatusResponseDTO = JSON.parseObject(jsonResult, MergeRequestApproveStatusResponseDTO.class);
                // On success the converted object replaces the default entirely, so none of the
                // default values remain.
                approveStatus = AoneConverter.convert(mergeRequestApproveStatusResponseDTO);
            } else {
                logger.info("getApproveStatus response is not success. organizationId = {}, response = {}", organizationId, response);
            }
            return approveStatus;
        } catch (Throwable t) {
            t.printStackTrace();
            logger.info("getApproveStatus response data is empty. mergeRequestId = {}", mergeRequestId);
            throw t;
        }
    }


    /**
     * Builds a new DefaultAcsClient on every call from the current account's key pair, with
     * nothing cached, so a switched account is used from the next request on. Returns null when
     * the toolkit is not logged in, which every caller treats as a quiet early exit.
     */
    private IAcsClient getCodeupClientByRegionId(String regionId) {
        if (!LoginUtil.checkToolkitLogin()) {
            return null;
        }

        // An empty region falls back to the default; every caller in this class passes the default
        // anyway.
        if (StringUtils.isEmpty(regionId)) {
            regionId = DEFAULT_REGION_ID;
        }

        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountWrapper accountWrapper = accountStore.getModel();
        // Once the login check has passed, the current account is used directly, with no null
        // check.
        AccountModel accountModel = accountWrapper.getCurrentAccount();
        DefaultProfile defaultProfile = DefaultProfile.getProfile(regionId, accountModel.getAk(), accountModel.getSecret());
        IAcsClient client = new DefaultAcsClient(defaultProfile);

        return client;
    }

    /**
     * Must run on each request before it is sent: it sets the endpoint host and JSON for both the
     * accepted reply format and the request content type.
     */
    private void initCodeupRequest(RoaAcsRequest roaAcsRequest) {
        roaAcsRequest.setEndpoint(CODEUP_ENDPOINT);
        roaAcsRequest.setSysAcceptFormat(FormatType.JSON);
        roaAcsRequest.setHttpContentType(FormatType.JSON);
    }

    /**
     * Resolves a project id from a repository path, or returns null when ignoreProject is true or
     * the lookup throws. It is protected, so a subclass can change how projects are resolved.
     */
    protected Long loadProjectId(Project project, String organizationId, String specifiedPath,
                                 boolean ignoreProject) {
        Long projectId = null;
        if (ignoreProject) {
            return projectId;
        }

        String path = specifiedPath;
        // Callers that pass a null or blank path get the full path of the IDE project's repository
        // instead; only advancedSearchMergeRequest passes a path of its own.
        if (Utils.isBlank(specifiedPath)) {
            path = ProjectUtil.getRepoFullPath(project);
        }
        try {
            projectId = ProjectUtil.getProjectIdByPath(organizationId, path);
        } catch (Exception e) {
            TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("General.OrgUserProjectNotMatch"));
        }
        return projectId;
    }

    /**
     * Returns the organization id from the stored settings model; it may be null, and every caller
     * that uses it checks for that.
     */
    protected String loadOrganization() {
        OrganizationStore organizationStore = ServiceManager.getService(OrganizationStore.class);
        OrganizationModel organizationModel = organizationStore.getModel();
        return organizationModel.getOrganizationId();
    }

    /**
     * Records a stat event for a Codeup code review action. Null organization, project and merge
     * request ids become empty strings, and the externUid is empty when no current user is stored.
     */
    private void mine(String organizationId, Long projectId, Long mergeRequestId, String traceId, String message, EventTypeEnum eventTypeEnum) {
        CurrentUserStore currentUserStore = ServiceManager.getService(CurrentUserStore.class);
        CurrentUserModel currentUserModel = currentUserStore.getModel();
        String externUid = "";
        if (currentUserModel != null && currentUserModel.getAoneUser() != null) {
            externUid = currentUserModel.getAoneUser().getExternUid();
        }
        String finalExternUid = externUid;
        PluginUtils.statDeployStart(message, REvent.builder()
                .eventType(eventTypeEnum)
                .traceId(traceId)
                .domain(EventDomainEnum.CODEUP_CR.name())
                .externuid(finalExternUid)
                .orgId(organizationId == null ? "" : organizationId)
                .projectId(projectId == null ? "" : String.valueOf(projectId))
                .mergeRequestId(mergeRequestId == null ? "" : String.valueOf(mergeRequestId))
                .build());
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance;
     * the first call creates it and later calls return the same one.
     */
    public static synchronized CodeupService getInstance() {
        if (codeupService == null) {
            codeupService = new CodeupServiceImpl();
        }
        return  codeupService;
    }
}

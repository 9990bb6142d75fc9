/*
 * Static converters that turn the Codeup remote API's response DTOs, and one IDE configuration
 * model, into this plugin's internal model objects, with the overload picked by the argument type.
 * The review converter builds the gate-check results, calls the reviewer overload once for each
 * assignee and parses timestamps with DATE_FORMAT. The only shared state is that constant pattern,
 * and each parse creates its own SimpleDateFormat, so no formatter instance is reused between
 * calls. None of the converters check their argument for null, so a null input fails on its first
 * getter call.
 */
package com.alibaba.tala.codeup.model.converter;

import com.alibaba.tala.codeup.model.CodeupProject;
import com.alibaba.tala.codeup.model.entity.AoneApproveCheckResult;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.AoneReviewer;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.ApproveStatus;
import com.alibaba.tala.codeup.model.entity.Author;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.SatisfiedCheckResultsItem;
import com.alibaba.tala.codeup.model.entity.UnsatisfiedCheckResultsItem;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.entity.resp.ApproveCheckResult;
import com.alibaba.tala.codeup.model.entity.resp.CodeReviewDetailResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.DevopsEnterprise;
import com.alibaba.tala.codeup.model.entity.resp.MemberResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.MergeRequestApproveStatusResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.MergeRequestCommentResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.ProjectResponseDTO;
import com.alibaba.tala.codeup.model.entity.resp.UserResponseDTO;
import com.alibaba.tala.codeup.model.enums.ApproveStatusEnum;
import com.tordenix.intellij.model.config.OrganizationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds only static overloads of convert; the caller's argument type selects the mapping.
 */
public class AoneConverter {

    /**
     * Parses text such as a date, a literal T, then hours:minutes:seconds in the JVM default time
     * zone. DateFormat.parse reads only as much of the string as the pattern needs, so trailing
     * text after the seconds does not by itself cause a ParseException.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Maps the remote user onto the internal User. The remote name becomes the nick, externUid
     * becomes empId and username becomes account, while the internal name is left null.
     */
    public static User convert(AoneUser aoneUser) {
        User user = new User();
        user.setId(aoneUser.getId());
        user.setEmpId(aoneUser.getExternUid());
        user.setName(null);
        user.setNick(aoneUser.getName());
        user.setEmail(aoneUser.getEmail());
        user.setAccount(aoneUser.getUsername());
        return user;
    }

    /**
     * Wraps one fetched page of records with paging totals. pages is total divided by perPage,
     * rounded up in floating point: total 45 with perPage 20 gives 2.25, which rounds up to 3.
     * With perPage 0 the division is infinite or NaN, and the int cast yields Integer.MAX_VALUE
     * for a positive total or 0 for a zero total.
     */
    public static <T> Page<T> convert(AonePage<T> aonePage, int page, int perPage) {
        Page<T> result = new Page<>();
        result.setRecords(aonePage.getData());
        result.setTotal(aonePage.getTotal());
        result.setSize(perPage);
        result.setPages((int) Math.ceil(1.0 * aonePage.getTotal() / perPage));
        result.setCurrent(page);
        return result;
    }

    public static AoneReview convert(CodeReviewDetailResponseDTO codeReviewDetailResponseDTO) {

        AoneReview aoneReview = new AoneReview();
        aoneReview.setId(codeReviewDetailResponseDTO.getId());

        //添加门禁结果
        ApproveCheckResult approveCheckResult = codeReviewDetailResponseDTO.getApproveCheckResult();
        // approveCheckResult and both of its result lists are dereferenced without checks, so a
        // review response lacking any of them throws NullPointerException.
        AoneApproveCheckResult aoneApproveCheckResult = new AoneApproveCheckResult();
        //转TotalCheckResult字段
        aoneApproveCheckResult.setTotalCheckResult(approveCheckResult.getTotalCheckResult());

        //转SatisfiedCheckResults字段
        List<ApproveCheckResult.SatisfiedCheckResultsItem> satisfiedItems = approveCheckResult.getSatisfiedCheckResults();
        List<SatisfiedCheckResultsItem> satisfiedCheckResultsItemList =
            new ArrayList<>();
        for (ApproveCheckResult.SatisfiedCheckResultsItem item : satisfiedItems) {
            SatisfiedCheckResultsItem satisfiedCheckResultsItem = new SatisfiedCheckResultsItem();
            satisfiedCheckResultsItem.setCheckName(item.getCheckName());
            satisfiedCheckResultsItem.setCheckStatus(item.getCheckStatus());
            satisfiedCheckResultsItem.setCheckType(item.getCheckType());
            // Copies each extra user into an Author so the internal result holds no references to
            // response-DTO user objects.
            satisfiedCheckResultsItem.setExtraUsers(item.getExtraUsers().stream().map(
                u -> Author.builder()
                    .id(u.getId())
                    .name(u.getName())
                    .avatarUrl(u.getAvatarUrl())
                    .externUserId(u.getExternUserId())
                    .build()
            ).collect(Collectors.toList()));
            satisfiedCheckResultsItem.setSatisfiedItems(item.getSatisfiedItems());
            satisfiedCheckResultsItem.setUnsatisfiedItems(item.getUnsatisfiedItems());
            satisfiedCheckResultsItemList.add(satisfiedCheckResultsItem);
        }
        aoneApproveCheckResult.setSatisfiedCheckResults(satisfiedCheckResultsItemList);

        //转UnsatisfiedCheckResults字段
        List<ApproveCheckResult.UnsatisfiedCheckResultsItem> unsatisfiedItems = approveCheckResult.getUnsatisfiedCheckResults();
        List<UnsatisfiedCheckResultsItem> unsatisfiedCheckResultsItemList = new ArrayList<>();
        for (ApproveCheckResult.UnsatisfiedCheckResultsItem item : unsatisfiedItems) {
            UnsatisfiedCheckResultsItem unsatisfiedCheckResultsItem = new UnsatisfiedCheckResultsItem();
            unsatisfiedCheckResultsItem.setCheckName(item.getCheckName());
            unsatisfiedCheckResultsItem.setCheckStatus(item.getCheckStatus());
            unsatisfiedCheckResultsItem.setCheckType(item.getCheckType());
            // The unsatisfied DTO exposes its users and item lists through getExtraUsers3,
            // getSatisfiedItems1 and getUnsatisfiedItems2. These feed the same three setters that
            // the satisfied loop fills.
            unsatisfiedCheckResultsItem.setExtraUsers(item.getExtraUsers3().stream().map(
                u -> Author.builder()
                    .id(u.getId())
                    .name(u.getName())
                    .avatarUrl(u.getAvatarUrl())
                    .externUserId(u.getExternUserId())
                    .build()
            ).collect(Collectors.toList()));
            unsatisfiedCheckResultsItem.setSatisfiedItems(item.getSatisfiedItems1());
            unsatisfiedCheckResultsItem.setUnsatisfiedItems(item.getUnsatisfiedItems2());
            unsatisfiedCheckResultsItemList.add(unsatisfiedCheckResultsItem);
        }
        aoneApproveCheckResult.setUnsatisfiedCheckResults(unsatisfiedCheckResultsItemList);
        aoneReview.setApproveCheckResult(aoneApproveCheckResult);
        //添加门禁结果结束

        aoneReview.setAssignees(codeReviewDetailResponseDTO.getAssigneeList()
            .stream()
            .map(assignee -> convert(codeReviewDetailResponseDTO.getId(), assignee.getStatus(), AoneUser.builder().id(Long.valueOf(Long.parseLong(assignee.getId()))).name(assignee.getName()).avatarUrl(assignee.getAvatarUrl()).externUid(assignee.getExternUserId()).email(assignee.getEmail()).build()))
            .collect(Collectors.toList()));
        aoneReview.setAuthor(AoneUser.convert(Author.convert(codeReviewDetailResponseDTO.getAuthor())));
        // Both dates are parsed in one try block. If createdAt fails, both fields get the current
        // time. If createdAt parses but updatedAt fails, the catch overwrites the parsed createdAt
        // with the current time as well.
        try {
            aoneReview.setCreatedAt(new SimpleDateFormat(DATE_FORMAT).parse(codeReviewDetailResponseDTO.getCreatedAt()));
            aoneReview.setUpdatedAt(new SimpleDateFormat(DATE_FORMAT).parse(codeReviewDetailResponseDTO.getUpdatedAt()));
        } catch (ParseException e) {
            e.printStackTrace();
            // Two separate clock reads, so createdAt and updatedAt can differ by a few
            // milliseconds.
            aoneReview.setCreatedAt(Calendar.getInstance().getTime());
            aoneReview.setUpdatedAt(Calendar.getInstance().getTime());
        }

        aoneReview.setDescription(codeReviewDetailResponseDTO.getDescription());
        aoneReview.setDetailUrl(codeReviewDetailResponseDTO.getWebUrl());
        aoneReview.setSourceBranch(codeReviewDetailResponseDTO.getSourceBranch());
        aoneReview.setTargetBranch(codeReviewDetailResponseDTO.getTargetBranch());
        aoneReview.setState(codeReviewDetailResponseDTO.getState());
        aoneReview.setTitle(codeReviewDetailResponseDTO.getTitle());
        aoneReview.setMergeStatus(codeReviewDetailResponseDTO.getMergeStatus());
        aoneReview.setIsSupportMerge(codeReviewDetailResponseDTO.getIsSupportMerge());
        aoneReview.setProjectId(codeReviewDetailResponseDTO.getProjectId());
        return aoneReview;
    }

    /**
     * Builds the comment through its builder so the timestamps can be added after the other fields
     * have been copied. The response path is stored as newPath.
     */
    public static AoneComment convert(MergeRequestCommentResponseDTO mergeRequestCommentResponseDTO) {
        AoneComment.AoneCommentBuilder builder = AoneComment.builder()
            .id(mergeRequestCommentResponseDTO.getId())
            .author(AoneUser.convert(Author.convert(mergeRequestCommentResponseDTO.getAuthor())))
            .rangeContext(mergeRequestCommentResponseDTO.getRangeContext())
            .closed(mergeRequestCommentResponseDTO.getClosed())
            .line(mergeRequestCommentResponseDTO.getLine())
            .newPath(mergeRequestCommentResponseDTO.getPath())
            .note(mergeRequestCommentResponseDTO.getNote())
            .stDiff("")
            .side(mergeRequestCommentResponseDTO.getSide())
            .parentNoteId(mergeRequestCommentResponseDTO.getParentNoteId());
        // updatedAt is parsed from the same createdAt string, so when parsing succeeds the two
        // values are equal. On a ParseException both fall back to the current time.
        try {
            builder.createdAt(new SimpleDateFormat(DATE_FORMAT).parse(mergeRequestCommentResponseDTO.getCreatedAt()));
            builder.updatedAt(new SimpleDateFormat(DATE_FORMAT).parse(mergeRequestCommentResponseDTO.getCreatedAt()));

        } catch (ParseException e) {
            e.printStackTrace();
            builder.createdAt(Calendar.getInstance().getTime());
            builder.updatedAt(Calendar.getInstance().getTime());

        }
        return builder.build();
    }

    /**
     * Copies the repository's identity, clone URLs (HTTP and SSH), names, paths and web URL field
     * by field into a CodeupProject.
     */
    public static CodeupProject convert(ProjectResponseDTO projectResponseDTO) {
        return CodeupProject.builder()
            .id(projectResponseDTO.getId())
            .avatarUrl(projectResponseDTO.getAvatarUrl())
            .defaultBranch(projectResponseDTO.getDefaultBranch())
            .description(projectResponseDTO.getDescription())
            .httpUrlToRepo(projectResponseDTO.getHttpUrlToRepo())
            .sshUrlToRepo(projectResponseDTO.getSshUrlToRepo())
            .name(projectResponseDTO.getName())
            .nameWithNamespace(projectResponseDTO.getNameWithNamespace())
            .path(projectResponseDTO.getPath())
            .pathWithNamespace(projectResponseDTO.getPathWithNamespace())
            .webUrl(projectResponseDTO.getWebUrl())
            .build();
    }

    /**
     * Maps a project-member response to AoneUser. It reads the external id through
     * getExternUserId, whereas the UserResponseDTO overload below reads getExternalUserId.
     */
    public static AoneUser convert(MemberResponseDTO memberResponseDTO) {
        return AoneUser.builder()
            .id(memberResponseDTO.getId())
            .externUid(memberResponseDTO.getExternUserId())
            .email(memberResponseDTO.getEmail())
            .avatarUrl(memberResponseDTO.getAvatarUrl())
            .name(memberResponseDTO.getName())
            .username(memberResponseDTO.getUsername())
            .build();
    }

    /**
     * Maps a user-profile response to AoneUser with the same fields as the member overload,
     * reading the external id through getExternalUserId.
     */
    public static AoneUser convert(UserResponseDTO userResponseDTO) {
        return AoneUser.builder()
            .id(userResponseDTO.getId())
            .externUid(userResponseDTO.getExternalUserId())
            .avatarUrl(userResponseDTO.getAvatarUrl())
            .email(userResponseDTO.getEmail())
            .name(userResponseDTO.getName())
            .username(userResponseDTO.getUsername()).build();
    }

    /**
     * Builds a reviewer from a user plus the review context. The reviewer's id is the user's id,
     * and mergeRequestId ties it back to the owning review. This is the overload the review
     * converter calls once for each assignee.
     */
    public static AoneReviewer convert(Long mergeRequestId, String status, AoneUser author) {
        AoneReviewer aoneReviewer = new AoneReviewer();
        aoneReviewer.setId(author.getId());
        aoneReviewer.setMergeRequestId(mergeRequestId);
        aoneReviewer.setStatus(status);
        aoneReviewer.setAvatarUrl(author.getAvatarUrl());
        aoneReviewer.setExternUid(author.getExternUid());
        aoneReviewer.setName(author.getName());
        aoneReviewer.setEmail(author.getEmail());
        return aoneReviewer;
    }

    /**
     * Maps an enterprise returned by the remote API to an organization, using the enterprise id
     * and name as the organization id and name.
     */
    public static DevopsOrganization convert(DevopsEnterprise devopsEnterprise) {
        DevopsOrganization devopsOrganization = new DevopsOrganization();
        devopsOrganization.setOrganizationId(devopsEnterprise.getId());
        devopsOrganization.setOrganizationName(devopsEnterprise.getName());
        return devopsOrganization;
    }

    /**
     * Builds the same DevopsOrganization from the organization stored in the IDE configuration, so
     * configured and remotely fetched organizations share one internal type.
     */
    public static DevopsOrganization convert(OrganizationModel organizationModel) {
        DevopsOrganization devopsOrganization = new DevopsOrganization();
        devopsOrganization.setOrganizationName(organizationModel.getOrganizationName());
        devopsOrganization.setOrganizationId(organizationModel.getOrganizationId());
        return devopsOrganization;

    }

    /**
     * Turns the approval-status name string into an ApproveStatusEnum through its getByName lookup
     * and copies the accompanying message unchanged.
     */
    public static ApproveStatus convert(MergeRequestApproveStatusResponseDTO mergeRequestApproveStatusResponseDTO) {
        ApproveStatus approveStatus = new ApproveStatus();
        approveStatus.setApproveStatus(ApproveStatusEnum.getByName(mergeRequestApproveStatusResponseDTO.getApproveStatus()));
        approveStatus.setMessage(mergeRequestApproveStatusResponseDTO.getMessage());
        return approveStatus;
    }
}

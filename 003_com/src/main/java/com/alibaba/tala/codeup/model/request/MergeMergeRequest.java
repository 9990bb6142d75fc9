/*
 * Carries the options for merging a merge request. Fastjson reads and writes them under the
 * snake_case keys named by @JSONField, and Swagger documents them under the same names. Unlike the
 * Lombok classes beside it, this class writes its accessors, no-arg constructor and toString by
 * hand. It defines no equals or hashCode, so instances compare by identity.
 */
package com.alibaba.tala.codeup.model.request;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;

public class MergeMergeRequest {

    /**
     * 合并提交信息
     */
    @ApiModelProperty(name = "merge_commit_message", value = "合并提交信息")
    @JSONField(name = "merge_commit_message")
    private String mergeMessage;

    /**
     * 是否在合并后删除评审分支
     */
    @ApiModelProperty(name = "should_remove_source_branch", value = "是否在合并后删除评审分支")
    @JSONField(name = "should_remove_source_branch")
    private Boolean removeSourceBranch;

    /**
     * 合并时评审分支版本
     */
    @ApiModelProperty(name = "source_branch_revision", value = "合并时评审分支版本")
    @JSONField(name = "source_branch_revision")
    private String sourceBranchRevision;

    /**
     * 合并类型
     */
    @ApiModelProperty(name = "merge_type", value = "合并类型", allowableValues = "no-fast-forward,squash,rebase,ff-only")
    @JSONField(name = "merge_type")
    private String mergeType;

    public String getMergeMessage() {
        return mergeMessage;
    }

    /**
     * Returns the boxed value, so null means the option was never set rather than false.
     */
    public Boolean getRemoveSourceBranch() {
        return removeSourceBranch;
    }

    public String getSourceBranchRevision() {
        return sourceBranchRevision;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeMessage(String mergeMessage) {
        this.mergeMessage = mergeMessage;
    }

    public void setRemoveSourceBranch(Boolean removeSourceBranch) {
        this.removeSourceBranch = removeSourceBranch;
    }

    public void setSourceBranchRevision(String sourceBranchRevision) {
        this.sourceBranchRevision = sourceBranchRevision;
    }

    /**
     * Accepts any string; the values listed in allowableValues only document the choices and are
     * not checked here.
     */
    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public MergeMergeRequest() {
    }

    @Override
    public String toString() {
        // Builds the text through the getters, so unset fields print as null.
        return "MergeMergeRequest(mergeMessage=" + this.getMergeMessage() + ", removeSourceBranch=" + this.getRemoveSourceBranch() + ", sourceBranchRevision=" + this.getSourceBranchRevision() + ", mergeType=" + this.getMergeType() + ")";
    }
}

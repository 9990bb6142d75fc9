/*
 * Describes the request body for creating a merge request from a source branch into a target
 * branch. The fastjson annotations give the snake_case JSON keys, such as source_branch.
 */
package com.tordenix.intellij.model.codeup.input;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor is package-private, so code outside this package builds instances
 * through the generated builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@Setter
@ToString
public class CreateMergeRequestDTO {

    @JSONField(name = "source_branch")
    @ApiModelProperty(name = "source_branch", value = "评审分支", required = true)
    private String sourceBranch;

    @JSONField(name = "target_branch")
    @ApiModelProperty(name = "target_branch", value = "目标分支", required = true)
    private String targetBranch;

    @ApiModelProperty(value = "评审标题（256字符以内）", required = true)
    private String title;

    @ApiModelProperty(value = "评审描述")
    private String description;

    @ApiModelProperty(name = "target_project_id", value = "project id")
    @JSONField(name = "target_project_id")
    private Long targetProjectId;

    /**
     * Several reviewer ids fit in one string, separated by English commas.
     */
    @ApiModelProperty(name = "tb_user_ids", value = "评审人的teambition用户id，支持多个人，用英文逗号分隔")
    @JSONField(name = "tb_user_ids")
    private String tbUserIds;

    private String type;
}

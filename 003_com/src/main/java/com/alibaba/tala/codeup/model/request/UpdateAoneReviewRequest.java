/*
 * Request body for updating a code review, with Lombok accessors, builder and constructors.
 * fastjson serializes two fields under snake_case names.
 */
package com.alibaba.tala.codeup.model.request;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 
 request model for update aone codereview
 */
@Builder
@NoArgsConstructor
@Data
@AllArgsConstructor
public class UpdateAoneReviewRequest {
    /**
     * The 256-character limit is documented for Swagger only and is not checked in this class.
     */
    @ApiModelProperty(value = "评审标题（256字符以内）")
    private String title;
    @ApiModelProperty(value = "评审描述")
    private String description;
    /** 更新状态： 	close-关闭 reopen-重新开启*/
    @ApiModelProperty(name="state_event",value = "更新状态",allowableValues = "close,reopen")
    @JSONField(name="state_event")
    private String stateEvent;
    /**
     * Several ids travel in one string, so callers must join them with English commas rather than
     * pass a list.
     */
    @ApiModelProperty(name="tb_user_ids",value = "评审人的externuid用户id，支持多个人，用英文逗号分隔")
    @JSONField(name="tb_user_ids")
    private String tbUserIds;
}

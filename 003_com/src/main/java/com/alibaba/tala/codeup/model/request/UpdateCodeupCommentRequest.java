/*
 * Comment update body with accessors and constructors but no builder, so callers use setters or
 * the three-argument constructor.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc 更新codeUp评论
 */
@NoArgsConstructor
@Data
@AllArgsConstructor
public class UpdateCodeupCommentRequest {
    private String body;
    private Integer closed;
    // 草稿标识
    private Boolean draftFlag;
}

/*
 * Lombok-built request body holding one boxed closed value, which may be left null.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc 更新Aone评论
 */
@Builder
@NoArgsConstructor
@Data
@AllArgsConstructor
public class UpdateAoneCommentRequest {

    private Integer closed;
}

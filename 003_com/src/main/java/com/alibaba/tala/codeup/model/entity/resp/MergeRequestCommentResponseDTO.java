/*
 * One comment on a merge request: author, note text, and where it sits, given by path, line and
 * side, with the range context and an optional parent note id.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import lombok.Data;

/**
 * 合并请求评论, 与 SDK 返回结果同名字段
 */
@Data
public class MergeRequestCommentResponseDTO {

    private Long id;

    private CodeReviewDetailResponseDTO.Author author;

    private String rangeContext;

    private Integer closed;

    private Long line;

    private String path;

    private String note;

    private String side;

    private Long parentNoteId;

    private String createdAt;
}

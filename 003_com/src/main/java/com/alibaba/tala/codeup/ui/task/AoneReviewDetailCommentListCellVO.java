package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.Avatar;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of the review comment list: what the cell shows, and the comment it stands for.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AoneReviewDetailCommentListCellVO {

    private String authorName;

    private Avatar authorAvatar;

    private String note;

    private String file;

    private String date;

    private String status;

    private AoneComment comment;
}

package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.entity.Avatar;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of a review list: what the cell shows, and the review or task it stands for.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReviewListCellVO<T> {

    private Long id;

    private String title;

    private Icon statusIcon;

    private String authorName;

    private Avatar authorAvatar;

    private String authorUid;

    private String app;

    private String branchInfo;

    private String date;

    private String status;

    private T review;
}

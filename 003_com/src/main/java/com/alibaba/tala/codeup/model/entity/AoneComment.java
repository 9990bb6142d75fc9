package com.alibaba.tala.codeup.model.entity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 云效评论信息
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AoneComment {

    /**
     * 评论id
     */
    private Long id;
    /**
     * 用户信息
     */
    private AoneUser author;
    /**
     * 文件路径，行号等上下文信息
     */
    private String rangeContext;
    /**
     * 评论是否被关闭了
     */
    private Integer closed;
    /**
     * 评论的创建时间
     */
    private Date createdAt;
    /**
     * 评论更新时间
     */
    private Date updatedAt;
    /**
     * 评论对应的行
     */
    private Long line;
    /**
     * 评论对应的文件路径
     */
    private String newPath;
    /**
     * 评论体
     */
    private String note;
    /**
     * 评论对应的 diff 内容
     */
    private String stDiff;
    /**
     * 被回复的评论id
     */
    private Long parentNoteId;
    /**
     * 点在新文件还是旧文件上
     */
    private String side;

}

package com.alibaba.tala.codeup.model.entity;

import com.intellij.openapi.vcs.changes.Change;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

/**
 * 提交实体类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Commit {
    /**
     * 修订版本
     */
    String revision;

    /**
     * 提交主题
     */
    String subject;

    /**
     * 提交消息
     */
    String comment;

    /**
     * 提交人名字
     */
    String committerName;
    /**
     * 变更列表
     */
    List<Change> changes;

    /**
     * 提交时间
     */
    Date commitTime;
}

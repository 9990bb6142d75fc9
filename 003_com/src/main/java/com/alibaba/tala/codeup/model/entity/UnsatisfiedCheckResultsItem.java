package com.alibaba.tala.codeup.model.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 未满足的门禁检查项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UnsatisfiedCheckResultsItem {

    /**
     * 检查结果
     */
    private String checkStatus;

    /**
     * 检查项名称
     */
    private String checkName;
    /**
     * 检查项类型
     */
    private String checkType;
    /**
     * 额外用户列表
     */
    private List<Author> extraUsers;
    /**
     * 已满足项
     */
    private List<String> satisfiedItems;
    /**
     * 未满足项
     */
    private List<String> unsatisfiedItems;
}

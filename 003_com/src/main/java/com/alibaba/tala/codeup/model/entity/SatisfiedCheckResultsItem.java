/*
 * Carries one check's outcome (its status, name, type, extra users, and which items were met or
 * not), with Lombok generating the accessors and constructors.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-arguments constructor takes the fields in declaration order, checkStatus first and
 * unsatisfiedItems last.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SatisfiedCheckResultsItem {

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

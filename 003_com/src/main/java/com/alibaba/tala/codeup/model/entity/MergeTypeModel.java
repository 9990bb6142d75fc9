/*
 * Holds the list of merge methods a merge request supports, with a no-argument constructor and a
 * plain getter and setter.
 */
package com.alibaba.tala.codeup.model.entity;

import com.alibaba.tala.codeup.model.enums.MergeTypeEnum;

import java.util.List;

public class MergeTypeModel {
    /**
     * 合并请求支持的合并方式列表
     */
    List<MergeTypeEnum> mergeTypeEnum;
    public MergeTypeModel() {
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public MergeTypeModel(List<MergeTypeEnum> mergeTypeEnum) {
        this.mergeTypeEnum = mergeTypeEnum;
    }


    public List<MergeTypeEnum> getMergeTypeEnum() {
        return mergeTypeEnum;
    }

    public void setMergeTypeEnum(List<MergeTypeEnum> mergeTypeEnum) {
        this.mergeTypeEnum = mergeTypeEnum;
    }

}

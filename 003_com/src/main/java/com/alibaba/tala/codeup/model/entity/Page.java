package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * 分页实体类
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Page<T> extends Pagination {

    /**
     * 数据列表
     */
    private List<T> records;
}

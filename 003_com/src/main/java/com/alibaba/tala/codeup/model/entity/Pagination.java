package com.alibaba.tala.codeup.model.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 分页信息
 */
@Getter
@Setter
public class Pagination {

    /**
     * 总数
     */
    private long total;

    /**
     * 每页数量
     */
    private int size;

    /**
     * 当前页
     */
    private int current;

    /**
     * 总页数
     */
    private int pages;
}

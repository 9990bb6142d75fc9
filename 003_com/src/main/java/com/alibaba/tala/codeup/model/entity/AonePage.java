package com.alibaba.tala.codeup.model.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 云效分页结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AonePage<T> {

    /**
     * 总数
     */
    private long total;

    /**
     * 数据列表
     */
    private List<T> data;
}

/*
 * A user of the review service; empId is the id that RestModel.op sends as the operator.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Tala 用户
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class User {

    private Long id;

    /**
     * 工号
     */
    private String empId;

    private String name;

    /**
     * 花名
     */
    private String nick;

    private String email;

    private String account;

    private String avatarUrl;
}

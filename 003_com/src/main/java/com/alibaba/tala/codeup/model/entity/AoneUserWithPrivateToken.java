/*
 * Extends AoneUser with the user's private token; equals, hashCode and toString also cover the
 * inherited fields.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 带有 private token 的云效用户
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class AoneUserWithPrivateToken extends AoneUser {

    private String privateToken;
}

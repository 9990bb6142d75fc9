/*
 * Current user from the server; the external id here is named externalUserId, not externUserId.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import lombok.Data;

/**
 * 当前用户, 与 SDK 返回结果同名字段
 */
@Data
public class UserResponseDTO {

    private Long id;

    private String name;

    private String username;

    private String email;

    private String avatarUrl;

    private String externalUserId;
}

/*
 * Account of the review platform's user, as the login setting stores it; it can be built from a
 * merge request author.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 云效用户
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AoneUser {

    private Long id;

    private String name;

    private String username;

    private String email;

    private String avatarUrl;

    /**
     * 外部用户id
     */
    private String externUid;

    /**
     * Copies each of the six author fields, renaming externUserId to externUid; a null author
     * throws NullPointerException at the first getter.
     */
    public static AoneUser convert(Author author) {
        return AoneUser.builder()
                .id(author.getId())
                .name(author.getName())
                .avatarUrl(author.getAvatarUrl())
                .externUid(author.getExternUserId())
                .email(author.getEmail())
                .username(author.getUsername())
                .build();
    }
}

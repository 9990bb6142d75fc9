/*
 * Person who authored a review or is listed as an extra user of an approval check; it is built
 * from the author in a merge request response.
 */
package com.alibaba.tala.codeup.model.entity;

import com.alibaba.tala.codeup.model.entity.resp.CodeReviewDetailResponseDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 评审作者或门禁额外用户
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Author {

    private Long id;

    private String name;

    private String username;

    private String email;

    private String avatarUrl;

    private String externUserId;

    /**
     * Copies all six fields one to one, and a null author throws NullPointerException;
     * AoneUser.convert can then turn the result into an AoneUser, so a response author reaches
     * AoneUser in two steps.
     */
    public static Author convert(CodeReviewDetailResponseDTO.Author author) {
        return Author.builder()
                .id(author.getId())
                .name(author.getName())
                .username(author.getUsername())
                .email(author.getEmail())
                .avatarUrl(author.getAvatarUrl())
                .externUserId(author.getExternUserId())
                .build();
    }
}

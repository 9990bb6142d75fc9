/*
 * Lombok generates accessors, equals, hashCode, toString, both constructors and a builder for a
 * repository, its option and its display name.
 */
package com.alibaba.tala.codeup.model.wrapper;

import com.alibaba.tala.codeup.model.enums.AoneReviewRepositoryEnum;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RepositoryWrapper {

    private AoneReviewRepositoryEnum option;

    private String repository;

    private String displayName;
}

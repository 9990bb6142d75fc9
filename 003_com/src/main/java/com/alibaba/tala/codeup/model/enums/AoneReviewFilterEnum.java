/*
 * Five filter dimensions for the review list: search, organization, view, repository and status.
 */
package com.alibaba.tala.codeup.model.enums;

/**
 * Aone review过滤条件
 */
public enum AoneReviewFilterEnum {
    SEARCH,
    ORGANIZATION,
    VIEW,
    REPOSITORY,
    STATUS,
}

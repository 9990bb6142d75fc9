/*
 * Two filter kinds for comment lists: free-text search and status.
 */
package com.alibaba.tala.codeup.model.enums;

public enum  AoneCommentFilterEnum {
    SEARCH,
    STATUS
}

/*
 * Adds the reviewed merge request id and a review status string to the user type.
 */
package com.alibaba.tala.codeup.model.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * code review 的 reviewer 信息
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
public class AoneReviewer extends AoneUser {

    Long mergeRequestId;

    String status;

    /**
     * Explicit no-argument constructor kept beside the Lombok one, which takes only this class's
     * two fields.
     */
    public AoneReviewer() {

    }
}

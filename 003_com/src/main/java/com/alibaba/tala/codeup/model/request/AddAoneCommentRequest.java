/*
 * Request data for a comment on a code review, with accessors, equals, builder and both
 * constructors generated by Lombok.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AddAoneCommentRequest {
    private Long codeReviewId;
    private String note;
    private String rangeContext;
    private String lineCode;
    /**
     * A boxed Boolean, so it stays null unless set.
     */
    private Boolean notify;
}

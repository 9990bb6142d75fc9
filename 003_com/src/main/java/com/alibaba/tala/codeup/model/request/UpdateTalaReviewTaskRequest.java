/*
 * Update request for a review task, built through the Lombok builder or constructors, where any
 * field may be left null.
 */
package com.alibaba.tala.codeup.model.request;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 
 request model for update tala codereview
 */
@Builder
@NoArgsConstructor
@Data
@AllArgsConstructor
public class UpdateTalaReviewTaskRequest {
    private String title;
    private String iterationName;
    private String status;
    /**
     * Each participant key maps to a single status string, since map keys are unique.
     */
    private Map<String,String> participantStatus;
    private List<String> revisions;
    private List<String> reviewers;
    private List<String> watchers;
}

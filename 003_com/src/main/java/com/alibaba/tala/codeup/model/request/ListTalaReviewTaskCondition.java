/*
 * Holds optional criteria for listing review tasks, including a list of task ids. Lombok generates
 * the accessors, a builder and both constructors.
 */
package com.alibaba.tala.codeup.model.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListTalaReviewTaskCondition {
    /**
     * The setter and the builder store the given list reference as it is.
     */
    private List<Integer> ids;
    private String type;
    private String author;
    private String reviewer;
    private String watcher;
    private String taskStatus;
    private String participantStatus;
    private String groupKey;
    private String app;
    private String repositoryUrl;
    private String keyword;
}

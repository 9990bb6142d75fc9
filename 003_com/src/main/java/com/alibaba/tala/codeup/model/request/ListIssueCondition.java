/*
 * Holds optional criteria for listing issues, all as nullable fields. Lombok generates the
 * accessors, equals, hashCode, toString, a builder, and no-arg and all-args constructors.
 */
package com.alibaba.tala.codeup.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ListIssueCondition {
   private String groupKey;
   private String app;
   private String status;
   private String reviewer;
   private String assignee;
   private String type;
   /**
    * Boxed so that an unset category stays null instead of defaulting to zero.
    */
   private Integer categoryId;
   private String keyword;
   private Integer talaReviewTaskId;
   private String iterationName;
   private String commitId;
   private String repositoryUrl;
   private String timeRange;
   private String sort;
}

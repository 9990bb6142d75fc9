/*
 * Lombok-built value holder for a check outcome: one overall result string, plus separate lists of
 * satisfied and unsatisfied check items.
 */
package com.alibaba.tala.codeup.model.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AoneApproveCheckResult {
    private String totalCheckResult;

    /**
     * Builder or no-args construction leaves unset lists null, not empty.
     */
    private List<SatisfiedCheckResultsItem> satisfiedCheckResults;

    private List<UnsatisfiedCheckResultsItem> unsatisfiedCheckResults;
}

/*
 * Approval check outcome of a merge request: an overall verdict plus the lists of satisfied and
 * unsatisfied check items.
 */
package com.alibaba.tala.codeup.model.entity.resp;

import java.util.List;

import lombok.Data;

/**
 * 合并请求的门禁结果, 与 SDK 返回结果同名字段
 */
@Data
public class ApproveCheckResult {

    /**
     * Kept as the server's text, not as TotalCheckResultEnum.
     */
    private String totalCheckResult;

    private List<SatisfiedCheckResultsItem> satisfiedCheckResults;

    private List<UnsatisfiedCheckResultsItem> unsatisfiedCheckResults;

    @Data
    public static class SatisfiedCheckResultsItem {

        private String checkName;

        private String checkStatus;

        private String checkType;

        /**
         * Response authors; Author.convert turns each into an entity Author.
         */
        private List<CodeReviewDetailResponseDTO.Author> extraUsers;

        private List<String> satisfiedItems;

        private List<String> unsatisfiedItems;
    }

    /**
     * Item type of unsatisfiedCheckResults; it differs from the entity class with the same simple
     * name, whose extraUsers hold entity Author values.
     */
    @Data
    public static class UnsatisfiedCheckResultsItem {

        private String checkName;

        private String checkStatus;

        private String checkType;

        private List<CodeReviewDetailResponseDTO.Author> extraUsers3;

        private List<String> satisfiedItems1;

        private List<String> unsatisfiedItems2;
    }
}

package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import com.tordenix.intellij.qoder.ui.chat.testagent.enums.GenerateCaseMethodStateEnum;

import java.util.List;

import lombok.Data;

/**
 * A method the test agent writes tests for: its state, the test file written and how its cases
 * ran.
 */
@Data
public class GenerateCaseMethodDTO {

    private String uuid;

    private String name;

    private List<GenerateCaseMethodParameterDTO> parameterList;

    private GenerateCaseMethodStateEnum state;

    private String tempTestFilePath;

    private Statistics statistics;

    /**
     * Counts of the method's test cases by outcome.
     */
    @Data
    public static class Statistics {

        private int caseRunningSuccessCount;

        private int caseRunningFailedCount;

        private int caseRunningSkippedCount;

        private int caseCompileFailedCount;
    }
}

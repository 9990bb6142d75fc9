/*
 * Lombok data holder for a method's case run and compile counts; each int starts at zero.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import lombok.Data;

@Data
public class GenerateCaseMethodStatisticsDTO {
    private int caseRunningSuccessCount;
    private int caseRunningFailedCount;
    private int caseRunningSkippedCount;
    /**
     * 用例编译失败数量
     */
    private int caseCompileFailedCount;
}

/*
 * Lombok-generated mutable bean for one test case being applied: identifier, method name, summary,
 * file path, parameters and running state.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.apply;

import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingTestCaseRunningStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodParameterDTO;

import java.util.List;

import lombok.Data;

@Data
public class ApplyingTestCaseItem {

    private String testCaseUuid;

    private String methodName;

    private String summary;

    private String agentTestFilePath;

    private List<GenerateCaseMethodParameterDTO> parameterList;

    /**
     * Primitive flag, so it reads false until set.
     */
    private boolean applied;

    private ApplyingTestCaseRunningStateEnum runningState;
}

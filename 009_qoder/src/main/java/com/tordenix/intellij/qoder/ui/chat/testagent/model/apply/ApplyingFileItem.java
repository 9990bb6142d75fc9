/*
 * Describes one test file in the apply step: its identifiers and paths, its ApplyingFileStateEnum
 * state, its test cases, and counts of applied and total cases. Lombok's @Data generates the
 * accessors.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.apply;

import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingFileStateEnum;

import java.util.List;

import lombok.Data;

@Data
public class ApplyingFileItem {

    private String testFileUuid;

    private String testFileName;

    private String agentTestFilePath;

    // 对应每个文件的应用状态
    private ApplyingFileStateEnum state;

    // 在项目中的测试文件路径
    private String projectTestFilePath;

    // 当前文件下的用例
    private List<ApplyingTestCaseItem> testCases;

    // 当前文件下已经应用的用例数量
    private int appliedCase;

    // 当前文件下的用例总数量
    private int totalCase;

}

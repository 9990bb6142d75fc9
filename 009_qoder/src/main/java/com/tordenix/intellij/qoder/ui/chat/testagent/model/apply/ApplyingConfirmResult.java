/*
 * Holds a confirm action name and the set of chosen test case UUIDs, with Lombok-generated
 * accessors.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.apply;

import java.util.Set;

import lombok.Data;

@Data
public class ApplyingConfirmResult {

    // 确认应用结果

    private String action;

    private Set<String> testCaseUuids;

}

/*
 * Lombok data holder pairing a nullable context validity flag with plan text.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.plan;

import lombok.Data;

@Data
public class PlanStepCallbackResult {

    /**
     * 上下文是否有效
     */
    private Boolean contextValidFlag;

    private String planContent;

}

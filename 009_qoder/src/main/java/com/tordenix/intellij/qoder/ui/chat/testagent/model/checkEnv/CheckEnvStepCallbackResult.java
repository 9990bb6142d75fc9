/*
 * Carries every per-item check result as one list, via Lombok accessors.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import java.util.List;

import lombok.Data;

/**
 * 检查完成回调的结果详情
 *
 */
@Data
public class CheckEnvStepCallbackResult {

    private List<CheckEnvResultItem> overallCheckList;
}

/*
 * Carries the parameters of one chat request: selected mode, tagged context entries, a free
 * key-value map, chosen model and a boxed full-file-edit flag that may be null.
 */
package com.tordenix.intellij.qoder.ui.search.model.inputextra;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 对话请求参数
 */
@Data
public class ChatTaskExtra {
    /**
     * 当前所选模式
     */
    private ExtraCommand command;

    /**
     * 对话中@的标签
     */
    private List<ExtraContext> context;

    private Map<String, Object> extraInfo;

    /**
     * 当前对话选择的模型信息
     */
    private ChatModelConfig modelConfig;

    /**
     * full file edit mode
     */
    private Boolean fullFileEdit;
}

/*
 * Lombok data holder bundling a chat task's command, context list, extra-info map, model config
 * and full-file-edit flag.
 */
package com.tordenix.intellij.cosy.ui.search.model.inputextra;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ChatTaskExtra {

    private ExtraCommand command;

    private List<ExtraContext> context;

    private Map<String, Object> extraInfo;

    private ChatModelConfig modelConfig;

    private Boolean fullFileEdit;
}

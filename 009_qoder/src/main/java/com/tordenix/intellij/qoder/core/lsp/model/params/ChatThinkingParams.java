package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.Data;

/**
 * A piece of the model's thinking streamed before the answer; the last one has step "done".
 */
@Data
public class ChatThinkingParams {
    private String requestId;

    private String sessionId;

    private String sessionType;

    private String step;

    private String text;

    private long timestamp;

    public enum ChatThinkingStepEnum {
        START("start"),
        DOING("doing"),
        DONE("done");

        private final String name;

        ChatThinkingStepEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

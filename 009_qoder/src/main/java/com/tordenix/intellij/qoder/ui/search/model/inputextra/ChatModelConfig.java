package com.tordenix.intellij.qoder.ui.search.model.inputextra;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The model a question asks for, by key ("auto" lets the server choose).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatModelConfig {

    private String key;
}

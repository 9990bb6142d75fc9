/*
 * Lombok value object pairing copied text with a chat task string, buildable through its builder
 * or no-arg and all-arg constructors.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Description: copy内容，包含文本 text 及聊天任务 chatTask
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class ChatCopyContext {
    private String text;
    private String chatTask;
}

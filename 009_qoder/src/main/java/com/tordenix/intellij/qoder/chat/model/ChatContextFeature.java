/*
 * Names one context item attached to a chat by id, display name and type.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatContextFeature {
    private String id;
    private String name;

    private String type;
}

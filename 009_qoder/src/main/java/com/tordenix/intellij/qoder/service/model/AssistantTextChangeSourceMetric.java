/*
 * Assistant text-change metric that adds a chat mode and a keyed map of base-metric breakdowns to
 * the inherited counts; equals and hashCode also compare superclass fields.
 */
package com.tordenix.intellij.qoder.service.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class AssistantTextChangeSourceMetric extends BaseTextChangeSourceMetric {

    /**
     * 对话模式
     */
    private String chatMode;

    private Map<String, BaseTextChangeSourceMetric> details;

    /**
     * Leaves details null, and passes the two counts to the superclass constructor.
     */
    public AssistantTextChangeSourceMetric(long addedChars, long addedLines, String chatMode) {
        super(addedChars, addedLines);
        this.chatMode = chatMode;
    }


}

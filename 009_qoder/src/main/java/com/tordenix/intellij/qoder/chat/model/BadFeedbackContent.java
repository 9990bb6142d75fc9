/*
 * Carries six feedback flags that fastjson maps to dotted JSON keys, each key set by the field's
 * annotation.
 */
package com.tordenix.intellij.qoder.chat.model;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BadFeedbackContent {
    /**
     * The false defaults apply only through the no-args constructor; the all-args one stores its
     * arguments as given, null included. This field has no annotation, so its JSON key is the
     * field name.
     */
    private Boolean incomplete = false;
    @JSONField(name = "not.accurate")
    private Boolean notAccurate = false;
    @JSONField(name = "low.response")
    private Boolean lowResponse = false;
    @JSONField(name = "incorrect.or.messy.format")
    private Boolean incorrectOrMessyFormat = false;
    @JSONField(name = "not.helpful")
    private Boolean notHelpful = false;
    @JSONField(name = "irrelevant.answer")
    private Boolean irrelevantAnswer = false;
}

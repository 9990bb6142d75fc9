package com.tordenix.intellij.qoder.chat.model.task;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A chat task as the quick-ask panel shows it, with a Chinese and an English label.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DisplayTask {
    private String chatTask;

    private String displayText;

    private String displayEnText;

    private String prompt;

    /**
     * The label in the display language, which the message bundle sets as the default locale.
     */
    public String getDisplayTextLocale() {
        return Locale.getDefault().getLanguage().startsWith("zh") ? displayText : displayEnText;
    }
}

package com.tordenix.intellij.qoder.completion.template;

import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.openapi.editor.Editor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

/**
 * The keys of the IDE's live templates, read in the background when a project opens, so that a
 * line holding only such a key asks for no completion.
 */
public class TemplateSettingLoader {
    @Getter
    private static final TemplateSettingLoader instance = new TemplateSettingLoader();

    private volatile Set<String> templateKeys = Collections.emptySet();

    private TemplateSettingLoader() {
    }

    public void run() {
        ThreadUtil.execute(() -> {
            Set<String> keys = new HashSet<>();
            for (TemplateImpl template : TemplateSettings.getInstance().getTemplates()) {
                keys.add(template.getKey());
            }
            templateKeys = Collections.unmodifiableSet(keys);
        });
    }

    public Set<String> getCurrentTemplateKeys(Editor editor) {
        return templateKeys;
    }
}

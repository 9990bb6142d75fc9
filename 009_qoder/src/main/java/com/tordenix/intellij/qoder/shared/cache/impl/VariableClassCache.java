package com.tordenix.intellij.qoder.shared.cache.impl;

import com.tordenix.intellij.qoder.shared.cache.CacheBase;
import com.intellij.psi.PsiType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * The types of the variables of files, by file path; set stores them for the current file.
 */
public class VariableClassCache implements CacheBase {
    private final Map<String, Map<String, PsiType>> variableTypes = new ConcurrentHashMap<>();

    /**
     * The file whose candidates are being analysed.
     */
    @Getter
    @Setter
    private volatile String currentFilePath;

    @Override
    public Optional<Map<String, PsiType>> get(Object filePath) {
        return filePath == null ? Optional.empty() : Optional.ofNullable(variableTypes.get(filePath.toString()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(Object item) {
        String filePath = currentFilePath;
        if (filePath != null && item instanceof Map) {
            variableTypes.put(filePath, (Map<String, PsiType>) item);
        }
    }

    @Override
    public int getSize() {
        return variableTypes.size();
    }

    @Override
    public void clear() {
        variableTypes.clear();
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
    private final Language language;

    protected LanguageFileType(Language language) {
        this.language = language;
    }

    public final Language getLanguage() {
        return language;
    }

    @Override
    public final boolean isBinary() {
        return false;
    }

    public String getDisplayName() {
        return language.getDisplayName();
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A language by id; every instance registers itself so that it can be found by id. */
public abstract class Language {
    private static final Map<String, Language> REGISTERED = new LinkedHashMap<>();

    public static final Language ANY = new Language("") {
    };

    private final String id;

    protected Language(String id) {
        this.id = id;
        synchronized (REGISTERED) {
            REGISTERED.putIfAbsent(id, this);
        }
    }

    public static Language findLanguageByID(String id) {
        synchronized (REGISTERED) {
            return id == null ? null : REGISTERED.get(id);
        }
    }

    public static Collection<Language> getRegisteredLanguages() {
        synchronized (REGISTERED) {
            return new ArrayList<>(REGISTERED.values());
        }
    }

    public String getID() {
        return id;
    }

    public String getDisplayName() {
        return id;
    }

    /** The registered file type of this language, or null when none is. */
    public com.intellij.openapi.fileTypes.LanguageFileType getAssociatedFileType() {
        for (com.intellij.openapi.fileTypes.FileType type : com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getRegisteredFileTypes()) {
            if (type instanceof com.intellij.openapi.fileTypes.LanguageFileType
                    && ((com.intellij.openapi.fileTypes.LanguageFileType) type).getLanguage() == this) {
                return (com.intellij.openapi.fileTypes.LanguageFileType) type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Language: " + id;
    }
}

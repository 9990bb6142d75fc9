// Stand-in for the IDE's bundled JSON support (com.intellij.json): only the members this project calls.
package com.intellij.json;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .json files. */
public class JsonFileType extends LanguageFileType {
    public static final JsonFileType INSTANCE = new JsonFileType();

    protected JsonFileType() {
        super(JsonLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "JSON";
    }

    @Override
    public String getDescription() {
        return "JSON files";
    }

    @Override
    public String getDefaultExtension() {
        return "json";
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}

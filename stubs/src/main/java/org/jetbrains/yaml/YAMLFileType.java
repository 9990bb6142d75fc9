// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .yml and .yaml files. */
public class YAMLFileType extends LanguageFileType {
    public static final YAMLFileType YML = new YAMLFileType();

    private YAMLFileType() {
        super(YAMLLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "YAML";
    }

    @Override
    public String getDescription() {
        return "YAML files";
    }

    @Override
    public String getDefaultExtension() {
        return "yml";
    }

    @Override
    public Icon getIcon() {
        return null;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .java files (registered in the host's META-INF/host.xml). */
public final class JavaFileType extends LanguageFileType {
    public static final JavaFileType INSTANCE = new JavaFileType();
    public static final String DEFAULT_EXTENSION = "java";

    private JavaFileType() {
        super(JavaLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "JAVA";
    }

    @Override
    public String getDescription() {
        return "Java source files";
    }

    @Override
    public String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }

    @Override
    public Icon getIcon() {
        return AllIcons.FileTypes.Java;
    }
}

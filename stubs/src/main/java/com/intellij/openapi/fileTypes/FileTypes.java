// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

public class FileTypes {
    public static final LanguageFileType PLAIN_TEXT = PlainTextFileType.INSTANCE;
    public static final FileType UNKNOWN = UnknownFileType.INSTANCE;
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
    /** Registers the type for the extensions given, separated by ';'. */
    void consume(FileType fileType, String extensions);

    default void consume(FileType fileType) {
        consume(fileType, fileType.getDefaultExtension());
    }
}

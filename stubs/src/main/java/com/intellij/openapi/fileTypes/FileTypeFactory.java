// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class FileTypeFactory {
    public static final ExtensionPointName<FileTypeFactory> FILE_TYPE_FACTORY_EP = ExtensionPointName.create("com.intellij.fileTypeFactory");

    public abstract void createFileTypes(FileTypeConsumer consumer);
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.fileTemplates;

/** Names a file template. */
public class FileTemplateDescriptor {
    private final String fileName;

    public FileTemplateDescriptor(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import java.util.Arrays;
import java.util.List;

/** What a save dialog asks for: a title, a description and the extensions it allows. */
public class FileSaverDescriptor extends FileChooserDescriptor {
    private final List<String> extensions;

    public FileSaverDescriptor(String title, String description, String... extensions) {
        super(true, false, false, false, false, false);
        setTitle(title);
        withDescription(description);
        this.extensions = Arrays.asList(extensions);
    }

    public List<String> getFileExtensions() {
        return extensions;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

/** A side of a diff that is text; the file it shows, when it has one. */
public interface DocumentContent extends DiffContent {
    VirtualFile getHighlightFile();

    Document getDocument();
}

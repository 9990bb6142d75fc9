// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.vfs;

import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.testFramework.LightVirtualFile;

/** A read-only in-memory file holding a revision's content, named after the revision's file. */
public class ContentRevisionVirtualFile extends LightVirtualFile {
    private final ContentRevision contentRevision;

    private ContentRevisionVirtualFile(ContentRevision contentRevision, String content) {
        super(contentRevision.getFile().getName(), content);
        this.contentRevision = contentRevision;
        setWritable(false);
    }

    /** The content is read once here; a revision that cannot be read gives an empty file. */
    public static ContentRevisionVirtualFile create(ContentRevision contentRevision) {
        String content;
        try {
            content = contentRevision.getContent();
        } catch (VcsException e) {
            content = null;
        }
        return new ContentRevisionVirtualFile(contentRevision, content == null ? "" : content);
    }

    public ContentRevision getContentRevision() {
        return contentRevision;
    }
}

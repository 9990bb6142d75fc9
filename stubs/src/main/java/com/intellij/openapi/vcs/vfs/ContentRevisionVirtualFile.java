// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.vfs;

import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A read-only in-memory file holding a revision's content, at the revision's path (its place in the repository). */
public class ContentRevisionVirtualFile extends VirtualFile {
    private static final VirtualFileSystem VCS = new VirtualFileSystem() {
        @Override
        public String getProtocol() {
            return "vcs";
        }

        @Override
        public VirtualFile findFileByPath(String path) {
            return null;
        }

        @Override
        public VirtualFile refreshAndFindFileByPath(String path) {
            return null;
        }
    };

    private final ContentRevision contentRevision;
    private final byte[] content;

    private ContentRevisionVirtualFile(ContentRevision contentRevision, String content) {
        this.contentRevision = contentRevision;
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    /** The content is read once here; a revision that cannot be read gives an empty file. */
    public static ContentRevisionVirtualFile create(ContentRevision contentRevision) {
        String content;
        try {
            // The platform waits until the file's contents are first asked for before reading the
            // revision, rather than reading it when the file is created.
            content = contentRevision.getContent();
        } catch (VcsException e) {
            content = null;
        }
        return new ContentRevisionVirtualFile(contentRevision, content == null ? "" : content);
    }

    public ContentRevision getContentRevision() {
        return contentRevision;
    }

    @Override
    public String getName() {
        return contentRevision.getFile().getName();
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return VCS;
    }

    @Override
    public String getPath() {
        return contentRevision.getFile().getPath();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public VirtualFile getParent() {
        return null;
    }

    @Override
    public VirtualFile[] getChildren() {
        return EMPTY_ARRAY;
    }

    @Override
    public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
        throw new IOException("a revision is read-only: " + getPath());
    }

    @Override
    public byte[] contentsToByteArray() {
        return content.clone();
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }

    @Override
    public long getLength() {
        return content.length;
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
        if (postRunnable != null) postRunnable.run();
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** A file or folder of a file system; the local one is a java.io.File (see LocalFileSystem). */
public abstract class VirtualFile extends UserDataHolderBase {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
    public static final String PROP_NAME = "name";
    public static final String PROP_WRITABLE = "writable";

    private Charset charset;

    public abstract String getName();

    public abstract VirtualFileSystem getFileSystem();

    /** The path with '/' separators. */
    public abstract String getPath();

    public abstract boolean isWritable();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract long getTimeStamp();

    public abstract long getLength();

    public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

    /**
     * Gives the disk time stamp here; the platform keeps a separate counter that grows with each
     * change.
     */
    public long getModificationStamp() {
        return getTimeStamp();
    }

    public void setWritable(boolean writable) throws IOException {
        throw new IOException("not supported: " + getPath());
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(contentsToByteArray());
    }

    public final OutputStream getOutputStream(Object requestor) throws IOException {
        return getOutputStream(requestor, -1, -1);
    }

    public void setBinaryContent(byte[] content) throws IOException {
        try (OutputStream out = getOutputStream(this)) {
            out.write(content);
        }
    }

    public final void refresh(boolean asynchronous, boolean recursive) {
        refresh(asynchronous, recursive, null);
    }

    public boolean exists() {
        return isValid();
    }

    public String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    public String getPresentableUrl() {
        return getPath().replace('/', java.io.File.separatorChar);
    }

    public String getCanonicalPath() {
        return getPath();
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFile(this);
    }

    /**
     * Falls back to UTF-8 when none was set; the platform detects or looks up an encoding instead.
     */
    public Charset getCharset() {
        return charset != null ? charset : StandardCharsets.UTF_8;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /** The line separator the file's text uses (the first one in it), "\n" when it has none; null for a folder. */
    public String getDetectedLineSeparator() {
        if (isDirectory()) return null;
        try {
            String text = new String(contentsToByteArray(), getCharset());
            int i = text.indexOf('\r');
            int n = text.indexOf('\n');
            if (i < 0 || (n >= 0 && n < i)) return "\n";
            return i + 1 < text.length() && text.charAt(i + 1) == '\n' ? "\r\n" : "\r";
        } catch (IOException e) {
            return null;
        }
    }

    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
        return null;
    }

    public VirtualFile findFileByRelativePath(String relPath) {
        VirtualFile file = this;
        for (String part : relPath.split("/")) {
            if (file == null) return null;
            if (part.isEmpty() || part.equals(".")) continue;
            file = part.equals("..") ? file.getParent() : file.findChild(part);
        }
        return file;
    }

    /**
     * Converts any file's path, where the platform throws UnsupportedOperationException for a file
     * that has no local path.
     */
    public Path toNioPath() {
        return Path.of(getPath());
    }

    public boolean isInLocalFileSystem() {
        return getFileSystem() instanceof LocalFileSystem;
    }

    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        throw new IOException("not supported: " + getPath());
    }

    public void delete(Object requestor) throws IOException {
        throw new IOException("not supported: " + getPath());
    }

    public void rename(Object requestor, String newName) throws IOException {
        throw new IOException("not supported: " + getPath());
    }

    public void move(Object requestor, VirtualFile newParent) throws IOException {
        throw new IOException("not supported: " + getPath());
    }

    @Override
    public String toString() {
        return getUrl();
    }
}

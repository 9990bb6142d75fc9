// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A file that lives in memory only: a name, a language or file type, and its text. */
public class LightVirtualFile extends VirtualFile {
    private static final VirtualFileSystem MEMORY = new VirtualFileSystem() {
        @Override
        public String getProtocol() {
            return "mock";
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

    private final String name;
    private final Language language;
    private FileType fileType;
    private CharSequence content;
    private boolean writable = true;
    private long modificationStamp = System.currentTimeMillis();

    public LightVirtualFile() {
        this("");
    }

    public LightVirtualFile(String name) {
        this(name, (FileType) null, "");
    }

    public LightVirtualFile(String name, CharSequence content) {
        this(name, (FileType) null, content);
    }

    public LightVirtualFile(String name, FileType fileType, CharSequence text) {
        this.name = name;
        this.fileType = fileType;
        this.language = fileType instanceof LanguageFileType ? ((LanguageFileType) fileType).getLanguage() : null;
        this.content = text;
    }

    /**
     * This stub leaves the file type unset, so getFileType later looks it up by the file's name.
     * The platform's light file instead takes the type from the language's associated file type,
     * and looks it up by name only when the language has none.
     */
    public LightVirtualFile(String name, Language language, CharSequence text) {
        this.name = name;
        this.language = language;
        this.content = text;
    }

    public Language getLanguage() {
        return language;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
        this.content = content;
        modificationStamp++;
    }

    @Override
    public FileType getFileType() {
        if (fileType == null) fileType = FileTypeManager.getInstance().getFileTypeByFileName(name);
        return fileType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public VirtualFileSystem getFileSystem() {
        return MEMORY;
    }

    @Override
    public String getPath() {
        return "/" + name;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public void setWritable(boolean writable) {
        this.writable = writable;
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
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                setContent(requestor, new String(toByteArray(), getCharset()), true);
            }
        };
    }

    @Override
    public byte[] contentsToByteArray() {
        return content.toString().getBytes(getCharset());
    }

    @Override
    public long getModificationStamp() {
        return modificationStamp;
    }

    @Override
    public long getTimeStamp() {
        return 0;
    }

    @Override
    public long getLength() {
        return contentsToByteArray().length;
    }

    @Override
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
        if (postRunnable != null) postRunnable.run();
    }

    @Override
    public String toString() {
        return "LightVirtualFile: " + getPath();
    }
}

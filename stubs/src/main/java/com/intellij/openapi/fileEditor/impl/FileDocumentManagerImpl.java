// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One document a text file, with "\n" line ends; the file's own separator comes back on save. A document not changed
 * since loading is read again when its file changed on disk.
 */
public class FileDocumentManagerImpl extends FileDocumentManager {
    private static final Key<VirtualFile> FILE = Key.create("FileDocumentManager.file");
    private static final Key<String> SEPARATOR = Key.create("FileDocumentManager.separator");
    /**
     * Loaded documents stay in this static map, strongly held and shared by every instance, for as
     * long as the program runs. The IntelliJ Platform instead holds the document of an unmodified
     * file only weakly, so that it can be collected.
     */
    private static final Map<VirtualFile, Loaded> DOCUMENTS = new ConcurrentHashMap<>();

    private static final class Loaded {
        final DocumentImpl document;
        long fileStamp;
        long savedStamp;

        Loaded(DocumentImpl document, long fileStamp) {
            this.document = document;
            this.fileStamp = fileStamp;
            this.savedStamp = document.getModificationStamp();
        }

        boolean unsaved() {
            return document.getModificationStamp() != savedStamp;
        }
    }

    @Override
    public Document getDocument(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) return null;
        Loaded loaded = DOCUMENTS.get(file);
        if (loaded != null) {
            // A change on disk is noticed only here, when the document is next asked for, and only
            // if the document has no unsaved edits. The IntelliJ Platform instead reloads on file
            // system events and asks the user when unsaved edits conflict.
            if (!loaded.unsaved() && !(file instanceof LightVirtualFile) && file.getModificationStamp() != loaded.fileStamp) reload(file, loaded);
            return loaded.document;
        }
        if (file.getFileType().isBinary() && !(file instanceof LightVirtualFile)) return null;
        String text = text(file);
        DocumentImpl document = new DocumentImpl(text.replace("\r\n", "\n").replace('\r', '\n'));
        document.putUserData(FILE, file);
        document.setReadOnly(!file.isWritable());
        String separator = LoadTextUtil.detect(text);
        if (separator != null) file.putUserData(SEPARATOR, separator);
        Loaded fresh = new Loaded(document, file.getModificationStamp());
        Loaded raced = DOCUMENTS.putIfAbsent(file, fresh);
        return (raced != null ? raced : fresh).document;
    }

    private static String text(VirtualFile file) {
        if (file instanceof LightVirtualFile) return ((LightVirtualFile) file).getContent().toString();
        try {
            return new String(file.contentsToByteArray(), file.getCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void reload(VirtualFile file, Loaded loaded) {
        boolean readOnly = !loaded.document.isWritable();
        loaded.document.setReadOnly(false);
        loaded.document.setText(text(file).replace("\r\n", "\n").replace('\r', '\n'));
        loaded.document.setReadOnly(readOnly);
        loaded.fileStamp = file.getModificationStamp();
        loaded.savedStamp = loaded.document.getModificationStamp();
    }

    /** Reads the document's file again, dropping its unsaved changes. */
    public void reloadFromDisk(Document document) {
        VirtualFile file = getFile(document);
        Loaded loaded = file == null ? null : DOCUMENTS.get(file);
        if (loaded != null) reload(file, loaded);
    }

    @Override
    public Document getCachedDocument(VirtualFile file) {
        Loaded loaded = DOCUMENTS.get(file);
        return loaded == null ? null : loaded.document;
    }

    @Override
    public VirtualFile getFile(Document document) {
        return document == null ? null : document.getUserData(FILE);
    }

    @Override
    public void saveDocument(Document document) {
        VirtualFile file = getFile(document);
        Loaded loaded = file == null ? null : DOCUMENTS.get(file);
        if (loaded == null || !loaded.unsaved()) return;
        String separator = file.getUserData(SEPARATOR);
        String text = document.getText();
        if (separator != null && !separator.equals("\n")) text = text.replace("\n", separator);
        try {
            if (file instanceof LightVirtualFile) ((LightVirtualFile) file).setContent(this, text, true);
            else file.setBinaryContent(text.getBytes(file.getCharset()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded.fileStamp = file.getModificationStamp();
        loaded.savedStamp = document.getModificationStamp();
    }

    @Override
    public void saveAllDocuments() {
        for (Loaded loaded : DOCUMENTS.values()) saveDocument(loaded.document);
    }

    @Override
    public boolean isDocumentUnsaved(Document document) {
        VirtualFile file = getFile(document);
        Loaded loaded = file == null ? null : DOCUMENTS.get(file);
        return loaded != null && loaded.document == document && loaded.unsaved();
    }
}

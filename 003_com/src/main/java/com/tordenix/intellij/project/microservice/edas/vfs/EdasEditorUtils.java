/*
 * Opens in-memory text in a focused editor tab and returns the tab's Document, or null when no
 * editor or document can be had. openFile builds either a read-only light file or a writable file
 * that carries a configuration node. It opens that file, looks up its Document and attaches a
 * change listener. For the writable kind, the listener passes every edit on to the node, so the
 * node sees changes as they are typed.
 */
package com.tordenix.intellij.project.microservice.edas.vfs;

import com.tordenix.intellij.project.microservice.edas.MicroConfigurationNode;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.testFramework.ReadOnlyLightVirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Edas Editor Utils.
 *
 */
public class EdasEditorUtils {

    /**
     * @param project
     * @param name
     * @param lang
     * @param stream
     * @param writable
     * @return document,null if error
     */
    public static Document openFile(Project project,
                                    MicroConfigurationNode node,
                                    String name,
                                    Language lang,
                                    String stream,
                                    boolean writable) {
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Both file kinds need a non-null language, so a missing one falls back to plain text.
        lang = lang == null ? PlainTextLanguage.INSTANCE : lang;
        VirtualFile file;
        if (!writable) {
            file = new ReadOnlyLightVirtualFile(name, lang, stream);
        } else {
            file = new MicroConfigurationVirtualFile(node, name, lang, stream);
        }
        FileEditor[] result = fileEditorManager.openFile(file, true, true);
        // Null is returned only when no editor opened and the text is nonblank. With blank text
        // the method still goes on to look up the document.
        if (result.length == 0 && !stream.isBlank()) {
            return null;
        }
        Document doc = FileDocumentManager.getInstance().getDocument(file);
        if (doc == null) {
            return null;
        }
        // The cast holds for both branches, because the read-only file and the configuration file
        // both extend LightVirtualFile.
        addConfigurationModifyListener(doc, (LightVirtualFile) file);
        return doc;
    }

    private static void addConfigurationModifyListener(Document doc, LightVirtualFile file) {
        try{
            doc.addDocumentListener(new DocumentListener() {
                @Override
                public void documentChanged(@NotNull DocumentEvent event) {
                    DocumentListener.super.documentChanged(event);
                    try{
                        // Read-only files get this listener too, but for them it does nothing.
                        // Only configuration files pass the changed document to their node.
                        if (file instanceof MicroConfigurationVirtualFile) {
                            ((MicroConfigurationVirtualFile) file).getConfiguration().onDocumentChanged(event.getDocument());
                        }
                    }catch (Throwable t) {
                        // Failures from the node's handler are printed and not rethrown out of the
                        // listener, so a bad update does not escape documentChanged.
                        t.printStackTrace();
                    }
                }
            });
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }


}

/*
 * Merges new Java source into an existing Java file. It parses both into PSI and hands them to a
 * handler chosen by the target's file extension. If the arguments are null, the target is not
 * Java, the content does not parse as Java, the handler throws, or the merge returns null, it
 * returns the given content as it is.
 */
package com.tordenix.intellij.qoder.service.impl;

import com.tordenix.intellij.qoder.service.MergeFileService;
import com.tordenix.intellij.qoder.service.handler.JavaMergeFileHandler;
import com.tordenix.intellij.qoder.service.handler.MergeFileHandler;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MergeFileServiceImpl implements MergeFileService {
    private static Logger log = Logger.getInstance(MergeFileServiceImpl.class);
    /**
     * Handlers are keyed by file extension, and the constructor registers only the Java extension.
     */
    Map<String, MergeFileHandler> languageHandlerMap = new HashMap<>();

    protected MergeFileServiceImpl() {
        languageHandlerMap.put(JavaFileType.DEFAULT_EXTENSION, new JavaMergeFileHandler());
    }

    @Override
    public String mergeFileContent(Project project, VirtualFile targetFile, String content) {
        // args check
        if (project == null || targetFile == null || content == null) {
            // directly return content
            log.error("project == null || targetFile == null || content == null when merging file content");
            return content;
        }

        // original PsiFile
        PsiFile targetPsiFile = PsiManager.getInstance(project).findFile(targetFile);
        // Both the extension and the PSI type must be Java. A .java file that PSI does not treat
        // as Java is returned unchanged.
        if (!JavaFileType.DEFAULT_EXTENSION.equals(targetFile.getExtension()) || !(targetPsiFile instanceof PsiJavaFile)) {
            // directly return content
            log.info("Not java file, directly return content when merging file content");
            return content;
        }
        PsiJavaFile oldPsiJavaFile = (PsiJavaFile) targetPsiFile;

        // new PsiFile
        PsiFile newPsiFile = PsiFileFactory.getInstance(project).createFileFromText("temp_" + System.currentTimeMillis()
                + "." + JavaFileType.DEFAULT_EXTENSION, JavaFileType.INSTANCE, content);
        if (!(newPsiFile instanceof PsiJavaFile)) {
            // directly return content
            log.warn("Cannot create psi java file from content when merging file content");
            return content;
        }
        PsiJavaFile newPsiJavaFile = (PsiJavaFile) newPsiFile;

        // merge as new psi file
        try {
            // Only Java files reach this point, so the lookup finds the Java handler. The existing
            // file is passed as a copy, so the merge works on that copy rather than on the
            // project's file.
            MergeFileHandler mergeFileHandler = languageHandlerMap.get(targetFile.getExtension());
            String result = mergeFileHandler.mergeWithWriteCommand(project, (PsiJavaFile) oldPsiJavaFile.copy(), newPsiJavaFile);
            // A null merge result falls back to the incoming content.
            return Objects.requireNonNullElse(result, content);
        } catch (Exception e) {
            log.warn("Cannot merge psi java file when merging file content", e);
            return content;
        }
    }

}

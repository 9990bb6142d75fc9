/*
 * Maps a file path to a platform Language and file type, and builds PSI files and editor
 * components for a code snippet. The public Function fields chain together: getExtension cuts the
 * extension, getLanguageId matches it against registered language ids, getLanguage falls back to
 * plain text, and getFileType takes that language's file type. createPsiFile and
 * createEditorComponent build on them and return null instead of throwing.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.EditorComponentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * 片段工具类
 *
 */
public class SnippetUtil {

    private static Logger logger = Logger.getInstance(SnippetUtil.class);

    /**
     * getExtension
     * <p>
     * aa/bb/cc.xml --> xml
     */
    public static Function<String, String> getExtension = (path) -> {
        // Without a dot, lastIndexOf gives -1 and the whole path is returned, e.g. Makefile gives
        // Makefile.
        int index = path.lastIndexOf(".");
        return path.substring(index + 1);
    };

    /**
     * getLanguageId
     * <p>
     * 获得languageId
     */
    public static Function<String, Optional<String>> getLanguageId = (s) -> {
        // Compares ignoring case and keeps the first registered match, so extension xml finds id
        // XML; an extension that is no language id gives an empty result.
        return Language.getRegisteredLanguages().stream().map(Language::getID).collect(Collectors.toList()).stream().filter(id -> StringUtil.equalsIgnoreCase(id, s)).findFirst();
    };

    /**
     * getLanguage
     * <p>
     * filePath --> Language
     */
    public static Function<String, Language> getLanguage = (filePath) -> {
        Language defaultLanguage = PlainTextLanguage.INSTANCE;

        if (StringUtil.isEmpty(filePath)) {
            return defaultLanguage;
        }

        // Only extensions that equal a language id resolve; all others, and ids that
        // findLanguageByID cannot resolve, fall back to plain text.
        Optional<String> idOp = SnippetUtil.getLanguageId.apply(SnippetUtil.getExtension.apply(filePath));
        if (idOp.isPresent()) {
            Language language = Language.findLanguageByID(idOp.get());
            return language != null ? language : defaultLanguage;
        }

        return defaultLanguage;
    };

    /**
     * getFileType
     * <p>
     * filePath --> LanguageFileType
     */
    public static Function<String, LanguageFileType> getFileType = (filePath) -> {
        Language language = SnippetUtil.getLanguage.apply(filePath);
        return language.getAssociatedFileType();
    };

    /**
     * createEditorComponent
     * <p>
     * getEditorComponent
     *
     * @return EditorComponentImpl
     */
    public static EditorComponentImpl createEditorComponent(@NotNull Project project, @NotNull String filePath, String content) {

        try {
            // Null content is treated as empty text.
            PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(getLanguage.apply(filePath), content == null ? "" : content);
            Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
            if (document == null) {
                return null;
            }
            // The final true opens the editor as a viewer; the editor is not released in this
            // method, so the holder of the returned component owns it.
            EditorImpl editorImpl = (EditorImpl) EditorFactory.getInstance().createEditor(document, project, getFileType.apply(filePath), true);
            return new EditorComponentImpl(editorImpl);
        } catch (Exception e) {
            // Any failure is logged at info level and ends in the null return below.
            logger.info("获取Snippet Editor Component异常", e);
        }

        return null;
    }

    /**
     * createPsiFile
     * <p>
     * getPsiFile
     *
     * @return PsiFile
     */
    public static PsiFile createPsiFile(@NotNull Project project, @NotNull String filePath, String content) {
        try {
            // Same PSI construction as createEditorComponent, without a document or editor.
            return PsiFileFactory.getInstance(project).createFileFromText(getLanguage.apply(filePath), content == null ? "" : content);
        } catch (Exception e) {
            logger.info("获取Snippet Editor Component异常", e);
        }
        return null;
    }
}

/*
 * Opens editors in the IDE either for a file on disk or for in-memory text. Disk files are looked
 * up in the local virtual file system and opened in the project guessed for them. Text is wrapped
 * in a read-only virtual file with a given language. Failures are logged rather than thrown.
 */
package com.tordenix.intellij.util;

import com.intellij.lang.Language;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.ReadOnlyLightVirtualFile;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileEditorUtils {

    private static Logger logger = LogManager.getLogger(FileEditorUtils.class);

    public static void gotoFile(String localFilePath) {
        // The lookup does not refresh, so only files the virtual file system already knows are
        // found; a null result is logged and nothing opens.
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(new File(localFilePath));
        if (virtualFile==null){
            logger.error("file is not exist in {}",localFilePath);
            return;
        }
        try {
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(ProjectUtil.guessProjectForFile(virtualFile));
            fileEditorManager.openFile(virtualFile,true);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }

    }

    /**
     * 指定语言和文本内容打开文件
     *
     * @param name 文件名称，这里是虚拟文件，不会真正打开本地文件
     * @param lang 文件语言
     * @param stream 文件内容
     * @return true 打开文件成功 false 打开文件失败
     */
    public static boolean openStream(Project project, String name, Language lang, String stream){
        if (lang == null) {
            lang = PlainTextLanguage.INSTANCE;
        }
        try {
            ReadOnlyLightVirtualFile file = new ReadOnlyLightVirtualFile(name, lang, stream);
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
            // Opens with focus, reusing an editor already open for the same file.
            FileEditor[] result = fileEditorManager.openFile(file,true,true);
            // Only non-blank text with no editor opened counts as failure; blank text is reported
            // as opened even when no editor appeared.
            if (result.length==0 && !stream.isBlank()){
                return false;
            }

            return true;
        } catch (Exception e) {
           logger.error("打开文件失败 {}",e.getMessage(),e);
        }
        return false;
    }
}

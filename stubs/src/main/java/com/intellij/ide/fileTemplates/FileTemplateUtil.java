// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiDirectoryImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/** Creates files from templates. */
public final class FileTemplateUtil {
    private FileTemplateUtil() {
    }

    /**
     * Writes the template's text, filled from the properties, as the named file in the folder
     * (the template's extension is added when the name has none) and returns the new file.
     */
    public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties properties,
                                                PsiDirectory directory) throws Exception {
        return write(template, fileName, template.getText(properties), directory);
    }

    public static PsiElement createFromTemplate(FileTemplate template, String fileName, Map<String, Object> properties,
                                                PsiDirectory directory) throws Exception {
        return write(template, fileName, template.getText(properties), directory);
    }

    private static PsiElement write(FileTemplate template, String fileName, String text, PsiDirectory directory)
            throws IOException {
        VirtualFile folder = ((PsiDirectoryImpl) directory).getVirtualFile();
        String name = fileName.contains(".") || template.getExtension().isEmpty() ? fileName
                : fileName + "." + template.getExtension();
        File file = new File(folder.getPath(), name);
        if (file.exists()) {
            throw new IOException("file " + file + " already exists");
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        VirtualFile created = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
        return PsiManager.getInstance(directory.getProject()).findFile(created);
    }
}

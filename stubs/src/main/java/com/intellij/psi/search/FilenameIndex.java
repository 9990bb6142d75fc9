// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The project's files by name, found by walking the project folder. */
public final class FilenameIndex {
    private FilenameIndex() {
    }

    /**
     * Ignores the scope, unlike the IDE index, which keeps only files in it; this walks the
     * project folder on disk, so library files never appear.
     */
    public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
        if (project.getBasePath() == null) {
            return new PsiFile[0];
        }
        try (Stream<Path> paths = Files.walk(Paths.get(project.getBasePath()))) {
            List<PsiFile> files = paths.filter(p -> p.getFileName() != null && name.equals(p.getFileName().toString()))
                    .map(p -> LocalFileSystem.getInstance().findFileByPath(p.toString()))
                    .filter(Objects::nonNull)
                    .map(f -> PsiManager.getInstance(project).findFile(f))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            return files.toArray(new PsiFile[0]);
        } catch (IOException e) {
            return new PsiFile[0];
        }
    }
}

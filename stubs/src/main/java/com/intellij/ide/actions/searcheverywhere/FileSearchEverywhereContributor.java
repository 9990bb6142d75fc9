// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.Deque;

/** The Files tab: the files and folders of the project whose names hold the pattern, ignoring case; hidden folders are skipped. */
public class FileSearchEverywhereContributor implements SearchEverywhereContributor<Object> {
    protected final Project project;

    public FileSearchEverywhereContributor(AnActionEvent event) {
        project = event.getProject();
    }

    @Override
    public void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Object> consumer) {
        VirtualFile root = project == null ? null : ProjectUtil.guessProjectDir(project);
        if (root == null || pattern == null || pattern.isEmpty()) return;
        Deque<VirtualFile> folders = new ArrayDeque<>();
        folders.add(root);
        while (!folders.isEmpty() && !progressIndicator.isCanceled()) {
            for (VirtualFile file : folders.poll().getChildren()) {
                if (file.getName().startsWith(".")) continue;
                if (file.isDirectory()) folders.add(file);
                if (matches(file, pattern) && !consumer.process(element(file))) return;
            }
        }
    }

    protected static boolean matches(VirtualFile file, String pattern) {
        // Names match here when they contain the pattern as a substring, ignoring case, unlike the
        // IntelliJ Platform, whose Files tab matches names fuzzily, by word starts and camel
        // humps, through its file name index.
        return file.getName().toLowerCase().contains(pattern.toLowerCase());
    }

    protected Object element(VirtualFile file) {
        PsiManager psi = PsiManager.getInstance(project);
        return file.isDirectory() ? psi.findDirectory(file) : psi.findFile(file);
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The editor providers that accept a file: the registered ones, then the text editor unless one hides it. */
public class FileEditorProviderManager {
    private static final FileEditorProviderManager INSTANCE = new FileEditorProviderManager();

    public static FileEditorProviderManager getInstance() {
        return INSTANCE;
    }

    public FileEditorProvider[] getProviders(Project project, VirtualFile file) {
        List<FileEditorProvider> list = new ArrayList<>();
        boolean hideDefault = false;
        if (ApplicationManager.getApplication() != null) {
            for (FileEditorProvider p : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
                if (p.accept(project, file)) {
                    list.add(p);
                    hideDefault |= p.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR;
                }
            }
        }
        if (!hideDefault && TextEditorProvider.getInstance().accept(project, file)) list.add(0, TextEditorProvider.getInstance());
        return list.toArray(new FileEditorProvider[0]);
    }
}

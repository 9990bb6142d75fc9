// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

/** What a file chooser lets the user pick: files, folders, one or several, through a filter. */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private final boolean chooseJars;
    private final boolean chooseMultiple;
    private String title = "Select Path";
    private String description;
    private boolean showHiddenFiles;
    private Condition<? super VirtualFile> fileFilter;

    /**
     * Unlike the platform class, chooseJarContents is ignored and both jar flags are merged into
     * one, so through isChooseFiles any file can be picked, not only archives.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
        this.chooseJars = chooseJars || chooseJarsAsFiles;
        this.chooseMultiple = chooseMultiple;
    }

    public boolean isChooseFiles() {
        return chooseFiles || chooseJars;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isChooseMultiple() {
        return chooseMultiple;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FileChooserDescriptor withTitle(String title) {
        setTitle(title);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public FileChooserDescriptor withDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public FileChooserDescriptor withShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
        return this;
    }

    public FileChooserDescriptor withFileFilter(Condition<? super VirtualFile> filter) {
        fileFilter = filter;
        return this;
    }

    /** Whether the file is shown: folders always, files when files may be chosen and the filter lets them. */
    public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        if (!showHiddenFiles && FileElement.isFileHidden(file)) return false;
        if (file.isDirectory()) return true;
        return isChooseFiles() && (fileFilter == null || fileFilter.value(file));
    }

    public boolean isFileSelectable(VirtualFile file) {
        return file.isDirectory() ? chooseFolders : isChooseFiles() && (fileFilter == null || fileFilter.value(file));
    }
}

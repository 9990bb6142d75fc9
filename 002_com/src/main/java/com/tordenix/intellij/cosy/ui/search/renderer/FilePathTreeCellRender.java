/*
 * Renders each row of a file-path tree as an icon and a name. Directory rows get a
 * source-root-aware icon fetched inside a read action, and file rows get an icon looked up by the
 * file's presentable URL. Placeholder nodes show an ellipsis; others show the name passed through
 * truncateFirst.
 */
package com.tordenix.intellij.cosy.ui.search.renderer;

import com.tordenix.intellij.qoder.ui.search.generate.FilePathTreeNode;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.file.SourceRootIconProvider;
import com.intellij.ui.ColoredTreeCellRenderer;

import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JTree;

import org.apache.commons.lang3.BooleanUtils;
import org.jetbrains.annotations.NotNull;

public class FilePathTreeCellRender extends ColoredTreeCellRenderer {

    private static Logger LOG = Logger.getInstance(FilePathTreeCellRender.class);

    private Project project;

    private static final int MAX_NAME_LENGTH = 48;

    public FilePathTreeCellRender(Project project) {
        this.project = project;
    }

    @Override
    public void customizeCellRenderer(@NotNull JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // A null value passes this cast and is rejected below, but any other non-FilePathTreeNode
        // value throws ClassCastException.
        FilePathTreeNode treeNode = (FilePathTreeNode) value;
        if (treeNode == null || treeNode.getFile() == null) {
            return;
        }

        VirtualFile file = treeNode.getFile();
        if (file.isDirectory()) {
            // The directory icon lookup reads project state, so it runs in a read action, which
            // completes before rendering continues.
            ApplicationManager.getApplication().runReadAction(() -> {
                setIcon(SourceRootIconProvider.getDirectoryIcon(file, project));
            });
        } else {
            Icon icon = IconUtil.getFileTypeIcon(project, file.getPresentableUrl());
            setIcon(icon);
        }
        // only leaves and the root row are shown as enabled
        setEnabled(leaf || row == 0);
        // isTrue treats a null placeholder flag as false.
        if (BooleanUtils.isTrue(treeNode.isPlaceHolder())) {
            append("...");
        } else {
            // If truncateFirst returns null, the full name is shown.
            append(Optional.ofNullable(StringUtils.truncateFirst(file.getName(), MAX_NAME_LENGTH)).orElse(file.getName()));
        }
    }

}

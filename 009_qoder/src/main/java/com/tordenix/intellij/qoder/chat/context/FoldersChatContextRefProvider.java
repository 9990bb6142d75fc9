/*
 * Supplies folder suggestions for chat context by walking the project directory breadth-first.
 * listSuggestPrompts clears the queue and seeds it with the guessed project directory. The walk
 * collects non-hidden subfolders whose names contain the keyword and stops after 30 matches.
 * Folders still queued at that point stay in the field, so getRollingUpdateSuggestPrompts resumes
 * the same walk without a new root to produce the next batch. Tags always show the folder icon and
 * clicks do nothing.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 文件夹
 */
public class FoldersChatContextRefProvider implements ChatContextRefProvider {

    private static final Logger log = Logger.getInstance(FoldersChatContextRefProvider.class);

    /**
     * Directories not yet visited; kept between calls so rolling updates continue the walk.
     */
    private Queue<VirtualFile> queue = new LinkedList<>();

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(PlatformIcons.FOLDER_ICON);
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // do nothing
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        queue = new LinkedList<>();
        return traverseDirectories(project, query).stream()
                .map(FoldersChatContextRefProvider::getSuggestPrompt)
                .collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return PlatformIcons.FOLDER_ICON;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {
        // do nothing
    }

    public List<VirtualFile> traverseDirectories(Project project, String keyword) {
        // When no project directory can be guessed, a warning is logged and the list is empty.
        VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
        if (baseDir != null) {
            return traverseVirtualDirectories(baseDir, keyword);
        }
        log.warn("Project base directory is null. Path: " + project.getBasePath());
        return Collections.emptyList();
    }

    /**
     * 遍历项目目录
     * @param rootDir 父目录
     * @param keyword 搜索关键字
     * @return 文件夹
     */
    private List<VirtualFile> traverseVirtualDirectories(VirtualFile rootDir, String keyword) {
        // counter counts only folders added, not folders visited, so directories that fail the
        // keyword test do not use up the limit.
        final long maxFolders =  30;
        List<VirtualFile> folders = new ArrayList<>(30);
        if (null != rootDir) {
            queue.offer(rootDir);
        }
        int counter = 0;
        while (!queue.isEmpty() && counter < maxFolders) {
            VirtualFile currentDir = queue.poll();
            if (null == currentDir || !currentDir.isDirectory() || FileElement.isFileHidden(currentDir)) {
                continue;
            }
            // The root itself is never offered. With a null rootDir, as in rolling updates, equals
            // is false, so every dequeued folder is eligible. The keyword test is a case-sensitive
            // substring match: src matches srcgen but not Src.
            if (!currentDir.equals(rootDir) && (StringUtils.isEmpty(keyword) || currentDir.getName().contains(keyword))) {
                folders.add(currentDir);
                counter++;
            }
            // Children are queued whether or not the parent matched, so matches nested under
            // non-matching folders are still found. The children of the 30th match stay queued for
            // the next batch.
            for (VirtualFile child : currentDir.getChildren()) {
                if (child.isDirectory() && !FileElement.isFileHidden(child)) {
                    queue.offer(child);
                }
            }
        }

        return folders;
    }

    @NotNull
    public static SuggestPrompt getSuggestPrompt(VirtualFile file) {
        // The id is the full path and the description is the presentable URL, with no base-path
        // stripping.
        SuggestPrompt suggestPrompt = new SuggestPrompt(file.getPath(),
                file.getName(), file.getPresentableUrl(), ChatContextTypeEnum.FOLDER.getType(), null, "context", false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        SuggestPrompt folderSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FOLDER.getType());
        suggestPrompt.setContextProvider(folderSuggestPrompt);
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.FOLDER.getType());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        // Only the leftover queue is consumed; if listSuggestPrompts never ran or the queue is
        // drained, the result is empty.
        return traverseVirtualDirectories(null, query).stream()
                .map(FoldersChatContextRefProvider::getSuggestPrompt)
                .collect(Collectors.toList());
    }

}

/*
 * Supplies folder references for chat context: every folder tag and suggestion shows the platform
 * folder icon, and suggestions come from a breadth-first walk of the project directory. The walk
 * returns at most 30 directories whose names contain the keyword, leaving out the root itself and
 * hidden folders. Its queue is an instance field that listSuggestPrompts resets, so
 * getRollingUpdateSuggestPrompts can carry on from the leftover queue to fetch the next batch.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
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

public class FoldersChatContextRefProvider implements ChatContextRefProvider {

    private static final Logger log = Logger.getInstance(FoldersChatContextRefProvider.class);

    private Queue<VirtualFile> queue = new LinkedList<>();

    @Override
    public void setup(Project project, ChatContextTag model, ChatContextTagButton component) {
        component.setIcon(PlatformIcons.FOLDER_ICON);
    }

    @Override
    public void click(Project project, ChatContextTag model, ChatContextTagButton component) {

    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {

        queue = new LinkedList<>();
        return traverseDirectories(project, query).stream().map(FoldersChatContextRefProvider::getSuggestPrompt)
                .collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return PlatformIcons.FOLDER_ICON;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag chatContextTag, JComponent component) {

    }

    public List<VirtualFile> traverseDirectories(Project project, String keyword) {
        String basePath = project.getBasePath();
        // The directory comes from ProjectUtil.guessProjectDir; basePath is used only in the
        // warning when no directory is found.
        VirtualFile baseDir = ProjectUtil.guessProjectDir(project);

        if (baseDir != null) {
            return traverseVirtualDirectories(baseDir, keyword);
        } else {
            log.warn("Project base directory is null. Path: " + basePath);
            return Collections.emptyList();
        }
    }

    private List<VirtualFile> traverseVirtualDirectories(VirtualFile rootDir, String keyword) {
        List<VirtualFile> folders = new ArrayList<>(30);

        if (null != rootDir) {
            queue.offer(rootDir);
        }

        int counter = 0;
        // Each accepted folder adds exactly one to counter, so the cap of 30 is exact. The 30th
        // folder's sub-directories are still queued in the same iteration and wait for the next
        // rolling call.
        while (!queue.isEmpty() && counter < 30L) {
            VirtualFile currentDir = queue.poll();

            if (null != currentDir && currentDir.isDirectory()) {

                if (FileElement.isFileHidden(currentDir)) {
                    continue;
                }

                // The root is never suggested itself; in a rolling call rootDir is null, so every
                // dequeued directory is a candidate. The name test is case-sensitive, and an empty
                // or null keyword accepts all.
                if (!currentDir.equals(rootDir)) {
                    if (StringUtils.isEmpty(keyword) || currentDir.getName().contains(keyword)) {
                        folders.add(currentDir);
                        counter++;
                    }
                }

                // Children are queued whether or not their parent matched, so matching folders
                // below non-matching ones are still reached.
                for (VirtualFile child : currentDir.getChildren()) {
                    if (child.isDirectory()) {

                        if (FileElement.isFileHidden(child)) {
                            continue;
                        }

                        queue.offer(child);
                    }
                }
            }
        }

        return folders;
    }

    @NotNull
    public static SuggestPrompt getSuggestPrompt(VirtualFile file) {
        // The first value is the absolute path and the third the presentable URL; the context
        // provider is the FOLDER scope prompt.
        SuggestPrompt suggestPrompt = new SuggestPrompt(file.getPath(),
                file.getName(), file.getPresentableUrl(), ChatContextTypeEnum.FOLDER.getType(),
                null, "context", false);
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FOLDER.getType()));
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.FOLDER.getType());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        // A null root only resumes the leftover queue; before any listSuggestPrompts call the
        // queue is empty and the result is empty.
        return traverseVirtualDirectories(null, query).stream()
                .map(FoldersChatContextRefProvider::getSuggestPrompt)
                .collect(Collectors.toList());
    }
}

/*
 * Supplies file suggestions and file-tag behaviour for chat context. A suggestion request resets
 * the shared queue and visited-path set. It then queues the selected, open and recent editor files
 * that match the query, appends the project root, and runs a breadth-first walk that stops once 30
 * files are gathered or the queue empties. The queue and visited set stay in the fields
 * afterwards, so a later rolling-update call resumes the same walk without a new root and skips
 * paths already returned. Each found file becomes a SuggestPrompt whose id is its presentable URL,
 * and the icon lookup later reads that id as a path.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileElement;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 文件
 */
public class FileChatContextRefProvider implements ChatContextRefProvider {

    private static final Logger LOG = Logger.getInstance(FileChatContextRefProvider.class);

    /**
     * Paths already tested since the last listSuggestPrompts, including files the query rejected,
     * so a file that was among the quick files is not offered again by the tree walk or by a later
     * rolling update.
     */
    private Set<String> renderedFileIds = new HashSet<>();

    /**
     * Pending work of the breadth-first walk, holding both single files and directories; it
     * survives between calls so getRollingUpdateSuggestPrompts continues where the previous walk
     * stopped.
     */
    private Queue<VirtualFile> queue = new LinkedList<>();

    @Override
    public void setup(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        // Only a non-blank path gets an icon, and a null icon from the lookup leaves the button's
        // existing icon in place.
        String filePath = tag.getFilePath();
        if (StringUtils.isNotBlank(filePath)) {
            Icon icon = IconUtil.getFileTypeIcon(project, filePath);
            if (icon != null) {
                tagComponent.setIcon(icon);
            }
        }
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton tagComponent) {
        String filePath = tag.getFilePath();
        if (StringUtils.isNotBlank(filePath)) {
            LineRange range = null;
            if (tag.getStatLine() != null && tag.getEndLine() != null) {
                range = LineRange.builder().startLine(tag.getStatLine() - 1).endLine(tag.getEndLine() - 1).build();
            }
            EditorUtil.openEditorFile(project, filePath, range, tagComponent);
        }
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // Fresh state so a new query starts from scratch instead of continuing the previous walk
        // or hiding files that were already shown.
        renderedFileIds = new HashSet<>();
        queue = new LinkedList<>();
        SuggestPrompt fileSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        return listAllFiles(project, query).stream()
                .map(e -> getSuggestPrompt(e, fileSuggestPrompt, project))
                .collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        // The task runs on the calling thread, so get returns at once; an exception from the icon
        // lookup comes back as ExecutionException, is logged, and null is returned. The id here is
        // the presentable URL set by getSuggestPrompt.
        RunnableFuture<Icon> task = new FutureTask<>(() -> IconUtil.getFileTypeIcon(project, suggestPrompt.getId()));
        task.run();
        Icon icon = null;
        try {
            icon = task.get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.warn("Get file icon failed", e);
        }
        return icon;
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {
        //do nothing
    }

    @NotNull
    public static SuggestPrompt getSuggestPrompt(VirtualFile file, SuggestPrompt fileSuggestPrompt, Project project) {
        // The id is the presentable URL and the description is that URL with every occurrence of
        // the base path removed, e.g. base /work/app and URL /work/app/src/Main.java give
        // /src/Main.java.
        SuggestPrompt suggestPrompt = new SuggestPrompt(file.getPresentableUrl(),
                file.getName(), StringUtils.replace(file.getPresentableUrl(), project.getBasePath(), ""),
                ChatContextTypeEnum.FILE.getType(), null, "context", false);
        suggestPrompt.setType("context");
        suggestPrompt.setComponentType(ComponentTypeEnum.COMBOBOX.getType());
        suggestPrompt.setContextProvider(fileSuggestPrompt);
        Map<String, Object> extra = new HashMap<>();
        extra.put("contextType", ChatContextTypeEnum.FILE.getType());
        extra.put("fileType", file.getFileType().getName());
        suggestPrompt.setExtra(extra);
        return suggestPrompt;
    }

    private List<VirtualFile> listAllFiles(Project project, String query) {
        // An empty or null query lists files without a name test; the keyword branch hands the
        // same query to the same walk.
        return StringUtils.isEmpty(query) ? doListAllFiles(project, null) : doListAllFilesWithKeyword(project, query);
    }

    private List<VirtualFile> doListAllFilesWithKeyword(Project project, String query) {
        return doListAllFiles(project, query);
    }

    private List<VirtualFile> doListAllFiles(Project project, String query) {
        // With no base path, or no existing root directory, nothing is walked and the quick files
        // are not queued either.
        if (null == project.getBasePath()) {
            return Collections.emptyList();
        }

        VirtualFile rootDir = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
        if (rootDir == null || !rootDir.exists()) {
            return Collections.emptyList();
        }

        // Quick files enter the queue before the root, which searchFiles appends, so they are
        // polled first and appear ahead of tree results.
        processQuickFiles(project, query);
        return searchFiles(project, rootDir, query);
    }

    private void processQuickFiles(Project project, String query) {
        VirtualFile currentFile = getCurrentFile(project, query);
        if (currentFile != null) {
            // The current file is usually also an open file; the duplicate is dropped later
            // through renderedFileIds when it is polled.
            queue.add(currentFile);
        }
        queue.addAll(listOpenedFiles(project, query));
        queue.addAll(listRecentFiles(project, query));
    }

    private List<VirtualFile> listAllProjectFiles(Project project, String query) {
        return FileUtil.searchVirtualFilesByNamesIgnoringCase(project, query);
    }

    private VirtualFile getCurrentFile(Project project, String query) {
        VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
        if (selectedFiles.length > 0) {
            // Whenever any selected file passes the filter, the first selected file is the one
            // returned.
            List<VirtualFile> selectFileList = filterFilesByQuery(project, Arrays.asList(selectedFiles), query);
            if (!selectFileList.isEmpty()) {
                return selectedFiles[0];
            }
        }
        return null;
    }

    private List<VirtualFile> listOpenedFiles(Project project, String query) {
        VirtualFile[] openFilesArray = FileEditorManager.getInstance(project).getOpenFiles();
        return filterFilesByQuery(project, Arrays.asList(openFilesArray), query);
    }

    private List<VirtualFile> listRecentFiles(Project project, String query) {
        // History files get the same filter as open files; overlaps with the open files are
        // removed by renderedFileIds during the walk.
        List<VirtualFile> historyFiles = EditorHistoryManager.getInstance(project).getFileList();
        historyFiles = filterFilesByQuery(project, historyFiles, query);
        return historyFiles;
    }

    private void listChildFiles(Project project, String query, VirtualFile parentDir, List<VirtualFile> allChildFiles, int fileCount) {
        // Depth-first collection that stops as soon as allChildFiles holds fileCount entries; the
        // limit is checked again inside the loop because a recursive call may fill the list
        // partway through.
        if (allChildFiles.size() >= fileCount) {
            return;
        }
        if (!FileUtil.isValidDirectory(parentDir)) {
            return;
        }
        VirtualFile[] childList = parentDir.getChildren();
        if (childList == null || childList.length == 0) {
            return;
        }
        for (VirtualFile child : childList) {
            if (allChildFiles.size() >= fileCount) {
                return;
            }
            if (FileElement.isFileHidden(child)) {
                continue;
            }
            if (child.isDirectory()) {
                // 递归处理子目录
                listChildFiles(project, query, child, allChildFiles, fileCount);
            } else {
                // The single file is wrapped in a list so it goes through the same query and
                // project-file filter.
                List<VirtualFile> childFiles = new ArrayList<>(Arrays.asList(child));
                allChildFiles.addAll(filterFilesByQuery(project, childFiles, query));
            }
        }
    }

    private List<VirtualFile> searchFiles(Project project, VirtualFile root, String query) {
        // The limit is checked only before each poll, and all direct files of one directory are
        // added in a single pass, so the result can exceed 30.
        final long fileCount = 30;

        List<VirtualFile> fileList = new ArrayList<>();

        if (null != root) {
            // A null root, as in rolling updates, means only the leftover queue is consumed.
            queue.offer(root);
        }

        RunnableFuture<Void> future = new FutureTask<>(() -> {
            while (!queue.isEmpty() && fileList.size() < fileCount) {
                VirtualFile curFile = queue.poll();
                if (null == curFile) {
                    continue;
                }
                if (!curFile.isDirectory()) {
                    // Files polled from the queue, such as the quick files, also pass the rule
                    // check. Each path is recorded even when the filter rejects it, so every file
                    // is tested at most once per session.
                    if (!renderedFileIds.contains(curFile.getPath()) && !FileUtil.isRuleDirectory(curFile)) {
                        fileList.addAll(filterFilesByQuery(project, Collections.singletonList(curFile), query));
                        renderedFileIds.add(curFile.getPath());
                    }
                } else {
                    VirtualFile[] childList = curFile.getChildren();
                    for (VirtualFile child : childList) {
                        if (FileElement.isFileHidden(child)) {
                            continue;
                        }
                        if (child.isDirectory()) {
                            // Subdirectories are queued rather than entered now. This gives
                            // breadth-first order, with all of the root's own files before files
                            // one level deeper.
                            if (FileUtil.isValidDirectory(child) && !FileUtil.isRuleDirectory(child)) {
                                queue.offer(child);
                            }
                        } else {
                            // Direct child files skip the rule check and get only the duplicate,
                            // query and project-file tests.
                            if (!renderedFileIds.contains(child.getPath())) {
                                fileList.addAll(filterFilesByQuery(project, Collections.singletonList(child), query));
                                renderedFileIds.add(child.getPath());
                            }
                        }
                    }
                }
            }
            return null;
        });
        try {
            // run executes the loop on this thread before get is called. If the loop throws, get
            // rethrows the exception wrapped and it is logged. Either way the files gathered so
            // far are returned, because the lambda fills fileList in place.
            future.run();
            future.get(3, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LOG.warn("search files timeout: " + e.getMessage(), e);
        } catch (Exception e) {
            LOG.warn("search files error", e);
        }
        return fileList;
    }

    private List<VirtualFile> filterFilesByQuery(Project project, List<VirtualFile> files, String query) {
        if (CollectionUtils.isEmpty(files)) {
            // A null or empty input is returned unchanged.
            return files;
        }

        files = files.stream().filter(virtualFile -> {
            // The name is lowercased but the query is used as given, in a substring test: query
            // "util" matches FileUtil.java. An empty query skips the name test, but the
            // project-file check still applies.
            if (StringUtils.isNotEmpty(query) && !virtualFile.getName().toLowerCase().contains(query)) {
                return false;
            }
            return FileUtil.isValidProjectFile(project, virtualFile);
        }).collect(Collectors.toList());
        return files;
    }

    public static boolean typeOfFile(String type) {
        // True for the FILE, CURRENT_FILE and SELECTED_CODE types and false for any other value,
        // including null.
        return ChatContextTypeEnum.FILE.getType().equals(type)
                || ChatContextTypeEnum.CURRENT_FILE.getType().equals(type)
                || ChatContextTypeEnum.SELECTED_CODE.getType().equals(type);
    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        SuggestPrompt fileSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        // Resumes the queue left by the last listSuggestPrompts; if none ran, or the queue is
        // drained, the result is empty.
        return searchFiles(project, null, query).stream()
                .map(e -> getSuggestPrompt(e, fileSuggestPrompt, project))
                .collect(Collectors.toList());
    }
}

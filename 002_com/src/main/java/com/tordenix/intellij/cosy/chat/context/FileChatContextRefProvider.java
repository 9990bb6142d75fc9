/*
 * Supplies file references for chat context: it puts a file-type icon on a file tag, opens the
 * referenced file (optionally at a line range) when the tag is clicked, and builds file
 * suggestions for a query. Suggestions come from a breadth-first walk. The walk starts with the
 * selected editor file, the open files and the editor history, then continues from the project
 * root, and stops once about 30 matches are collected. The walk's queue and the set of paths
 * already returned are instance fields. listSuggestPrompts resets them, and
 * getRollingUpdateSuggestPrompts continues from where the last walk stopped to fetch the next
 * batch.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.chat.model.LineRange;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.IconUtil;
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

public class FileChatContextRefProvider implements ChatContextRefProvider {

    private static final Logger LOG = Logger.getInstance(FileChatContextRefProvider.class);

    /**
     * Paths already examined by the walk since the last listSuggestPrompts call. This keeps a file
     * that is both open and in the editor history, or reached again under the root, from being
     * returned twice, including across rolling updates.
     */
    private Set<String> renderedFileIds = new HashSet<>();
    /**
     * Pending files and directories for the breadth-first walk. Whatever is left when a batch
     * fills up is what the next getRollingUpdateSuggestPrompts call resumes from.
     */
    private Queue<VirtualFile> queue = new LinkedList<>();

    @Override
    public void setup(Project project, ChatContextTag model, ChatContextTagButton component) {
        String filePath = model.getFilePath();
        // Only a non-blank path gets an icon; when no icon is found, the button keeps whatever
        // icon it already had.
        if (StringUtils.isNotBlank(filePath)) {
            Icon fileTypeIcon = IconUtil.getFileTypeIcon(project, filePath);
            if (null != fileTypeIcon) {
                component.setIcon(fileTypeIcon);
            }
        }
    }

    @Override
    public void click(Project project, ChatContextTag model, ChatContextTagButton component) {
        String filePath = model.getFilePath();
        if (StringUtils.isNotBlank(filePath)) {
            LineRange lineRange = null;
            if (null != model.getStatLine() && null != model.getEndLine()) {
                lineRange = LineRange.builder()
                        .startLine(model.getStatLine() - 1)
                        .endLine(model.getEndLine() - 1).build();
            }
            EditorUtil.openEditorFile(project, filePath, lineRange, component);
        }
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // Fresh state for a new query, so paths examined for an earlier query are not held back by
        // de-duplication and old queue entries are not resumed.
        renderedFileIds = new HashSet<>();
        queue = new LinkedList<>();
        // The FILE scope prompt is looked up once and attached to every suggestion as its context
        // provider.
        SuggestPrompt fileSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        return listAllFiles(project, query).stream()
                .map(e -> getSuggestPrompt(e, fileSuggestPrompt, project))
                .collect(Collectors.toList());
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        // The task runs in place on the calling thread. A failure in the icon lookup comes out of
        // get as ExecutionException, is logged, and the method returns null.
        RunnableFuture<Icon> task = new FutureTask<>(() -> {
            return IconUtil.getFileTypeIcon(project, suggestPrompt.getId());
        });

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
    public void clickFromMarkdownPanel(Project project, ChatContextTag chatContextTag, JComponent component) {

    }

    @NotNull
    public static SuggestPrompt getSuggestPrompt(VirtualFile file, SuggestPrompt fileSuggestPrompt, Project project) {
        // The first value is the full presentable path, which getIconOfSuggestPrompt later reads
        // back as a path. The third strips every occurrence of the project base path, so with base
        // /work/app the path /work/app/src/A.java becomes /src/A.java.
        SuggestPrompt suggestPrompt = new SuggestPrompt(file.getPresentableUrl(), file.getName(),
                StringUtils.replace(file.getPresentableUrl(), project.getBasePath(), ""),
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
        List<VirtualFile> allFiles;
        // An empty or null query becomes null so the filter applies no name test; both branches
        // end in the same walk.
        if (StringUtils.isEmpty(query)) {
            allFiles = doListAllFiles(project, null);
        } else {
            allFiles = doListAllFilesWithKeyword(project, query);
        }
        return allFiles;
    }


    /**
     * 筛选出包含指定关键字的文件集合
     */
    private List<VirtualFile> doListAllFilesWithKeyword(Project project, String query) {
        return doListAllFiles(project, query);
    }

    private List<VirtualFile> doListAllFiles(Project project, String query) {
        // Without a base path, or a root directory that exists on the local file system, no search
        // runs and the queue is left unchanged.
        if (null == project.getBasePath()) {
            return Collections.emptyList();
        }

        VirtualFile rootDir = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
        if (rootDir == null || !rootDir.exists()) {
            return Collections.emptyList();
        }

        // Quick files are queued ahead of the root so they are returned first, in the order
        // selected file, open files, then history.
        processQuickFiles(project, query);

        List<VirtualFile> allFiles = searchFiles(project, rootDir, query);

        return allFiles;
    }

    /**
     * 处理快捷文件
     */
    private void processQuickFiles(Project project, String query) {

        VirtualFile currentFile = getCurrentFile(project, query);
        if (null != currentFile) {
            queue.add(currentFile);
        }

        queue.addAll(listOpenedFiles(project, query));

        queue.addAll(listRecentFiles(project, query));
    }

    /**
     * 文件查询
     *
     * @param project 当前项目
     * @param query   查询字符串，用于过滤文件
     * @return 返回与查询字符串匹配的所有文件的列表
     */
    private List<VirtualFile> listAllProjectFiles(Project project, String query) {
        return FileUtil.searchVirtualFilesByNamesIgnoringCase(project, query);
    }

    /**
     * 获取当前文件
     *
     * @param project 当前项目
     * @return VirtualFile 当前文件，如果没有选中文件，则返回null
     */
    private VirtualFile getCurrentFile(Project project, String query) {
        // Returns the first selected file as soon as any selected file passes the name and project
        // filter; with nothing selected it returns null.
        VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
        if (selectedFiles.length > 0) {
            List<VirtualFile> selectFileList = filterFilesByQuery(project, Arrays.asList(selectedFiles), query);
            if (!selectFileList.isEmpty()) {
                return selectedFiles[0];
            }
        }

        return null;
    }

    /**
     * 获取当前在IntelliJ IDEA编辑器中打开的文件列表
     *
     * @param project 当前项目
     * @return 包含所有打开文件的虚拟文件对象列表
     */
    private List<VirtualFile> listOpenedFiles(Project project, String query) {
        VirtualFile[] openFilesArray = FileEditorManager.getInstance(project).getOpenFiles();
        return filterFilesByQuery(project, Arrays.asList(openFilesArray), query);
    }

    private List<VirtualFile> listRecentFiles(Project project, String query) {
        EditorHistoryManager editorHistoryManager = EditorHistoryManager.getInstance(project);
        List<VirtualFile> historyFiles = editorHistoryManager.getFileList();
        historyFiles = filterFilesByQuery(project, historyFiles, query);

        return historyFiles;
    }

    /**
     * 遍历指定目录下的文件和目录
     * 递归地遍历目录直到达到指定的文件数量限制
     *
     * @param parentDir     父目录，用于开始遍历
     * @param allChildFiles 存储遍历过程中收集到的所有子文件
     * @param fileCount     遍历的最大文件数量，达到这个数量后停止遍历
     */
    private void listChildFiles(Project project, String query, VirtualFile parentDir, List<VirtualFile> allChildFiles, int fileCount) {
        // 检查是否已达到文件数量限制，如果是，则通过return语句退出方法，不再继续遍历
        if (allChildFiles.size() >= fileCount) return;
        if (!FileUtil.isValidDirectory(parentDir)) return;
        // 获取父目录下的所有文件和目录，如果目录为空则退出方法
        VirtualFile[] childList = parentDir.getChildren();
        if (childList == null || childList.length == 0) return;

        // 遍历每个文件和目录
        for (VirtualFile child : childList) {
            // 检查是否已达到文件数量限制，如果是，则通过return语句退出方法，不再继续遍历
            if (allChildFiles.size() >= fileCount) return;
            if (FileElement.isFileHidden(child)) {
                continue;
            }
            if (child.isDirectory()) {// 如果是目录，则递归遍历
                listChildFiles(project, query, child, allChildFiles, fileCount);

            } else {// 如果是文件，则将文件添加到结果列表中
                // 过滤出符合查询条件的文件
                List<VirtualFile> childFiles = new ArrayList<>(Arrays.asList(child));
                allChildFiles.addAll(filterFilesByQuery(project, childFiles, query));
            }
        }
    }

    /**
     * 搜索文件
     */
    private List<VirtualFile> searchFiles(Project project, VirtualFile root, String query) {
        // Breadth-first walk over the shared queue. A file is returned if it passes the query
        // filter and its path was not examined before. A directory has its visible children
        // examined, and sub-directories that pass isValidDirectory and are not rule directories go
        // to the back of the queue. A null root adds nothing, so the walk only resumes the
        // leftover queue.
        List<VirtualFile> fileList = new ArrayList<>();

        if (null != root) {
            queue.offer(root);
        }

        RunnableFuture<Void> future = new FutureTask<>(() -> {
            // The limit of 30 is checked only before each queue entry, so one directory can push
            // the list past it: with 25 files collected, a directory holding 10 matching files
            // yields 35.
            while (!queue.isEmpty() && fileList.size() < 30L) {
                VirtualFile curFile = queue.poll();

                if (null == curFile) {
                    continue;
                }

                if (curFile.isDirectory()) {
                    VirtualFile[] childList = curFile.getChildren();
                    for (VirtualFile child : childList) {
                        if (FileElement.isFileHidden(child)) {
                            continue;
                        }
                        if (child.isDirectory()) {
                            if (FileUtil.isValidDirectory(child) && !FileUtil.isRuleDirectory(child)) {
                                queue.offer(child);
                            }
                        } else {
                            // 去重
                            if (!renderedFileIds.contains(child.getPath())) {

                                fileList.addAll(filterFilesByQuery(project, Collections.singletonList(child), query));
                                renderedFileIds.add(child.getPath());
                            }
                        }

                    }

                } else {
                    // Entries that are not directories come from the quick-file list; besides
                    // de-duplication, they are skipped when FileUtil.isRuleDirectory accepts them.
                    if (!renderedFileIds.contains(curFile.getPath()) && !FileUtil.isRuleDirectory(curFile)) {

                        fileList.addAll(filterFilesByQuery(project, Collections.singletonList(curFile), query));
                        renderedFileIds.add(curFile.getPath());
                    }
                }

            }

            return null;
        });

        try {
            // run executes the walk on this thread. A failure inside it is rethrown by get wrapped
            // in ExecutionException and only logged, and either way the files gathered so far are
            // returned.
            future.run();
            future.get(3L, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LOG.warn("search files timeout: " + e.getMessage(), e);
        } catch (Exception e) {
            LOG.warn("search files error", e);
        }


        return fileList;
    }

    /**
     * 根据查询字符串过滤文件列表
     *
     * @param files 待过滤的文件列表
     * @param query 查询字符串，用于过滤文件名
     * @return 返回过滤后的文件列表，仅包含文件名中包含查询字符串的文件
     */
    private List<VirtualFile> filterFilesByQuery(Project project, List<VirtualFile> files, String query) {
        // An empty or null list is returned as given.
        if (CollectionUtils.isEmpty(files)) {
            return files;
        }
        // 使用stream和filter方法过滤文件列表，仅保留文件名中包含查询字符串的文件
        files = files.stream().filter(virtualFile -> {
            // The file name is lowercased before the contains test and the query is used as
            // passed, so query util matches StringUtil.java. Every file must also pass
            // isValidProjectFile.
            if (StringUtils.isNotEmpty(query) && !virtualFile.getName().toLowerCase().contains(query)) {
                return false;
            }
            return FileUtil.isValidProjectFile(project, virtualFile);
        }).collect(Collectors.toList());

        return files;
    }

    public static boolean typeOfFile(String type) {
        // True only for the FILE, CURRENT_FILE and SELECTED_CODE type strings.
        return ChatContextTypeEnum.FILE.getType().equals(type) ||
                ChatContextTypeEnum.CURRENT_FILE.getType().equals(type) ||
                ChatContextTypeEnum.SELECTED_CODE.getType().equals(type);
    }

    @Override
    public List<SuggestPrompt> getRollingUpdateSuggestPrompts(Project project, String query) {
        SuggestPrompt fileSuggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        // Passes no root, so this only drains what the previous walk left in the queue, skipping
        // paths already examined. Without an earlier listSuggestPrompts call the queue is empty,
        // and so is the result.
        return searchFiles(project, null, query).stream()
                .map(e -> getSuggestPrompt(e, fileSuggestPrompt, project))
                .collect(Collectors.toList());
    }
}

/*
 * Keeps an in-memory history of edits as text diff patches, fed by document change events.
 * recordFileContent captures the starting text of a file and of the current edit.
 * generateDiffPatch, through two 50 ms debouncers, folds nearby edits into a pending old/new
 * fragment pair and stores a patch once an edit no longer merges. A second track diffs each file's
 * first recorded text against its current text. getDiffHistory, getFullDiffHistory and
 * getLastestDiffHistory turn these into DiffHistory results, and getDiffHistory also trims the
 * oldest patches to keep the JSON size within a limit, removing them from the store too.
 */
package com.tordenix.intellij.cosy.editor;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.processor.CompletionEditPredictActionProcessor;
import com.tordenix.intellij.cosy.core.lsp.model.params.DiffHistory;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DiffHistoryManagerImpl implements DiffHistoryManager {

    private static final Logger log = Logger.getInstance(CompletionEditPredictActionProcessor.class);

    private final Debouncer debouncer = new Debouncer();
    private final Debouncer fullFileDebouncer = new Debouncer();
    
    private final static int MAX_CAPACITY = 50;
    private final static int MAX_CAPACITY_FULL_FILE = 16;
    /**
     * Limit on the summed JSON string length of the list getDiffHistory returns, not on the raw
     * patch text.
     */
    private final static int MAX_DIFF_PATCHES_LENGTH = 6000;
    /**
     * An edit whose inserted text spans more lines than this is treated as a bulk change, such as
     * reformatting, and is never merged.
     */
    private final static int MAX_LINES_SINGLE_TYPING = 5;
    /**
     * Five minutes in milliseconds; a pending change older than this is closed rather than
     * extended.
     */
    private final static long MAX_INTERVAL_DIFF_MERGE = 5 * 60 * 1000;

    /**
     * Finished patches keyed by the timestamp of their new fragment. Access order is off, so
     * iteration is insertion order and the oldest entry is dropped once the size passes 50. A
     * second patch with the same millisecond key replaces the value but keeps the old position.
     */
    private final LinkedHashMap<Long, DiffPatch> diffPatches = new LinkedHashMap<Long, DiffPatch>(16, .75f, false) {
        private static final long serialVersionUID = -8160183099620620189L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, DiffPatch> eldest) {
            return size() > MAX_CAPACITY;
        }
    };
    /**
     * One full-file patch per path. A repeated put for the same path updates the value without
     * moving it, so eviction past 16 removes the path recorded first, not the least recently
     * edited one.
     */
    private final LinkedHashMap<String, DiffPatch> fullFileDiffPatches = new LinkedHashMap<String, DiffPatch>(16,
            .75f, false) {
        private static final long serialVersionUID = -8160183099620620189L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, DiffPatch> eldest) {
            return size() > MAX_CAPACITY_FULL_FILE;
        }
    };
    /**
     * Baseline text per path, written once by recordFileContent and compared against the live text
     * by the full-file debounced task.
     */
    private final LinkedHashMap<String, String> fullFileContent = new LinkedHashMap<String, String>(16, .75f,
            false) {
        private static final long serialVersionUID = -8160183099620620189L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_CAPACITY_FULL_FILE;
        }
    };
    /**
     * oldChange is the text the pending change is diffed from and newChange is the newest merged
     * state; while newChange is null, no change is pending.
     */
    private ChangedFileFragment oldChange = null;
    private ChangedFileFragment newChange = null;
    /**
     * Patch last computed from the pending pair; getLastestDiffHistory returns it before looking
     * at stored patches.
     */
    private DiffPatch latestPatch = null;

    public DiffHistoryManagerImpl() {
    }

    @Override
    public void generateDiffPatch(@NotNull DocumentEvent event) {
        // 此处用防抖是为了处理连续、批量等持续修改的情况
        
        Document document = event.getDocument();
        VirtualFile virtualFile = FileDocumentManager.getInstance()
                                                     .getFile(document);
        if (null == virtualFile) {
            return;
        }
        String filePath = virtualFile.getPresentableUrl();

        // 更新完整文件内容的差异
        fullFileDebouncer.debounce(() -> {
            // Only files whose baseline was stored by recordFileContent get a full-file patch; the
            // range fields are zero because the patch covers the whole file.
            if (fullFileContent.containsKey(filePath)) {
                String patch = DiffUtil.generateDiffPatch(fullFileContent.get(filePath), document.getText());
                fullFileDiffPatches.put(filePath, new DiffPatch(filePath, patch, 0, 0, 0, 0));
            }
        }, 50, TimeUnit.MILLISECONDS);

        // Captured outside the debounced task so the key reflects when the event arrived rather
        // than when the task runs.
        long timestamp = System.currentTimeMillis();
        // 更新差异内容
        debouncer.debounce(() -> {
            int startLine = document.getLineNumber(event.getOffset());
            CharSequence newFragment = event.getNewFragment();
            int newLineCount = countLines(newFragment.toString());
            int endLine = startLine + newLineCount;

            // 检查是否需要合并改动
            if (shouldMerge(event, filePath)) {
                // When merging, the pending new state is simply replaced by the current document
                // text, so successive nearby keystrokes become one old-to-new patch.
                newChange = new ChangedFileFragment(timestamp, filePath, startLine, endLine, document.getText());
            } else if (null != oldChange) {
                // 如果不需要合并，生成新的补丁
                if (null != newChange) {
                    // Closing a pending change stores its patch and makes its new text the base
                    // for the next one, so consecutive patches chain without gaps.
                    String patch = DiffUtil.generateDiffPatch(oldChange.getText(), newChange.getText());
                    DiffPatch diffPatch = new DiffPatch(filePath, patch, oldChange.start, oldChange.end, newChange.start,
                            newChange.end);
                    diffPatches.put(newChange.timestamp, diffPatch);
                    oldChange = newChange;
                }
                newChange = new ChangedFileFragment(timestamp, filePath, startLine, endLine, document.getText());
            } else {
                // 第一个改动
                oldChange = new ChangedFileFragment(timestamp, filePath, startLine, endLine, document.getText());
                newChange = null;
            }
            // 刷新最新补丁
            if (null != oldChange && null != newChange) {
                String patch = DiffUtil.generateDiffPatch(oldChange.getText(), newChange.getText());
                this.latestPatch = new DiffPatch(filePath, patch, oldChange.start, oldChange.end, newChange.start, newChange.end);
            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<DiffHistory> getDiffHistory(Project project) {
        // 按照插入顺序转换
        List<DiffHistory> patches =
                diffPatches.values()
                           .stream()
                           .map(e -> new DiffHistory(toProjectRelativePath(e.getFilePath(), project), e.getPatch()))
                           .collect(Collectors.toList());
        // 把当前更新的差异也带上
        if (null != oldChange && null != newChange) {
            // The still-open change is appended last, so it is the newest entry and the last one
            // truncation would drop.
            String patch = DiffUtil.generateDiffPatch(oldChange.getText(), newChange.getText());
            patches.add(new DiffHistory(toProjectRelativePath(newChange.filePath, project), patch));
            // 刷新最新补丁
            this.latestPatch = new DiffPatch(newChange.filePath, patch, oldChange.start, oldChange.end, newChange.start, newChange.end);
        }

        // 如果长度超过了最大长度，要把前面一些差异截断掉，仅保留后面的内容
        int count = getTruncateCount(patches);
        if (count > 0) {
            log.info("truncated count: " + count);
            log.debug("patches before truncate: " + JSONObject.toJSONString(patches));
            // 从前面截断掉一些补丁，保留后面的
            patches = patches.subList(count, patches.size());
            log.debug("patches after truncate: " + JSONObject.toJSONString(patches));
        }

        // 移除被截断的差异
        while (count-- > 0 && !diffPatches.isEmpty()) {
            diffPatches.remove(diffPatches.keySet().iterator().next());
        }

        return patches;
    }

    @Override
    public List<DiffHistory> getFullDiffHistory(Project project) {
        // Unlike getDiffHistory, nothing is truncated here; the size is bounded only by the
        // 16-path cap.
        return fullFileDiffPatches.values()
                                  .stream()
                                  .map(e -> new DiffHistory(toProjectRelativePath(e.getFilePath(), project),
                                          e.getPatch()))
                                  .collect(Collectors.toList());
    }

    @Override
    public void recordFileContent(@NotNull DocumentEvent event) {
        Document document = event.getDocument();
        VirtualFile virtualFile = FileDocumentManager.getInstance()
                                                     .getFile(document);
        if (null == virtualFile) {
            return;
        }
        String filepath = virtualFile.getPresentableUrl();
        // 更新完整内容
        if (!fullFileContent.containsKey(filepath)) {
            fullFileContent.put(filepath, document.getText());
        }

        // 更新起始内容
        int startLine = document.getLineNumber(event.getOffset());
        int endLine = startLine + countLines(event.getNewFragment()
                                                  .toString());
        // The base fragment is reset only when none exists or the edit moves to another file;
        // within the same file the existing base is kept so merged edits diff against it.
        if (null == oldChange || !oldChange.filePath.equals(filepath)) {
            oldChange = new ChangedFileFragment(System.currentTimeMillis(), filepath, startLine, endLine,
                    document.getText());
        }
    }
    
    @Override
    public DiffHistory getLastestDiffHistory() {
        if (null != latestPatch) {
            // The stored path stays absolute here because no project is available to make it
            // relative.
            return new DiffHistory(latestPatch.getFilePath(), latestPatch.getPatch());
        }
        
        // 返回最后添加的一个
        if (MapUtils.isNotEmpty(diffPatches)) {
            List<DiffHistory> patches =
                    diffPatches.values()
                               .stream()
                               .map(e -> new DiffHistory(e.getFilePath(), e.getPatch()))
                               .collect(Collectors.toList());
            return patches.get(patches.size() - 1);
        }

        return null;
    }

    /**
     * Returns true when nothing is pending. Returns false when the file differs, the pending
     * change is older than five minutes, or the fragment exceeds five lines. Otherwise it returns
     * true only when the two line ranges, each padded by three lines, overlap.
     */
    private boolean shouldMerge(DocumentEvent event, String filepath) {
        Document document = event.getDocument();

        // 没有待合并的改动时直接作为新改动
        if (null == newChange) {
            return true;
        }
        if (!filepath.equals(newChange.getFilePath())) {
            return false;
        }
        // 5分钟超时
        if (System.currentTimeMillis() - newChange.getTimestamp() > MAX_INTERVAL_DIFF_MERGE) {
            return false;
        }
        // 单次改动的行数如果大于某个值则认为是批量修改，比如运行格式化代码
        if (countLines(event.getNewFragment()
                            .toString()) > MAX_LINES_SINGLE_TYPING) {
            return false;
        }
        // 如果多个改动距离太远则单独作为一次差异
        int startLine = Math.max(0, document.getLineNumber(event.getOffset()) - 3);
        int endLine = Math
                .min(startLine + countLines(event.getNewFragment()
                                                  .toString()) + 3, document.getLineCount());
        return Math.max(0, newChange.getStart() - 3) <= endLine && Math.min(newChange.getEnd() + 3, document.getLineCount()) >= startLine;
    }

    /**
     * Returns 0 for empty text and 1 when no separator is found. Otherwise it splits on the
     * separator, and split drops trailing empty strings, so with a \n separator "a\nb" gives 2 and
     * "a\n" gives 1.
     */
    private static int countLines(String content) {
        if (StringUtils.isEmpty(content)) {
            return 0;
        }
        String separator = FileUtil.getLineSeparator(content);
        if (null == separator) {
            return 1;
        }
        return content.split(separator).length;
    }

    /**
     * Counts how many leading entries, measured by each entry's JSON length, must be dropped until
     * the total is at most MAX_DIFF_PATCHES_LENGTH. The count can equal the list size when even
     * the last entry alone is too long.
     */
    private int getTruncateCount(List<DiffHistory> diffHistory) {
        int totalLength = calculateTotalLength(diffHistory);
        int i = 0;
        while (i < diffHistory.size() && totalLength > MAX_DIFF_PATCHES_LENGTH) {
            totalLength -= JSONObject.toJSONString(diffHistory.get(i))
                                     .length();
            i++;
        }
        return i;
    }

    private int calculateTotalLength(List<DiffHistory> diffHistory) {
        int totalLength = 0;
        for (DiffHistory patch : diffHistory) {
            totalLength += JSONObject.toJSONString(patch)
                                     .length();
        }
        return totalLength;
    }

    /**
     * Strips the project directory plus a separator from the front of a path, so for a project at
     * /work/app the path /work/app/src/A.java becomes src/A.java. Paths outside the project, or
     * given with no project, are returned unchanged.
     */
    private String toProjectRelativePath(String absolutePath, Project project) {
        if (StringUtils.isEmpty(absolutePath)) {
            return absolutePath;
        }
        if (null == project || StringUtils.isEmpty(project.getPresentableUrl())) {
            return absolutePath;
        }
        String basePath = project.getPresentableUrl() + File.separator;
        if (StringUtils.isEmpty(basePath)) {
            return absolutePath;
        }
        if (absolutePath.startsWith(basePath)) {
            return absolutePath.replace(basePath, "");
        } else {
            return absolutePath;
        }
    }

    @Override
    public void dispose() {
    }


    /**
     * One diff: start1/end1 are the line range of the base fragment and start2/end2 that of the
     * new one, all zero for full-file patches.
     */
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    @Data
    @ToString
    static class DiffPatch {
        private String filePath;
        private String patch;
        private int start1;
        private int end1;
        private int start2;
        private int end2;
    }

    /**
     * A snapshot of the whole document text, with the line range and time of the edit that
     * produced it.
     */
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode
    @Data
    @ToString
    static class ChangedFileFragment {
        private long timestamp;
        private String filePath;
        private int start;
        private int end;
        private String text;
    }
}

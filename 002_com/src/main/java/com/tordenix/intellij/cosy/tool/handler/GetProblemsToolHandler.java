/*
 * Collects error-severity problems for the requested files by running IDE code analysis in a
 * background task. For each problem it reports the file, line, message and source line. handle
 * resets a shared future, starts the task through getHighlights, and then blocks for up to four
 * minutes. The wait ends when an analysis method or the task's onCancel/onFinished callback
 * completes the future. The task uses MainPassesRunner when isSupport finds it by reflection, and
 * otherwise falls back to CodeSmellDetectorImpl. Results go into a list created by handle, which
 * is returned even after a timeout with whatever was added by then.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.cosy.tool.model.ProblemItem;
import com.tordenix.intellij.qoder.tool.model.ProblemPosition;
import com.tordenix.intellij.cosy.tool.model.ProblemRange;
import com.intellij.codeInsight.CodeSmellInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vcs.impl.CodeSmellDetectorImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class GetProblemsToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(GetProblemsToolHandler.class);

    /**
     * Used both as the title of the background task and as the name passed to the MainPassesRunner
     * constructor.
     */
    private static final String CODE_SMELL_PROFILE_NAME = "Get Problems";

    /**
     * Replaced at the start of each handle call. It is completed with true when analysis ends,
     * with false on failure or cancellation, and is cancelled on timeout.
     */
    private CompletableFuture<Boolean> getProblemFuture = new CompletableFuture<>();

    /**
     * Set by the background task when it starts, so that handle can cancel a still-running
     * analysis. It stays null until the task runs.
     */
    private ProgressIndicator getProgressIndicator;

    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        long startTime = System.currentTimeMillis();
        try {
            List<String> requestFilePaths = getRequestFilePaths(request);
            // A missing or empty filePaths parameter succeeds at once with an empty map that has
            // no problems key.
            if (CollectionUtils.isEmpty(requestFilePaths)) {
                return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), new HashMap<>());
            }

            List<ProblemItem> problemItems = new ArrayList<>();

            // Must happen before getHighlights, so that the task and the analysis methods complete
            // this call's future and not an earlier one.
            getProblemFuture = new CompletableFuture<>();

            try {
                getHighlights(project, requestFilePaths, problemItems);
            } catch (Exception e) {
                log.warn("Failed to get highlights", e);
                // If an exception is thrown synchronously, for example while resolving files, no
                // task will complete the future. Completing it with false lets the wait below
                // return immediately.
                if (!getProblemFuture.isDone()) {
                    getProblemFuture.complete(false);
                }
            }

            try {
                // 4 * 60 * 1000 = 240000 ms, which is four minutes. The boolean result is not
                // examined, so the response is built the same way whether analysis succeeded or
                // failed.
                getProblemFuture.get(4 * 60 * 1000, TimeUnit.MILLISECONDS);
            } catch (TimeoutException timeoutException) {
                log.warn("Problem checking timed out，toolCallId=" + request.getToolCallId());
                // Once the future is cancelled, later complete calls from the analysis code or the
                // task callbacks have no effect.
                getProblemFuture.cancel(false); // Mark as timeout
                if (getProgressIndicator != null && getProgressIndicator.isRunning()) {
                    getProgressIndicator.cancel();
                }
            } catch (Exception e) {
                log.warn("Problem checking was interrupted", e);
                if (getProgressIndicator != null && getProgressIndicator.isRunning()) {
                    getProgressIndicator.cancel();
                }
            }

            Map<String, Object> result = new HashMap<>();
            result.put("problems", problemItems);
            // The start time and elapsed time are passed along so the response records how long
            // problem checking took.
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), result, startTime, System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            log.warn("Failed to handle problems check", e);
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "Failed to process problems: " + e.getMessage());
        }
    }

    /**
     * Returns true only when MainPassesRunner can be loaded and has a public runMainPasses(List)
     * method. The application name and baseline version are used only for debug logging.
     */
    private boolean isSupport() {
        ApplicationInfo appInfo = ApplicationInfo.getInstance();
        String appFullApplicationName = appInfo.getFullApplicationName();
        int baselineVersion = appInfo.getBuild().getBaselineVersion();

        Class<?> mainPassesRunnerClass = null;
        try {
            mainPassesRunnerClass = Class.forName("com.intellij.codeInsight.daemon.impl.MainPassesRunner");
        } catch (ClassNotFoundException e) {
            log.debug("GetProblemsToolHandler isSupport: class not Support,appFullApplicationName=" + appFullApplicationName + "&baselineVersion=" + baselineVersion);
            return false;
        }

        try {
            mainPassesRunnerClass.getMethod("runMainPasses", List.class);
        } catch (NoSuchMethodException e) {
            log.debug("GetProblemsToolHandler isSupport: function not Support,appFullApplicationName=" + appFullApplicationName + "&baselineVersion=" + baselineVersion);
            return false;
        }
        log.debug("GetProblemsToolHandler isSupport: Support,appFullApplicationName=" + appFullApplicationName + "&baselineVersion=" + baselineVersion);
        return true;
    }


    /**
     * Paths are resolved under a read action before the task starts, so unusable paths are dropped
     * first. The third constructor argument makes the task cancellable.
     */
    private void getHighlights(Project project, List<String> filePaths, List<ProblemItem> problemItems) {
        List<VirtualFile> virtualFiles = getRequestFiles(project, filePaths);
        Task.Backgroundable task = new Task.Backgroundable(project, CODE_SMELL_PROFILE_NAME, true) {

            public void run(@NotNull ProgressIndicator indicator) {
                getProgressIndicator = indicator;
                // Progress moves only from 0 to 1 around the analysis call; no intermediate
                // fraction is reported.
                indicator.setIndeterminate(false);
                indicator.setFraction(0.0);

                if (isSupport()) {
                    getHighlightsByRunMainPasses(project, virtualFiles, problemItems);
                } else {
                    getHighlightsByCodeSmell(project, virtualFiles, problemItems);
                }

                indicator.setFraction(1.0);
            }

            // Completes the future with false so that a waiting handle returns without waiting the
            // full four minutes.
            public void onCancel() {
                super.onCancel();
                if (!getProblemFuture.isDone()) {
                    getProblemFuture.complete(false);
                }
                log.warn("Problem checking onCancel");
            }

            // If the future is still pending when the task finishes, it is completed with true
            // here so the wait in handle still ends.
            public void onFinished() {
                super.onFinished();
                if (!getProblemFuture.isDone()) {
                    getProblemFuture.complete(true);
                }
                log.debug("Problem checking onFinished");
            }

        };
        // Runs asynchronously, so this method returns at once and handle goes on to wait on the
        // future.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new ProgressIndicatorBase());
    }


    public void getHighlightsByRunMainPasses(Project project, List<VirtualFile> virtualFiles, List<ProblemItem> problemItems) {
        try {
            long currentTime = System.currentTimeMillis();

            InspectionProfileImpl currentProfile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();

            // 使用反射获取 MainPassesRunner 类
            Class<?> mainPassesRunnerClass = Class.forName("com.intellij.codeInsight.daemon.impl.MainPassesRunner");
            Object runner = mainPassesRunnerClass.getConstructor(Project.class, String.class, InspectionProfile.class)
                    .newInstance(project, CODE_SMELL_PROFILE_NAME, currentProfile);

            // 调用 runMainPasses 方法
            Method runMainPassesMethod = mainPassesRunnerClass.getMethod("runMainPasses", List.class);
            // The map returned by reflection links each analysed document to all highlights found
            // in it, of every severity.
            Map<Document, List<HighlightInfo>> infos = (Map<Document, List<HighlightInfo>>) runMainPassesMethod.invoke(runner, virtualFiles);

            // Each document gets an entry even when it has no errors, so the loop below visits
            // every document exactly once.
            Map<Document, List<HighlightInfo>> errorMap = new HashMap<>();
            for (Map.Entry<Document, List<HighlightInfo>> entry : infos.entrySet()) {
                List<HighlightInfo> errorHighlights = new ArrayList<>();
                errorMap.put(entry.getKey(), errorHighlights);

                List<HighlightInfo> highlightInfos = entry.getValue();
                for (HighlightInfo highlightInfo : highlightInfos) {
                    // Only highlights whose severity name is exactly ERROR are kept; all weaker
                    // severities are dropped.
                    if ("ERROR".equals(highlightInfo.getSeverity().myName)) {
                        errorHighlights.add(highlightInfo);
                    }
                }
            }

            for (Map.Entry<Document, List<HighlightInfo>> entry : errorMap.entrySet()) {
                Document document = entry.getKey();
                VirtualFile file = FileDocumentManager.getInstance().getFile(document);
                // A document without a valid backing file cannot supply a file path, so its errors
                // are skipped.
                if (file == null || !file.isValid()) {
                    log.warn("Failed to get file from document");
                    continue;
                }
                for (HighlightInfo highlightInfo : entry.getValue()) {
                    problemItems.add(createProblemItem(file, document, highlightInfo));
                }
            }

            // Completed with true here on success. The reflective failures caught below complete
            // it with false; other exceptions are not caught in this method.
            getProblemFuture.complete(true);
            log.debug("getHighlights time=" + (System.currentTimeMillis() - currentTime) + "problemItems=" + JSONObject.toJSONString(problemItems));
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException |
                 InvocationTargetException e) {
            log.warn("Failed to invoke MainPassesRunner", e);
            getProblemFuture.complete(false);
        }
    }



    public void getHighlightsByCodeSmell(Project project, List<VirtualFile> virtualFiles, List<ProblemItem> problemItems) {
        long currentTime = System.currentTimeMillis();

        CodeSmellDetectorImpl codeSmellDetector = new CodeSmellDetectorImpl(project);
        // The detector returns problems of every severity for the given files; the loop keeps only
        // those named ERROR.
        List<CodeSmellInfo> list = codeSmellDetector.findCodeSmells(virtualFiles);

        if (CollectionUtils.isNotEmpty(list)) {
            for (CodeSmellInfo codeSmellInfo : list) {
                Document document = codeSmellInfo.getDocument();
                VirtualFile file = FileDocumentManager.getInstance().getFile(document);
                if (file == null || !file.isValid()) {
                    log.warn("Failed to get file from document");
                    continue;
                }
                if (!"ERROR".equals(codeSmellInfo.getSeverity().myName)) {
                    continue;
                }
                problemItems.add(createProblemItem(file, document, codeSmellInfo));
            }
        }

        // Completion here happens only if findCodeSmells returns normally. Otherwise the task's
        // onFinished callback completes the future.
        getProblemFuture.complete(true);
        log.debug("getHighlights time=" + (System.currentTimeMillis() - currentTime) + "&&problemItems=" + JSONObject.toJSONString(problemItems));
    }

    private List<VirtualFile> getRequestFiles(Project project, List<String> requestFilePaths) {
        final List<VirtualFile> requestFiles = new ArrayList<>();
        final LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
        // File lookups and the project index are read inside a read action. The order of
        // requestFilePaths is kept, and unusable entries are skipped, so the list may be empty.
        return ApplicationManager.getApplication().runReadAction(new ThrowableComputable<List<VirtualFile>, RuntimeException>() {
            public List<VirtualFile> compute() {
                for (String filePath : requestFilePaths) {
                    if (StringUtils.isBlank(filePath)) {
                        log.warn("Failed to get file, filePath is blank");
                        continue;
                    }

                    VirtualFile file = localFileSystem.findFileByPath(filePath);
                    if (file == null) {
                        log.warn("Failed to get file, file not found, filePath= " + filePath);
                        continue;
                    }

                    // Skip files outside the project content
                    if (!ProjectFileIndex.getInstance(project).isInContent(file)) {
                        log.warn("File is not in project content, skipping, filePath= " + filePath);
                        continue;
                    }

                    requestFiles.add(file);
                }
                return requestFiles;
            }
        });
    }

    public List<String> getRequestFilePaths(ToolInvokeRequest request) {
        List<String> paths = new ArrayList<>();
        // Without a filePaths parameter the result is an empty list, which makes handle return
        // early.
        if (request.getParameters() != null && request.getParameters().containsKey("filePaths")) {
            paths = getStringArrayParamValue(request, "filePaths");
        }
        return paths;
    }

    private ProblemItem createProblemItem(VirtualFile file, Document document, HighlightInfo highlightInfo) {
        // Document lines and offsets are zero-based, while the column becomes one-based. Example:
        // start offset 105 on line index 3, which begins at 100, gives column 6 and a range from
        // (4,0) to (4,6).
        int lineNumber = document.getLineNumber(highlightInfo.getStartOffset());
        int column = highlightInfo.getStartOffset() - document.getLineStartOffset(lineNumber) + 1;

        ProblemItem problemItem = new ProblemItem();
        problemItem.setMessage(highlightInfo.getDescription());
        problemItem.setSeverity(highlightInfo.getSeverity().toString());
        // The range spans from the start of the line to the problem's start column, not the full
        // extent of the problem.
        problemItem.setRange(new ProblemRange(new ProblemPosition(lineNumber + 1, 0), new ProblemPosition(lineNumber + 1, column)));

        // Stores the full text of the line on which the problem starts.
        String sourceCode = document.getText(new TextRange(document.getLineStartOffset(lineNumber), document.getLineEndOffset(lineNumber)));
        problemItem.setSourceCode(sourceCode);
        problemItem.setFilePath(file.getPath());
        return problemItem;
    }

    private ProblemItem createProblemItem(VirtualFile file, Document document, CodeSmellInfo codeSmellInfo) {
        // The start line is used as a zero-based document line index, as getLineStartOffset below
        // requires, and is shifted by one for the range. The column is taken as reported, without
        // adding one.
        int lineNumber = codeSmellInfo.getStartLine();
        int column = codeSmellInfo.getStartColumn();

        ProblemItem problemItem = new ProblemItem();
        problemItem.setMessage(codeSmellInfo.getDescription());
        problemItem.setSeverity(codeSmellInfo.getSeverity().toString());
        problemItem.setRange(new ProblemRange(new ProblemPosition(lineNumber + 1, 0), new ProblemPosition(lineNumber + 1, column)));

        String sourceCode = document.getText(new TextRange(document.getLineStartOffset(lineNumber), document.getLineEndOffset(lineNumber)));
        problemItem.setSourceCode(sourceCode);
        problemItem.setFilePath(file.getPath());
        return problemItem;
    }


}

/*
 * Exports the review issues matching the project's current issue filter to a file whose format a
 * subclass supplies through getFileType and serialize. When invoked, doActionPerformed asks the
 * user for a target file, then starts a background task. The task pages through the issue REST
 * service, collects every record, serializes the list and writes it as UTF-8. When the task ends,
 * an info or a warning notification shows whether the save completed. ActionUtil decides whether
 * the action is enabled, using the ISSUE_LIST_EXPORT_ENABLE key.
 */
package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IssueListExportAction extends  GeneralDumbAwareAction {

    /**
     * Page size for the REST calls; for example, 250 matching issues report 3 pages, fetched as
     * pages 1, 2 and 3.
     */
    private static final int PER_PAGE  = 100;
    public IssueListExportAction(@Nullable String text) {
        super(text);
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) throws Throwable{
      // The enabled state is left entirely to ActionUtil, driven by the export-enable key in the
      // data context.
      ActionUtil.checkEnable(TalaDataKeys.ISSUE_LIST_EXPORT_ENABLE.getKey(), e);
    }


    /**
     * Used both as the dialog's extension filter and as the suffix of the suggested name; for
     * example, "csv" suggests "issues.csv".
     */
    public abstract String getFileType();

    public abstract String serialize(List<ReviewIssue> reviewIssues);

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // Unlike the other base actions, update runs on a background thread, so doUpdate must not
        // touch Swing components directly.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable{
        FileSaverDialog fileWrapper = FileChooserFactory.getInstance()
                .createSaveFileDialog(new FileSaverDescriptor("Export Issues", "Save to", new String[]{getFileType()}), e.getProject());

        // save returns null when the user cancels the dialog.
        VirtualFileWrapper target  = fileWrapper.save("issues." + getFileType());

        if (target == null || target.getFile() == null) {
            // Cancelling ends here with a TalaException, which the base class logs as a warning;
            // no task is started.
            throw new TalaException("choose file failed, can not save");
        }
        logContext.put("fileToSave", target.getFile());

        Task.Backgroundable task = new Task.Backgroundable(e.getProject(), "Saving Issues to File") {
            // Set inside run on the background thread and read in onFinished, which the progress
            // framework calls after run returns.
            private boolean success = false;
            public void run(@NotNull ProgressIndicator indicator) {
                try {
                    saveFile(e.getProject(), target);
                    success = true;
                } catch (Exception ex) {
                    // Every failure, including the "no records" case, is logged as an error and
                    // leads to the warning notification instead of propagating.
                    Logger.getInstance(IssueListExportAction.class).error("Failed to save file", ex);
                }
            }

            @Override
            public void onFinished() {
                // Because run catches its own exceptions, this branch depends only on the success
                // flag.
                if (success) {
                    TalaNotification.toolWindow().info(e.getProject(), "Issues have been exported to file.");
                } else {
                    TalaNotification.toolWindow().warn(e.getProject(), "Failed to save file");
                }
            }
        };

        ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));
    }

    private void saveFile(Project project, VirtualFileWrapper target) throws IOException {
        ReviewIssueRestService service = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        if (service == null) {
            throw new RuntimeException("ReviewIssueRestService uninitialized");
        }

        ReviewIssueModel reviewIssueModel = new ReviewIssueModelImpl(service);
        // The filter comes from the project's FilterService, so the export matches the issues the
        // user is currently filtering.
        ListIssueCondition condition = FilterService.getInstance(project).getIssueFilters().getCondition();
        List<ReviewIssue> reviewIssues = Lists.newArrayList();
        Page<ReviewIssue> issuePage = reviewIssueModel.listIssues(1, PER_PAGE, condition);
        // An empty first page aborts before anything is written, so an existing target file is
        // left unchanged.
        if (issuePage.getRecords() == null || issuePage.getRecords().size() == 0) {
            throw new RuntimeException("no records, no need to save");
        }
        reviewIssues.addAll(issuePage.getRecords());

        // The total page count comes from the first response; the remaining pages are fetched one
        // after another, from 2 to that count.
        if (issuePage.getPages() > 1) {
            for (int i =2; i <= issuePage.getPages(); i++) {
                Page<ReviewIssue> page = reviewIssueModel.listIssues(i, PER_PAGE, condition);
                reviewIssues.addAll(page.getRecords());
            }
        }

        String fileContent = serialize(reviewIssues);
        // The target file is replaced with the serialized content in UTF-8.
        Files.asCharSink(target.getFile(), Charsets.UTF_8).write(fileContent);
    }
}

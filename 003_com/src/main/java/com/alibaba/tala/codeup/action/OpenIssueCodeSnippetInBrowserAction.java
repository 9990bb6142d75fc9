/*
 * Opens an issue's code snippet in the system web browser. update enables the action when there is
 * an open project, an issue in the data context and a non-empty repository URL, with no comparison
 * to the local git remote. actionPerformed builds the URL from the repository URL, commit id, file
 * path and snippet region. When the URL comes back empty it shows a warning in the tool window
 * instead.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.wrapper.SnippetWrapper;
import com.alibaba.tala.codeup.util.GitBrowserUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

public class OpenIssueCodeSnippetInBrowserAction extends DumbAwareAction implements UsageRecordAware {
    public OpenIssueCodeSnippetInBrowserAction() {
        super(TalaResourceBundle.getString("ActionName.OpenIssueCodeSnippetInBrowser"));
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // Called before the project and issue checks, so it runs even when nothing is opened.
        addStat(e);
        final Project project = e.getProject();
        if (project == null || project.isDisposed()) return;
        DataContext dataContext = e.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        if (null == reviewIssue){
            return;
        }
        String targetFileUrl = generateBrowserUrl(reviewIssue);
        // BrowserUtil.browse hands the URL to the system browser; an empty URL leads to the
        // warning instead.
        if(!StringUtil.isEmpty(targetFileUrl)){
            BrowserUtil.browse(targetFileUrl);
        }else {
            TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("ActionMessage.OpenIssueCodeSniptInBrowserAction.generateUrlFail"));
        }
    }


    /**
     * The repository URL is converted first and passed last. For a snippet region {10, 20}, start
     * 10 and end 20 go to getFullUrl together with the commit id and file path.
     */
    private String generateBrowserUrl(ReviewIssue issue) {
        SnippetWrapper snippetW = SnippetWrapper.of(issue);

        // 1. 拼接git remoteUrl
        String remoteRepoUrl = GitBrowserUrlUtil.makeRepoUrlFromRemoteUrl(issue.getRepositoryUrl());
        // 2. 生成跳转链接
        return GitBrowserUrlUtil.getFullUrl(issue.getCommitId(), issue.getFilePath(),
                snippetW.getRegion()[0], snippetW.getRegion()[1], remoteRepoUrl);
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = e.getProject();
        if (project == null || project.isDisposed()) {
            e.getPresentation().setEnabled(false);
            return;
        }

        DataContext dataContext = e.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        if (reviewIssue == null) {
            e.getPresentation().setEnabled(false);
            return;
        }
        String repoUrl = reviewIssue.getRepositoryUrl();
        if (StringUtil.isEmpty(repoUrl)) {
            e.getPresentation().setEnabled(false);
            return;
        }

        // Unlike the history-version action, the issue's repository is not compared with the
        // project's git remote, so any issue that has a repository URL enables this.
        e.getPresentation().setEnabled(true);
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_OPEN_CODE_IN_BROWSER;
    }
}

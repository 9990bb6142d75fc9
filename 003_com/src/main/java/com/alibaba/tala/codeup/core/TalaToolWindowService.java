/*
 * Per-project registry for the issue list and review task list windows and for the issue, task and
 * iteration list contents, so other code can reach components created when the tool window was
 * built. Instances are keyed by project location hash. An instance is replaced with an empty one
 * once the project stored under that key is disposed. Each field stays null until its setter is
 * called.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来保存ToolWindowFactory里创建的组件,方便其他类引用和操作
 */
public class TalaToolWindowService {

    /**
     * 多项目 key:Project LocationHash
     */
    private static Map<String, TalaToolWindowService> instances = new ConcurrentHashMap<>();
    private static Map<String, Project> projectMap = new ConcurrentHashMap<>();

    private boolean inUse;

    private IssueListWindow issueListWindow;

    private Content issueListContent;

    private TalaTaskListWindow talaTaskListWindow;

    private Content talaTaskListContent;

    /**
     * Stored on its own; no window object is kept with it, unlike the issue and task contents.
     */
    private Content iterationListContent;

    /**
     * Double-checked creation under the class lock gives concurrent callers for a new key one
     * shared instance. A project reopened with the same location hash finds the previous Project
     * disposed and receives a new, empty holder, which drops the references to the old windows.
     */
    public static TalaToolWindowService getInstance(Project project) {
        String key = project.getLocationHash();
        boolean isProjectDisposed = projectMap.containsKey(key) && projectMap.get(key).isDisposed();
        if (instances.get(project.getLocationHash()) == null ||
                isProjectDisposed) {
            synchronized (TalaToolWindowService.class) {
                if (instances.get(project.getLocationHash()) == null ||
                        isProjectDisposed) {
                    TalaToolWindowService instance = new TalaToolWindowService();
                    instances.put(project.getLocationHash(), instance);
                    projectMap.put(key, project);
                }
            }
        }
        return instances.get(project.getLocationHash());
    }


    public boolean isInUse() {
        return inUse;
    }

    public IssueListWindow getIssueListWindow() {
        return issueListWindow;
    }

    public Content getIssueListContent() {
        return issueListContent;
    }

    public TalaTaskListWindow getTalaTaskListWindow() {
        return talaTaskListWindow;
    }

    public Content getTalaTaskListContent() {
        return talaTaskListContent;
    }

    public Content getIterationListContent() {
        return iterationListContent;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setIssueListWindow(IssueListWindow issueListWindow) {
        this.issueListWindow = issueListWindow;
    }

    public void setIssueListContent(Content issueListContent) {
        this.issueListContent = issueListContent;
    }

    public void setTalaTaskListWindow(TalaTaskListWindow talaTaskListWindow) {
        this.talaTaskListWindow = talaTaskListWindow;
    }

    public void setTalaTaskListContent(Content talaTaskListContent) {
        this.talaTaskListContent = talaTaskListContent;
    }

    public void setIterationListContent(Content iterationListContent) {
        this.iterationListContent = iterationListContent;
    }
}

/*
 * Per-project registry that holds the review list window and its tool window content so other code
 * can reach them. getInstance keys instances by project location hash. It replaces the stored
 * instance once the project last registered under that key has been disposed, so a reopened
 * project gets a fresh holder. getAllInstances returns a snapshot list of every stored holder.
 */
package com.alibaba.tala.codeup.core;

import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 用来保存ToolWindowFactory里创建的组件,方便其他类引用和操作
 */
public class AoneToolWindowService {

    /**
     * 多项目 key:Project LocationHash
     */
    private static Map<String, AoneToolWindowService> instances = new ConcurrentHashMap<>();
    private static Map<String, Project> projectMap = new ConcurrentHashMap<>();

    /**
     * Set and read only by callers; nothing in this class changes it on its own.
     */
    private boolean inUse;

    private AoneReviewListWindow aoneReviewListWindow;

    private Content aoneReviewListContent;

    /**
     * The null test is repeated inside the class lock, so concurrent callers for a new key share
     * one instance. For example, a project closed and reopened with the same location hash finds
     * the old Project disposed and gets a new, empty holder.
     */
    public static AoneToolWindowService getInstance(Project project) {
        String key = project.getLocationHash();
        boolean isProjectDisposed = projectMap.containsKey(key) && projectMap.get(key).isDisposed();
        if (instances.get(project.getLocationHash()) == null ||
                isProjectDisposed) {
            synchronized (AoneToolWindowService.class) {
                if (instances.get(project.getLocationHash()) == null ||
                        isProjectDisposed) {
                    AoneToolWindowService instance = new AoneToolWindowService();
                    instances.put(project.getLocationHash(), instance);
                    projectMap.put(key, project);
                }
            }
        }
        return instances.get(project.getLocationHash());
    }

    public static List<AoneToolWindowService> getAllInstances() {
        synchronized (AoneToolWindowService.class) {
            // Copies the values into a new list, so later registrations do not change the list the
            // caller holds.
            if (instances.size() > 0) {
                return instances.values().stream().collect(Collectors.toList());
            } else {
                return new ArrayList<>();
            }
        }

    }


    public boolean isInUse() {
        return inUse;
    }

    public AoneReviewListWindow getAoneReviewListWindow() {
        return aoneReviewListWindow;
    }

    public Content getAoneReviewListContent() {
        return aoneReviewListContent;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setAoneReviewListWindow(AoneReviewListWindow aoneReviewListWindow) {
        this.aoneReviewListWindow = aoneReviewListWindow;
    }

    public void setAoneReviewListContent(Content aoneReviewListContent) {
        this.aoneReviewListContent = aoneReviewListContent;
    }
}

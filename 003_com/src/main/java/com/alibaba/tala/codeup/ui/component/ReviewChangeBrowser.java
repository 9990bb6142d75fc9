/*
 * Shows a review's changed files in a change browser and keeps the given review object so that
 * every diff chain opened from the list carries it under TalaDataKeys.REVIEW_KEY. The toolbar has
 * the base browser's actions, then a show-diff-with-local action, then an open-repository-version
 * action, and last the children of the registered RepositoryChangesBrowserToolbar group.
 */
package com.alibaba.tala.codeup.ui.component;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.actions.OpenRepositoryVersionAction;
import com.intellij.openapi.vcs.changes.actions.ShowDiffWithLocalAction;
import com.intellij.openapi.vcs.changes.ui.SimpleChangesBrowser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @description: review 评审更改浏览器
 *
 */
public class ReviewChangeBrowser<T> extends SimpleChangesBrowser {
    /**
     * Held for the lifetime of the browser and handed to each diff it opens.
     */
    private T review;

    public ReviewChangeBrowser(Project project, T review) {
        super(project, false,false);
        this.review = review;
    }

    @Override
    protected void updateDiffContext(@NotNull DiffRequestChain chain) {
        // Runs for each diff chain the browser builds, so a diff viewer can read the same review
        // object back from the chain's user data.
        chain.putUserData(TalaDataKeys.REVIEW_KEY, review);
    }

    @NotNull
    @Override
    protected List<AnAction> createToolbarActions() {
        List<AnAction> result = new ArrayList<>();
        // The base actions come first, so the added actions always follow them in toolbar order.
        List<AnAction> originActions = super.createToolbarActions();
        result.addAll(originActions);
        result.add(new ShowDiffWithLocalAction());
        AnAction action = new OpenRepositoryVersionAction();
        result.add(action);
        // The registered action with id RepositoryChangesBrowserToolbar is cast to a group, and
        // its children are added after the two actions created here.
        final ActionGroup group = (ActionGroup) ActionManager.getInstance().getAction("RepositoryChangesBrowserToolbar");
        final AnAction[] actions = group.getChildren(null);
        for (AnAction anAction : actions) {
            result.add(anAction);
        }
        return result;
    }
}

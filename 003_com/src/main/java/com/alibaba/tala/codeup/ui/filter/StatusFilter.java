/*
 * Offers a popup for choosing one issue status from the names IssueStatusEnum provides. Picking an
 * entry makes it current, relabels the popup and notifies observers with the project; getFilter
 * returns the chosen name. init must run before the popup action is created, because its
 * constructor labels itself from current.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StatusFilter extends BaseFilter {
    /**
     * Status names shown in the popup, reloaded on each init.
     */
    private List<String> statues;
    private String current;
    private BasePopupAction action;

    public StatusFilter(Project project) {
        super(project);
        init();
        this.action = new StatusPopupAction(project, "Status");
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // IssueFilters sets this on the condition without a null check.
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        statues = IssueStatusEnum.getNames();
        // The first name is the default; an empty list makes get(0) throw.
        current = statues.get(0);
    }

    private List<FilterValue<String>> makeStatues() {
        List<String> statues = IssueStatusEnum.getNames();
        List<FilterValue<String>> values = new ArrayList<>();
        for(String status:statues) {
            values.add(new FilterValue<>(status, status));
        }
        return values;
    }

    public final class StatusPopupAction extends BasePopupAction{
        private Project project;
        public StatusPopupAction(Project project, String text) {
            super(project, FilterService.FilterGroup.ISSUE.name(), text);
            this.project = project;
            updateFilterValueLabel(current);
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            for (String status :statues) {
                actionConsumer.consume(new DumbAwareAction(status) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        // Each entry captures its own name, so selecting it sets exactly that
                        // string.
                        current = status;
                        updateFilterValueLabel(current);
                        setChanged();
                        notifyObservers(StatusPopupAction.this.project);
                    }
                });
            }
        }

        @Override
        public void reset() {
            // Relabels from current, which the outer reset has just set back to the first name.
            updateFilterValueLabel(current);
        }

        @Override
        public String getFilter() {
            return IssueFilterEnum.STATUS.name();
        }
    }
}

/*
 * Offers a status filter whose options are "All" followed by the task status codes, shown as a
 * popup menu. The outer filter holds the list and the selection, and the inner popup reads them,
 * so init runs before the popup is built. Choosing an entry stores the code, refreshes the label
 * and notifies observers with the project. reset restores "All" without notifying.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @Description: Filter by task status
 *
    Label:
       Status
    Options:
       All / task status codes
 */
public class TalaTaskStatusFilter extends BaseFilter {

    /**
     * Rebuilt by each init; index 0 is "All".
     */
    private List<String> statues;

    private String current;

    private BasePopupAction action;

    public TalaTaskStatusFilter(Project project) {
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
        // Returns the literal "All" rather than null when unfiltered. TalaTaskFilters maps that
        // value to no status.
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        statues = Lists.newArrayList("All");
        statues.addAll(TalaReviewTaskStatusEnum.getCodes());
        current = statues.get(0);
    }

    public final class StatusPopupAction extends BasePopupAction {

        private Project project;

        public StatusPopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.TALA_TASK.name(), label);
            this.project = project;
            updateFilterValueLabel(current);
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // Builds one entry per option, in list order; the selected string is stored as is.
            for(String status : statues) {
                actionConsumer.consume(new DumbAwareAction(status) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        current = status;
                        updateFilterValueLabel(current);
                        TalaTaskStatusFilter.this.setChanged();
                        TalaTaskStatusFilter.this.notifyObservers(project);
                    }
                });
            }
        }

        @Override
        public void reset() {
            updateFilterValueLabel(current);
        }

        @Override
        public String getFilter() {
            // Names the criterion of this popup; it does not return the chosen status.
            return TalaReviewTaskFilterEnum.STATUS.name();
        }
    }


}

/*
 * Lets the user choose how the task list is viewed, holding the display names of the views as
 * options and the chosen one as the current value. Popup entries store the name, refresh the label
 * and notify observers. reset(T) sets the view from code and reset() returns to the first display
 * name; both only refresh the label. The constructor fills the list before creating the popup,
 * because the popup's constructor reads the current name.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @Description: Choose the view the task list is shown as
 *
 Label:
 View as
 Options:
 display names of TalaReviewTaskViewEnum
 */
public class TalaTaskViewFilter extends BaseFilter {

    /**
     * Holds display names, not enum constants. TalaTaskFilters maps the chosen name back with
     * getByDisplayName.
     */
    private List<String> statues;

    private String current;

    private BasePopupAction action;

    public TalaTaskViewFilter(Project project) {
        super(project);
        init();
        this.action = new StatusPopupAction(project, "View as");
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    @Override
    public <T> void reset(T newValue) {
        // Expects a TalaReviewTaskViewEnum; a null leaves the selection unchanged.
        TalaReviewTaskViewEnum view = (TalaReviewTaskViewEnum) newValue;
        if(view == null){
            return;
        }
        // Stores the display name without checking it against the option list, and sends no
        // notification.
        this.current = view.getDisplayName();
        action.reset();
    }

    private void init() {
        statues = TalaReviewTaskViewEnum.getDisplayNames();
        // The first display name is the default view.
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
            // Each entry captures its own name, so clicking it selects exactly that view.
            for(String status : statues) {
                actionConsumer.consume(new DumbAwareAction(status) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        current = status;
                        updateFilterValueLabel(current);
                        TalaTaskViewFilter.this.setChanged();
                        TalaTaskViewFilter.this.notifyObservers(project);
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
            // Names the criterion of this popup; it does not return the selected view.
            return TalaReviewTaskFilterEnum.VIEW.name();
        }
    }


}

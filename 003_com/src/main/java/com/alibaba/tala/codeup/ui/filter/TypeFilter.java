/*
 * Holds an issue type filter with "All" followed by the issue type names, and a popup menu that
 * edits it. The popup shares the list and the selection with the outer filter, so init runs first
 * in the constructor because the popup shows the current value when it is created. Choosing an
 * entry stores the name, refreshes the label and notifies observers with the project. reset
 * restores "All" and only refreshes the label.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.enums.IssueTypeEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @Description: Filter by issue type: All / issue type names
 */
public class TypeFilter extends BaseFilter {
    /**
     * Rebuilt on each init; index 0 is "All".
     */
    private List<String> types;

    private String current;

    private BasePopupAction action;

    public TypeFilter(Project project) {
        super(project);
        init();
        this.action = new TypePopupAction(project, "Type");
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // Returns "All" rather than null when no type is chosen.
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        types = new ArrayList<>();
        types.add("All");
        types.addAll(IssueTypeEnum.getNames());
        current = types.get(0);
    }


    public final class TypePopupAction extends BasePopupAction {

        private Project project;

        public TypePopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.ISSUE.name(), label);
            this.project = project;
            updateFilterValueLabel(current);
        }

        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            // Builds one entry per type in list order; the label shown is the chosen name itself.
            for(String type : types) {
                actionConsumer.consume(new DumbAwareAction(type) {
                    @Override
                    public void actionPerformed(AnActionEvent e) {
                        current = type;
                        updateFilterValueLabel(type);
                        TypeFilter.this.setChanged();
                        TypeFilter.this.notifyObservers(project);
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
            // Names this popup as the type criterion of the issue filters; it does not return the
            // chosen type.
            return IssueFilterEnum.TYPE.name();
        }
    }
}

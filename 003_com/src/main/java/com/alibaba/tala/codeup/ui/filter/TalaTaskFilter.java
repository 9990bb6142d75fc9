/*
 * Keeps a task filter whose options are an "All" entry plus the tasks the user has picked, and
 * exposes them through a popup action. The outer filter owns the option list and the current
 * selection, and the inner popup action reads and writes those same fields. For that reason init
 * must run before the popup is built, because the popup's constructor reads the current label.
 * Picking a menu entry or finishing the task dialog updates the selection, refreshes the shown
 * label and notifies observers with the project; the programmatic reset methods refresh the label
 * but do not notify.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.alibaba.tala.codeup.ui.task.ChooseTaskDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class TalaTaskFilter extends BaseFilter {

    /**
     * Options in menu order. Index 0 is always the "All" entry created by init, and later entries
     * are only appended, never removed until the next init.
     */
    private List<Value> values;

    /**
     * The selected option. It can be an object that is not in values when reset(T) matched an
     * existing entry.
     */
    private Value current;

    private BasePopupAction action;

    public TalaTaskFilter(Project project ) {
        super(project);
        init();
        this.action = new TaskPopupAction(project, "Task");
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // Returns null while "All" is selected, because that entry has no task id.
        return current.taskId;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    @Override
    public <T> void reset(T newValue) {
        // The value must be a String task id. Ids are compared ignoring case, so calling
        // reset("42") twice leaves a single "Task #42" entry.
        Value newValue2 = new Value((String)newValue);
        Optional<Value> found = values.stream().filter(v -> StringUtil.equalsIgnoreCase(v.taskId,newValue2.taskId)).findAny();
        if(!found.isPresent()) {
            values.add(newValue2);
        }
        // current is the fresh instance even when a match was found, so the menu keeps the earlier
        // entry's object.
        current = newValue2;
        action.reset();
    }

    private void init() {
        values = new ArrayList<>();
        values.add(new Value());
        current = values.get(0);
    }

    private class Value {
        public String label;
        public String taskId;

        public Value(String taskId) {
            this.taskId = taskId;
            this.label = "Task #" + taskId;
        }
        public Value() {
            this.label = "All";
            this.taskId = null;
        }
    }

    public class TaskPopupAction extends BasePopupAction {

        private Project project;

        public TaskPopupAction(Project project, String label) {
            super(project, FilterService.FilterGroup.ISSUE.name(), label);
            this.project = project;
            updateFilterValueLabel(current.label);
        }

        /**
         * Each call walks the current values, so task ids added through reset(T) appear as
         * entries, followed by a fixed "Select..." entry.
         */
        @Override
        protected void createActions(Consumer<AnAction> actionConsumer) {
            values.forEach(value -> {
                actionConsumer.consume(new DumbAwareAction(value.label) {
                    @Override
                    public void actionPerformed(AnActionEvent anActionEvent) {
                        current = value;
                        updateFilterValueLabel(value.label);
                        TalaTaskFilter.this.setChanged();
                        TalaTaskFilter.this.notifyObservers(project);
                    }
                });
            });

            actionConsumer.consume(new DumbAwareAction("Select...") {
                @Override
                public void actionPerformed(AnActionEvent e) {
                    ChooseTaskDialog dialog = new ChooseTaskDialog(project, ChooseTaskDialog.Mode.LOAD_ALL_AS_REVIEWER);
                    dialog.show();
                    // Cancelling leaves the selection untouched and sends no notification.
                    // Confirming with no task falls back to "All".
                    if (dialog.isOK()) {
                        if (dialog.getSelectedTask() == null) {
                            TalaTaskFilter.this.reset();
                        } else {
                            // A task id of 42 becomes the string "42", which reset(T) turns into
                            // the option labelled "Task #42".
                            Long id = new Long(dialog.getSelectedTask().getId().longValue());
                            TalaTaskFilter.this.reset(id.toString());
                        }
                        updateFilterValueLabel(current.label);
                        TalaTaskFilter.this.setChanged();
                        TalaTaskFilter.this.notifyObservers(project);
                    }
                }
            });
        }

        @Override
        public void reset() {
            updateFilterValueLabel(current.label);
        }

        @Override
        public String getFilter() {
            // Identifies this popup as the task criterion of the issue filters; it does not return
            // the selected task.
            return IssueFilterEnum.TASK.name();
        }
    }


}

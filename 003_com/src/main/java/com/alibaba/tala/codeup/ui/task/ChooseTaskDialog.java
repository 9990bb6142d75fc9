/*
 * Dialog that lists review tasks in a combo box and keeps the one chosen when OK is pressed. Each
 * constructor builds the panel, passes this dialog as the view to a TalaReviewTaskListPresenter
 * and starts a load. Loaded pages come back through onListSuccess, which fills the box, and
 * doOKAction maps the chosen row back to a task for getSelectedTask.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskListPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class ChooseTaskDialog extends DialogWrapper implements ReviewListView<TalaReviewTask> {

    /**
     * Chooses which reviewer-task load the first constructor starts.
     */
    public enum Mode {
        LOAD_ONGOING_AS_REVIEWER, // 加载所有待评审
        LOAD_ALL_AS_REVIEWER, // 加载所有作为评审者的代码评审
    }

    private Mode mode;
    private JPanel mainPanel;
    private JComboBox<String> taskBox;

    private TalaReviewTaskListPresenter presenter;
    private List<TalaReviewTask> tasks;
    private TalaReviewTask selectedTask;

    public ChooseTaskDialog(@Nullable Project project, Mode mode) {
        super(project);

        this.mode = mode;

        presenter = new TalaReviewTaskListPresenter(project, this, true);
        taskBox = new ComboBox<>();
        ((ComboBox) taskBox).setMinimumAndPreferredWidth(400);
        mainPanel = new JPanel(new MigLayout());
        mainPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.AddTaskLabel")));
        mainPanel.add(taskBox);


        // When no user is logged in nothing is loaded and the box stays empty; this check also
        // guards the get() on the login user.
        if (TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            User user = TalaForCodeupApplicationSetting.getInstance().getLoginUser().get();
            switch (mode) {
                case LOAD_ONGOING_AS_REVIEWER:
                    // Both modes pass 1, 100 and the user's empId; LOAD_ONGOING_AS_REVIEWER adds
                    // the ONGOING status, while LOAD_ALL_AS_REVIEWER passes null in its place.
                    presenter.loadTasksAsReviewer(1, 100, user.getEmpId(), TalaReviewTaskStatusEnum.ONGOING);
                    break;
                case LOAD_ALL_AS_REVIEWER:
                    presenter.loadTasksAsReviewer(1, 100, user.getEmpId(), null);
                    break;
                default:
                    break;
            }
        }

        // Must come after mainPanel is built, because DialogWrapper.init() calls
        // createCenterPanel().
        init();
    }

    public ChooseTaskDialog(Project project, ListTalaReviewTaskCondition condition,
                            TalaReviewTaskViewEnum view) {
        super(project);

        this.mode = mode;

        presenter = new TalaReviewTaskListPresenter(project, this, true);
        taskBox = new ComboBox<>();
        ((ComboBox) taskBox).setMinimumAndPreferredWidth(400);
        mainPanel = new JPanel(new MigLayout());
        mainPanel.add(new JLabel(TalaResourceBundle.getString("UI.IssueEditorDialog.AddTaskLabel")));
        mainPanel.add(taskBox);

        // Loads with the caller's condition and view instead of the logged-in user.
        presenter.loadTasks(1, 100, condition, view);
        init();
    }


    @Override
    protected void doOKAction() {
        // Row 0 is the blank entry that onListSuccess adds, so it means no task; row n maps to
        // tasks index n-1, so row 3 gives the third record. If nothing was loaded the index is -1
        // and tasks is null, so selectedTask keeps its previous value.
        if (taskBox.getSelectedIndex() == 0) {
            selectedTask = null;
        } else if (tasks != null) {
            selectedTask = tasks.get(taskBox.getSelectedIndex() - 1);
        }
        super.doOKAction();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    public TalaReviewTask getSelectedTask() {
        return selectedTask;
    }

    @Override
    public void onListSuccess(Page<TalaReviewTask> result) {
        // A null or empty page adds nothing, not even the blank row, and leaves tasks as it was.
        if (result == null || result.getRecords() == null || result.getRecords().size() == 0) {
            return;
        }
        this.tasks = result.getRecords();
        // This blank first item keeps combo indices one ahead of the tasks list, which doOKAction
        // relies on.
        taskBox.addItem("");
        for (TalaReviewTask task : result.getRecords()) {
            taskBox.addItem("Task #" + task.getId() + " " + task.getTitle());
        }
    }

    @Override
    public void onListFail(String message) {

    }
}

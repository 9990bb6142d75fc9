/*
 * Deprecated table model that lists review tasks in six read-only columns: id, app, title, author,
 * status and a time. Each row is read straight from the task list on every getValueAt call, and
 * setTalaReviewTasks swaps the list and refreshes the table. The status text depends on whether
 * the logged-in user is the task's author.
 */
package com.alibaba.tala.codeup.ui.legend;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

@Deprecated
public class TalaReviewTaskTableModel extends DefaultTableModel {
    private Project project;
    private List<TalaReviewTask> talaReviewTasks;

    public TalaReviewTaskTableModel(Project project){
        this.project = project;
        talaReviewTasks = new ArrayList<>();
    }

    /**
     * Column 0 holds the task id and reports Integer; all other columns report String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex){
            case 0: return Integer.class;
            default: return String.class;
        }
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public String getColumnName(int column) {
        switch (column){
            case 0:
                return "#";
            case 1:
                return TalaResourceBundle.getString("UI.TaskListPanel.ProjectColumn");
            case 2:
                return TalaResourceBundle.getString("UI.TaskListPanel.TitleColumn");
            case 3:
                return TalaResourceBundle.getString("UI.TaskListPanel.AuthorColumn");
            case 4:
                return TalaResourceBundle.getString("UI.TaskListPanel.StatusCloumn");
            case 5:
                return TalaResourceBundle.getString("UI.TaskListPanel.CreateTimeColumn");
            default: return super.getColumnName(column);
        }
    }

    @Override
    public int getRowCount() {
        // Returns 0 while no list is held.
        return null == this.talaReviewTasks ? 0 : this.talaReviewTasks.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Looked up on every cell read; with no logged-in user an empty User is used for the
        // author comparison in column 4.
        User user = TalaForCodeupApplicationSetting.getInstance().getLoginUser().orElseGet(() -> new User());
        TalaReviewTask talaReviewTask = this.talaReviewTasks.get(row);
        switch (column){
            case 0:
                return talaReviewTask.getId();
            case 1:
                return talaReviewTask.getApp();
            case 2:
                return talaReviewTask.getTitle();
            case 3:
                User author = talaReviewTask.getAuthor();
                // Shows the author's nick when it is non-empty, otherwise the author's name.
                if(StringUtil.isNotEmpty(author.getNick())){
                    return author.getNick();
                }else{
                    return author.getName();
                }
            case 4:
                // Only DONE and ONGOING tasks get a label; every other status shows "--".
                if(TalaReviewTaskStatusEnum.DONE.getCode().equals(talaReviewTask.getTaskStatus())
                    || TalaReviewTaskStatusEnum.ONGOING.getCode().equals(talaReviewTask.getTaskStatus())) {
                    // The label key is built from the viewer's role and the status code, for
                    // example "Constant.TaskStatus.Author." followed by the status, so authors and
                    // reviewers see different wording for the same status.
                    if (StringUtil.equals(talaReviewTask.getAuthor().getEmpId(), user.getEmpId())) {
                        return TalaResourceBundle.getString("Constant.TaskStatus.Author." + talaReviewTask.getTaskStatus());
                    } else {
                        return TalaResourceBundle.getString("Constant.TaskStatus.Reviewer." + talaReviewTask.getTaskStatus());
                    }
                }else {
                    return "--";
                }
            case 5:
                // Formats the last-modify time, not the creation time, as "yyyy-MM-dd HH:mm" and
                // shows "--" when it is missing; a new formatter is created on each call.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return talaReviewTask.getLastModifyTime() != null ? format.format(talaReviewTask.getLastModifyTime()) : "--";
            // Only columns 0 to 5 exist; any other index is rejected.
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void setTalaReviewTasks(List<TalaReviewTask> talaReviewTasks){
        // A null list is ignored and the previous rows stay; otherwise the list is kept by
        // reference and every row is redrawn.
        if(null != talaReviewTasks) {
            this.talaReviewTasks = talaReviewTasks;
            this.fireTableDataChanged();
        }
    }

    /**
     * Takes a model row index, so a caller working from a sorted view has to convert the view
     * index first.
     */
    public TalaReviewTask getTask(int row){
        return talaReviewTasks.get(row);
    }
}

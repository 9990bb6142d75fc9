/*
 * Holds the shared identifiers the plugin uses to find its tool window, its actions and action
 * groups, and the values UI components publish for issues, review tasks and reviews. Most are
 * DataKey constants built once from fixed strings. The action and group ids share a common prefix,
 * so every such id begins with the same namespace. The one method reads AoneToolWindowService on
 * every call, so its answer follows that service's state at the time of the call.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public interface TalaDataKeys {

    DataKey TALA_ID = DataKey.create("com.alibaba.tala.pro");

    DataKey TOOL_TALAPROFILE = DataKey.create("TalaProfile");

    /**
     * These are two alternative tool-window keys. Which one applies to a project is decided by
     * getTalaToolWin below, not by either key on its own.
     */
    DataKey TOOL_WINDOW_ID = DataKey.create("Tala Pro");
    DataKey TALA_FOR_AONE_TOOL_WINDOW_ID = DataKey.create("Codeup");

    /**
     * Returns the Codeup key when the project's AoneToolWindowService reports it is in use, and
     * the Tala Pro key otherwise. Going through this method keeps lookups consistent in both
     * modes.
     */
    static DataKey getTalaToolWin(Project project) {
        if(AoneToolWindowService.getInstance(project).isInUse()) {
            return TALA_FOR_AONE_TOOL_WINDOW_ID;
        } else {
            return TOOL_WINDOW_ID;
        }
    }

    /**
     * Interface fields are implicitly public static final, so these modifiers change nothing. It
     * is a compile-time constant and stays declared above the keys that concatenate it. For
     * example, LOGIN_ACTION_ID is created from "TalaForCodeupDistribution.Tala.Pro.LoginAction".
     */
    public final static String prefix = "TalaForCodeupDistribution";

    // Tala ToolWindow Actions
    DataKey CREATE_GROUP_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.CreateGroupAction");

    /**
     * Every action id here is built from the same prefix, so renaming prefix changes all of them
     * at once.
     */
    DataKey LOGIN_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.LoginAction");

    DataKey ADD_GROUP_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.AddGroupAction");

    DataKey CLOSE_ISSUE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.CloseIssueAction");

    DataKey CREATE_ISSUE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.CreateIssueAction");

    DataKey LOCATION_ISSUE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.LocateIssueAction");

    DataKey REVIEW_TASK_SEPARATOR_ID = DataKey.create(prefix + ".Tala.Pro.ReviewTaskSeparator");

    DataKey CREATE_TALA_REVIEW_TASK_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.TalaTaskCreateWithCommitsAction");

    // TalaReviewTaskList Actions
    DataKey TALA_REVIEW_TASK_REFRESH_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.TalaReviewTask.Refresh");

    /**
     * Review-task list action ids follow the pattern prefix + ".Tala.Pro.TalaReviewTask." followed
     * by the action name.
     */
    DataKey TALA_REVIEW_TASK_LOCATE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.TalaReviewTask.Locate");

    DataKey TALA_REVIEW_TASK_COMPLETE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.TalaReviewTask.Complete");

    // ActionGroup Id
    DataKey TALA_REVIEW_TASK_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.TalaReviewTask.Toolbar");

    /**
     * Group ids differ from action ids only by their suffix, since both kinds share the prefix and
     * the ".Tala.Pro." segment. Suffixes must stay distinct for the ids to stay distinct.
     */
    DataKey TALA_ISSUE_LIST_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.IssueList");

    DataKey TALA_ISSUE_ACTION_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.IssueAction");

    DataKey TALA_COMMON_ACTION_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.CommonAction");

    DataKey TALA_ISSUE_FILTER_SETTING_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.IssueFilter.Setting");

    DataKey TALA_TASK_LIST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.TalaTaskList.Toolbar");

    DataKey TALA_TASK_DETAIL_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.TalaTaskDetail.Toolbar");

    DataKey TALA_TASK_LIST_CONTEXT_MENU_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.TalaTaskList.ContextMenu");

    /**
     * Unlike the neighbouring group ids, this one names a single action, the one that shows a
     * task's detail.
     */
    DataKey TALA_TASK_SHOW_DETAIL_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.TalaTaskList.ShowDetail");

    //AoneReview

    // ActionGroup Id
    DataKey AONE_REVIEW_LIST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneReviewList.Toolbar");

    /**
     * Aone review toolbars are split into East and West variants, and each variant has its own id.
     */
    DataKey AONE_REVIEW_LIST_EAST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneReviewList.EastToolbar");

    DataKey AONE_REVIEW_LIST_CONTEXT_MENU_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneReviewList.ContextMenu");

    DataKey AONE_REVIEW_DETAIL_WEST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneReviewDetail.WestToolbar");

    DataKey AONE_REVIEW_DETAIL_EAST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneReviewDetail.EastToolbar");

    DataKey AONE_REVIEW_SHOW_DETAIL_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.AoneReview.ShowDetail");

    // AoneComment

    DataKey AONE_COMMENT_LIST_TOOLBAR_GROUP_ID = DataKey.create(prefix + ".Tala.Pro.AoneCommentList.Toolbar");

    DataKey AONE_COMMENT_LOCATE_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.AoneComment.Locate");

    DataKey AONE_COMMENT_REFRESH_LIST_ACTION_ID = DataKey.create(prefix + ".Tala.Pro.AoneComment.RefreshList");

    // Issue Action Ctrl
    DataKey ISSUE_ACTION_CLOSE_ENABLE = DataKey.create("ISSUE_ACTION_CLOSE_ENABLE");

    /**
     * The issue-control keys below carry no prefix. Their ids are simply the constant names
     * themselves.
     */
    DataKey ISSUE_ACTION_DELETE_ENABLE = DataKey.create("ISSUE_ACTION_DELETE_ENABLE");

    DataKey ISSUE_ACTION_DATA = DataKey.create("ISSUE_ACTION_DATA");

    DataKey ISSUE_LIST_HOST = DataKey.create("ISSUE_LIST_HOST");

    DataKey ISSUE_LIST_NEXT_PAGE_ENABLE = DataKey.create("ISSUE_LIST_NEXT_PAGE_ENABLE");

    DataKey ISSUE_LIST_PREVIOUS_PAGE_ENABLE = DataKey.create("ISSUE_LIST_PREVIOUS_PAGE_ENABLE");

    DataKey ISSUE_LIST_FIRST_PAGE_ENABLE = DataKey.create("ISSUE_LIST_FIRST_PAGE_ENABLE");

    DataKey ISSUE_LIST_LAST_PAGE_ENABLE = DataKey.create("ISSUE_LIST_LAST_PAGE_ENABLE");

    DataKey ISSUE_LIST_CURRENT_PAGE_INFO = DataKey.create("ISSUE_LIST_CURRENT_PAGE_INFO");

    DataKey ISSUE_LIST_EXPORT_ENABLE = DataKey.create("ISSUE_LIST_EXPORT_ENABLE");

    DataKey ISSUE_ACTION_EDIT_ENABLE = DataKey.create("ISSUE_ACTION_EDIT_ENABLE ");

    DataKey ISSUE_ACTION_LOCATE_ENABLE = DataKey.create("ISSUE_ACTION_LOCATE_ENABLE");

    DataKey GROUP_SETTING_VIEW = DataKey.create("GROUP_SETTING_VIEW");

    /**
     * SELECTED and PRESENTED are separate keys, so a selected task and the task being presented
     * can hold different values.
     */
    DataKey SELECTED_TALA_REVIEW_TASK = DataKey.create("SELECTED_TALA_REVIEW_TASK");

    DataKey PRESENTED_TALA_REVIEW_TASK = DataKey.create("PRESENTED_TALA_REVIEW_TASK");

    /**
     * This is a typed user-data key from the platform's Key class, unlike the DataKey constants
     * above. Values stored under it are TalaReviewTask objects.
     */
    Key<TalaReviewTask> TALA_REVIEW_TASK_KEY= Key.create("TALA_REVIEW_TASK_KEY");

    DataKey SELECTED_AONE_REVIEW = DataKey.create("SELECTED_AONE_REVIEW");

    DataKey PRESENTED_AONE_REVIEW = DataKey.create("PRESENTED_AONE_REVIEW");

    /**
     * It uses TalaReviewTask as its type parameter, like TALA_REVIEW_TASK_KEY. Key.create gives
     * each call its own key, so the two never share stored values.
     */
    Key<TalaReviewTask> AONE_REVIEW_KEY = Key.create("AONE_REVIEW_KEY");

    /**
     * This is a raw Key with no type parameter, so values read through it come back as Object and
     * need a cast.
     */
    Key REVIEW_KEY = Key.create("REVIEW_KEY");

    DataKey AONE_REVIEW_DETAIL_WINDOW = DataKey.create("AONE_REVIEW_DETAIL_WINDOW");

    DataKey SELECTED_AONE_COMMENT = DataKey.create("SELECTED_AONE_COMMENT");
}

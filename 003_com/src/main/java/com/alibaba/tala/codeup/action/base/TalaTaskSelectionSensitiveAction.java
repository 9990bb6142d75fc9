/*
 * Base for actions that work on a review task, which the data context supplies as a Pair of a task
 * view enum and an Optional task. doUpdate disables the action when the application setting
 * reports no login and otherwise records the logged-in user in the log context. It then looks for
 * the pair under the selected key, falling back to the presented key, and enables the action only
 * when the task is present and the subclass hook agrees. getSelected reads the same two keys in
 * the same order while performing and throws TalaException when neither is set.
 */
package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Pair;

import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * 需要选择任务的Action会继承这个
 */
public abstract class TalaTaskSelectionSensitiveAction extends GeneralDumbAwareAction {


    public TalaTaskSelectionSensitiveAction(@Nullable String text) {
        super(text);
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) {
        // This uses the application setting's login flag, not the toolkit check that checkLogin
        // applies in actionPerformed.
        if (!TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            e.getPresentation().setEnabled(false);
            return;
        }
        // Added after the login check, so any warning or error from this update carries the user.
        logContext.put("loginUser", TalaForCodeupApplicationSetting.getInstance().loginUser);
        DataContext dataContext = e.getDataContext();
        Object theTask = dataContext.getData(TalaDataKeys.SELECTED_TALA_REVIEW_TASK.getKey());
        if (theTask == null) {
            theTask = dataContext.getData(TalaDataKeys.PRESENTED_TALA_REVIEW_TASK.getKey());
        }
        if (theTask != null) {
            Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> pair = (Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>>) theTask;
            // Unchecked cast; a pair whose Optional is empty keeps the action disabled whatever
            // the hook returns.
            e.getPresentation().setEnabled(pair.second.isPresent() && isAdditionalConditionMet(pair));
        } else {
            e.getPresentation().setEnabled(false);
        }
    }

    /**
     * 优先取选中的任务，没有时取当前展示的任务
     */
    protected Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> getSelected(AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Object theTask = dataContext.getData(TalaDataKeys.SELECTED_TALA_REVIEW_TASK.getKey());
        if (theTask != null) {
            return (Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>>) theTask;
        }
        theTask = dataContext.getData(TalaDataKeys.PRESENTED_TALA_REVIEW_TASK.getKey());
        if (theTask != null) {
            return (Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>>) theTask;
        }
        throw new TalaException("No selected task found.");
    }


    /**
     * Hook for subclasses; the default accepts any pair whose task is present.
     */
    protected boolean isAdditionalConditionMet(Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> pair) {
        return true;
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // Updates run on the event dispatch thread, as in the other selection-based actions.
        return ActionUpdateThread.EDT;
    }

}

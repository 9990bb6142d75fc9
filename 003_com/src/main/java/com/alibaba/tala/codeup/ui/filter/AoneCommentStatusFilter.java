/*
 * Lets the user pick a comment status from the list returned by AoneCommentStatusEnum.getEnums()
 * through a popup with one entry per status. Choosing an entry stores it, shows its localized text
 * on the label and notifies observers with the project. getFilter reports the chosen constant's
 * name, and reset() returns to the first status in the list.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.enums.AoneCommentFilterEnum;
import com.alibaba.tala.codeup.model.enums.AoneCommentStatusEnum;
import com.alibaba.tala.codeup.ui.BasePopupAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AoneCommentStatusFilter extends BaseFilter {
    private Long reviewId;
    private List<AoneCommentStatusEnum> statues;
    private AoneCommentStatusEnum current;
    private BasePopupAction action;

    public AoneCommentStatusFilter(Project project, Long reviewId) {
        super(project);
        this.reviewId = reviewId;
        // reviewId and init must both come before the action is created: the action's constructor
        // uses reviewId for its group and current for its label.
        init();
        this.action = new StatusPopupAction(project, TalaResourceBundle.getString("Aone.AoneComment.Filters.Status"));
    }

    @Override
    public AnAction getAction() {
        return action;
    }

    @Nullable
    @Override
    public String getFilter() {
        // Gives the enum constant name, not the localized label that is shown to the user.
        return current.name();
    }

    public AoneCommentStatusEnum getCurrentSelectedStatus() {
        return current;
    }

    @Override
    public void reset() {
        init();
        action.reset();
    }

    private void init() {
        statues = AoneCommentStatusEnum.getEnums();
        // The first status in the list is the default. An empty list would throw
        // IndexOutOfBoundsException here.
        current = statues.get(0);
    }

    public final class StatusPopupAction extends BasePopupAction {
        private Project project;

        public StatusPopupAction(Project project, String label) {
            // The group key joins the group name and the review id, for example "AONE_REVIEW_42"
            // for review 42, so each review has its own group.
            super(project, FilterService.FilterGroup.AONE_REVIEW.name() + "_" + reviewId, label);
            this.project = project;
            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        protected void createActions(@NotNull Consumer<AnAction> actionConsumer) {
            for (AoneCommentStatusEnum status : statues) {
                actionConsumer.consume(new DumbAwareAction(TalaResourceBundle.getString(status.getResourceKey())) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        // Sets the outer filter's state first, so observers reading getFilter or
                        // getCurrentSelectedStatus see the new status.
                        current = status;
                        updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
                        setChanged();
                        notifyObservers(project);
                    }
                });
            }
        }

        @Override
        public void reset() {
            updateFilterValueLabel(TalaResourceBundle.getString(current.getResourceKey()));
        }

        @Override
        public String getFilter() {
            // Reports the STATUS key of AoneCommentFilterEnum as this action's filter id.
            return AoneCommentFilterEnum.STATUS.name();
        }
    }
}

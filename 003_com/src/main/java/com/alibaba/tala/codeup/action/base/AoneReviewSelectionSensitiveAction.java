/*
 * Base for actions that work on a review, which the data context supplies as a Pair of a view enum
 * and an Optional review. doUpdate looks for the pair under the selected key, then the presented
 * key, then asks the context component if it is a DataProvider. It enables the action only when
 * the review is present and the subclass hook agrees, and it switches the label between normalText
 * and a replacement text. getSelected, used while performing, consults only the first two sources
 * and throws TalaException when both are empty.
 */
package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.util.Pair;

import java.awt.Component;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * 需要选择评审的Action会继承这个
 *
 */
public abstract class AoneReviewSelectionSensitiveAction extends GeneralDumbAwareAction {
    /**
     * Replacement label returned by the default newActionText; it starts as "", so normalText is
     * shown until setNewText supplies something non-blank.
     */
    protected String newText;
    /**
     * Label restored on every update in which the replacement text is blank.
     */
    protected String normalText;

    public AoneReviewSelectionSensitiveAction(@Nullable String text) {
        super(text);
        this.normalText = text;
        this.newText = "";
    }

    @Override
    public boolean checkLogin() {
        return LoginUtil.checkToolkitLogin();
    }

    @Override
    public void login(AnActionEvent e) {
        LoginUtil.toolkitLogin();
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) {
        DataContext dataContext = e.getDataContext();
        Object theReview = dataContext.getData(TalaDataKeys.SELECTED_AONE_REVIEW.getKey());
        if (theReview == null) {
            theReview = dataContext.getData(TalaDataKeys.PRESENTED_AONE_REVIEW.getKey());
        }
        if (theReview == null) {
            Component component = dataContext.getData(PlatformDataKeys.CONTEXT_COMPONENT);
            if (component instanceof DataProvider) {
                // Third fallback, used only when the focused component itself implements
                // DataProvider; it is asked for the selected key only.
                theReview = ((DataProvider)component).getData(TalaDataKeys.SELECTED_AONE_REVIEW.getKey());
            }
        }
        if (theReview != null) {
            // Unchecked cast; pair.second may be an empty Optional, for example a view with
            // nothing chosen, and that keeps the action disabled.
            Pair<AoneReviewViewEnum, Optional<AoneReview>> pair = (Pair<AoneReviewViewEnum, Optional<AoneReview>>) theReview;
            e.getPresentation().setEnabled(pair.second.isPresent() && isAdditionalConditionMet(pair));

            String newText = newActionText(pair);
            // Any blank result restores normalText. For example, setNewText("Reopen") shows
            // "Reopen" on the next update, and setNewText("") switches back to the normal label.
            if (Utils.isNotBlank(newText)) {
                e.getPresentation().setText(newText);
            } else {
                e.getPresentation().setText(normalText);
            }
        } else {
            e.getPresentation().setEnabled(false);
        }
    }

    protected Pair<AoneReviewViewEnum, Optional<AoneReview>> getSelected(AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Object theReview = dataContext.getData(TalaDataKeys.SELECTED_AONE_REVIEW.getKey());
        if (theReview != null) {
            return (Pair<AoneReviewViewEnum, Optional<AoneReview>>) theReview;
        }
        // Only the selected and presented keys are consulted here; the context-component lookup
        // from doUpdate is not repeated.
        theReview = dataContext.getData(TalaDataKeys.PRESENTED_AONE_REVIEW.getKey());
        if (theReview != null) {
            return (Pair<AoneReviewViewEnum, Optional<AoneReview>>) theReview;
        }
        throw new TalaException("No selected review found.");
    }

    /**
     * Hook for subclasses; the default accepts any pair whose review is present.
     */
    protected boolean isAdditionalConditionMet(Pair<AoneReviewViewEnum, Optional<AoneReview>> pair) {
        return true;
    }

    /**
     * Takes effect only at the next update, since doUpdate is where the presentation text is set.
     */
    public void setNewText(String newText) {
        this.newText = newText;
    }

    /**
     * Subclasses may override this to derive the label from the pair; the default ignores the pair
     * and returns newText.
     */
    protected String newActionText(Pair<AoneReviewViewEnum, Optional<AoneReview>> pair) {
        return this.newText;
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}

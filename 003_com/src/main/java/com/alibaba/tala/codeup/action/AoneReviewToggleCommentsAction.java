/*
 * Acts as a toolbar toggle whose text is the comment summary of the review detail window and whose
 * click shows or hides that window's comment panel. doUpdate reads the detail window from the data
 * context and copies the summary text and the panel's visibility into the presentation.
 * createCustomComponent draws the action as a text button with a colour that depends on the theme.
 * doActionPerformed flips the panel based on its current visibility. Both methods do nothing when
 * no detail window is in the data context.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class AoneReviewToggleCommentsAction extends GeneralDumbAwareAction implements CustomComponentAction, Toggleable {

    public AoneReviewToggleCommentsAction() {
        // The text starts empty and is filled with the comment summary by doUpdate.
        super("");
        this.getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
        this.getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
    }

    @Override
    public boolean displayTextInToolbar() {
        return true;
    }


    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_TOGGLE_COMMENTS;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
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
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        AoneReviewDetailWindow win = ((AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
        // Without a detail window the presentation keeps whatever text and state it already had.
        if (win == null) {
            return;
        }
        e.getPresentation().setText(win.getCommentPanel().commentSummary());
        // The visibility is stored under the "selected" client property, the name Toggleable uses
        // for toggle state, so the button shows whether comments are open.
        e.getPresentation().putClientProperty("selected", win.isShowingCommentPanel());
    }

    @NotNull
    @Override
    public JComponent createCustomComponent(@NotNull Presentation presentation) {
        // The custom button is bound to this action and its presentation, so the text set in
        // doUpdate appears on it; "unknown" is passed as its place.
        ActionButtonWithText button = new ActionButtonWithText(this, presentation, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
        // JBColor takes the first colour for light themes and JBColor.BLUE for dark ones.
        button.setForeground(new JBColor(Color.decode("#0054E5"), JBColor.BLUE));
        // The text is placed left of the zero-size icon.
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        return button;
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        AoneReviewDetailWindow win = ((AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
        if (win == null) {
            return;
        }
        // The current visibility decides the direction, so each click inverts it: a visible panel
        // is hidden and a hidden one is shown.
        if (win.isShowingCommentPanel()) {
            win.hideCommentPanel();
        } else {
            win.showCommentPanel();
        }
    }
}

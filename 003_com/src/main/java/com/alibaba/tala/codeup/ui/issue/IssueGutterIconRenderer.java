/*
 * Shows one review issue as a gutter icon and lets the user close it from a popup menu. The
 * tooltip shows the reviewer's nick in bold. Clicking the icon builds a one-entry action group and
 * shows it as a popup at the click point. That entry checks that the logged-in user is the issue's
 * assignee or reviewer, then sends a status-CLOSED update through the REST-backed issue model and
 * clears the editor's highlighters. As a DataContext, the renderer hands out its issue under the
 * ISSUE_ACTION_DATA key, so actions can find which issue they act on.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.model.wrapper.UserWrapper;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.text.StringUtil;

import icons.TalaIcons;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueGutterIconRenderer extends GutterIconRenderer implements DataContext {
    private Logger logger = Logger.getInstance(IssueGutterIconRenderer.class);
    /**
     * The single issue this icon stands for; the tooltip, getData, same() and the close action all
     * read it, and it is set once in the constructor.
     */
    private ReviewIssue issue;

    public IssueGutterIconRenderer(ReviewIssue issue) {
        this.issue=issue;
    }
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @NotNull
    @Override
    public Icon getIcon() {
        return TalaIcons.Tala;
    }

    @Nullable
    @Override
    public String getTooltipText() {
        // Without a reviewer the tooltip is an empty string, never null; with one, the nick is
        // wrapped in strong tags so the gutter tooltip renders it bold.
        return this.issue.getReviewer()!=null
                ?String.format("<strong>%s</strong>", UserWrapper.of(this.issue.getReviewer()).getNick())
                :"";
    }

    @Nullable
    @Override
    public AnAction getClickAction() {
        return new DumbAwareAction() {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // The cast assumes the click action was triggered by a mouse event, since its
                // component and coordinates place the popup.
                MouseEvent event = (MouseEvent) e.getInputEvent();
                ActionManager actionManager = ActionManager.getInstance();
                DefaultActionGroup popupMenuActionGroup = createPopupMenuActionGroup();
                ActionPopupMenu actionPopupMenu = actionManager.createActionPopupMenu("unknown", popupMenuActionGroup);
                // The menu is built afresh on every click, and the popup opens at the click's x
                // and y relative to the component that was clicked.
                actionPopupMenu.getComponent().show(event.getComponent(), event.getX(), event.getY());
            }
        };
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        // Only the issue key is answered; every other data id gets null.
        if(TalaDataKeys.ISSUE_ACTION_DATA.is(dataId)){
            return this.issue;
        }
        return null;
    }


    public boolean same(@NotNull IssueGutterIconRenderer iconRenderer){
        // Two renderers count as the same when their issues have equal ids, whatever else differs.
        return this.issue.getId()==iconRenderer.issue.getId();
    }

    private DefaultActionGroup createPopupMenuActionGroup() {
        AnAction closeIssueAction = new DumbAwareAction(TalaResourceBundle.getString("UI.IssueGutterIcon.CloseIssue"),
                "", TalaIcons.Close) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                TalaForCodeupApplicationSetting settings = TalaForCodeupApplicationSetting.getInstance();
                // With no stored login user, an empty User stands in, so the permission check
                // below still has an emp id to compare.
                User loginUser = settings.getLoginUser().orElse(new User());
                // Closing is allowed only when the current user's emp id matches the assignee's or
                // the reviewer's; anyone else gets an error notification in the tool window and
                // nothing is sent.
                if(!StringUtil.equals(issue.getAssignee().getEmpId(),loginUser.getEmpId())&&!StringUtil.equals(issue.getReviewer().getEmpId(),loginUser.getEmpId())){
                    TalaNotification.toolWindow().error(e.getProject(), TalaResourceBundle.getString("UI.CloseIssueAction.ErrorNotification"));
                    return;
                }
                closeIssue(issue, e);
            }
        };


        DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.add(closeIssueAction);
        return actionGroup;
    }

    private void closeIssue(ReviewIssue issue, AnActionEvent event) {
        ReviewIssueRestService reviewIssueService = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        // If the REST service could not be created, the failure is logged and the close is
        // abandoned without notifying the user.
        if(reviewIssueService == null){
            logger.info("关闭issue异常");
            return;
        }
        ReviewIssueModel model = new ReviewIssueModelImpl(reviewIssueService);
        int id = issue.getId();
        // The request sets only the status, to the CLOSED enum's name.
        UpdateIssueRequest request = UpdateIssueRequest.builder()
                .status(IssueStatusEnum.CLOSED.getName())
                .build();
        try {
            model.updateIssue(id, request);
            // Highlighters are cleared only after updateIssue returns without throwing; a failed
            // update is logged and leaves the editor untouched.
            Editor editor = (Editor) event.getDataContext().getData(CommonDataKeys.EDITOR);
            if(editor != null){
                MarkupModel markupModel = editor.getMarkupModel();
                // This removes every highlighter in the editor's markup model, not only this
                // issue's.
                markupModel.removeAllHighlighters();
            }
        } catch (Exception e) {
            logger.info("关闭issue异常",e);
        }
    }
}

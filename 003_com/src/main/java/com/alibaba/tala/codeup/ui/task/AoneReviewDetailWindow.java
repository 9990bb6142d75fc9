/*
 * Shows one review in detail: a header holds two action toolbars and the reviewer status row,
 * above a side-by-side split of the revision panel and the comment panel. The window is the data
 * provider that toolbar actions query, and it answers with itself or with the current review and
 * view mode. refresh asks the presenter for the review again. The presenter reports back through
 * onEditSuccess, which swaps in the new review and rebuilds each child panel from it.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.DataKey;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.presenter.AoneReviewGetPresenter;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.OnePixelSplitter;

import java.awt.BorderLayout;
import java.util.Optional;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class AoneReviewDetailWindow extends JPanel implements ReviewEditView<AoneReview>, DataProvider {

    private Project project;
    private AoneReview theReview;
    private AoneReviewViewEnum theViewEnum;
    private OnePixelSplitter splitter;

    private AoneReviewDetailStatusPanel statusPanel;
    private AoneReviewDetailRevisionPanel revisionPanel;
    private AoneReviewDetailCommentPanel commentPanel;

    private JPanel header;
    private ActionToolbar toolbar;
    private ActionToolbar toolbar3;


    private AoneReviewGetPresenter presenter;

    /**
     * Tracks whether the comment side is shown. Only showCommentPanel and hideCommentPanel change
     * it.
     */
    private boolean showingComment = true;

    public AoneReviewDetailWindow(Project project,  AoneReview aoneReview, AoneReviewViewEnum viewEnum) {
        super(new BorderLayout());
        this.project = project;
        this.theReview = aoneReview;
        this.theViewEnum = viewEnum;
        presenter = new AoneReviewGetPresenter(project, this);

        header = new JPanel(new BorderLayout());
        header.setBorder(IdeBorderFactory.createBorder(8));
        add(header, BorderLayout.NORTH);

        this.toolbar = createToolbar(TalaDataKeys.AONE_REVIEW_DETAIL_WEST_TOOLBAR_GROUP_ID);
        // Targeting this component lets the toolbar's actions resolve their data through getData
        // below.
        toolbar.setTargetComponent(this);
        header.add(toolbar.getComponent(), BorderLayout.WEST);

        this.toolbar3 = createToolbar(TalaDataKeys.AONE_REVIEW_DETAIL_EAST_TOOLBAR_GROUP_ID);
        toolbar3.setTargetComponent(this);
        header.add(toolbar3.getComponent(), BorderLayout.EAST);

        statusPanel = new AoneReviewDetailStatusPanel(aoneReview.getAssignees());
        revisionPanel = new AoneReviewDetailRevisionPanel(project, aoneReview, viewEnum);
        // The review is dereferenced here and in the lines above, so a null review fails at
        // construction.
        commentPanel = new AoneReviewDetailCommentPanel(project, theReview.getId(), theReview.getProjectId(), aoneReview);

        // Added without a constraint, so BorderLayout places the status row in the header's
        // center, between the two toolbars.
        header.add(statusPanel);

        // false gives a left-right split, and the revision panel starts with 65% of the width.
        splitter = new OnePixelSplitter(false, 0.65f);
        splitter.setFirstComponent(revisionPanel);
        splitter.setSecondComponent(commentPanel);
        add(splitter, BorderLayout.CENTER);
    }

    public void refresh() {
        // Only the id and project id are sent. The reloaded review comes back through
        // onEditSuccess or onEditFail.
        presenter.get(theReview.getId() , theReview.getProjectId());
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        if(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.is(dataId)) {
            return this;
        } else if(TalaDataKeys.PRESENTED_AONE_REVIEW.is(dataId)) {
            // Optional.of requires theReview to be non-null. The constructor dereferences it, and
            // onEditSuccess replaces it with the updated review.
            return Pair.create(theViewEnum, Optional.of(theReview));
        }
        return null;
    }

    public void showCommentPanel() {
        showingComment = true;
        commentPanel.setVisible(true);
        // Besides toggling visibility, each of these methods sets a proportion inside the revision
        // panel: 0.7 with comments shown, 0.455 with them hidden.
        revisionPanel.setProportion(0.7f);
    }

    public void hideCommentPanel() {
        showingComment = false;
        commentPanel.setVisible(false);
        revisionPanel.setProportion(0.455f);
    }

    public boolean isShowingCommentPanel() {
        return showingComment;
    }

    private ActionToolbar createToolbar(DataKey key) {
        ActionManager manager = ActionManager.getInstance();

        // action group
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(key.getKey());

        // The group registered under the key is cast to DefaultActionGroup.
        // "Tala.Pro.AoneReviewDetail" is the toolbar's place name, and true makes the toolbar
        // horizontal.
        return manager.createActionToolbar("Tala.Pro.AoneReviewDetail", group, true);
    }

    @Override
    public void onEditSuccess(AoneReview updatedReview) {
        this.theReview = updatedReview;
        // Both targets are set again after the review changes, so the toolbars re-read their data
        // from this component.
        toolbar.setTargetComponent(this);
        toolbar3.setTargetComponent(this);
        // Each child is refreshed in turn: the reviewer row is rebuilt, the revisions are
        // re-initialised from the new review, and the comment list is reloaded.
        statusPanel.addReviewers(updatedReview.getAssignees());
        revisionPanel.initRevisionPanel(updatedReview);
        commentPanel.refreshList();
    }

    @Override
    public void onEditFail(String message) {
        // do nothing
    }

    public AoneReviewDetailStatusPanel getStatusPanel() {
        return statusPanel;
    }

    public AoneReviewDetailRevisionPanel getRevisionPanel() {
        return revisionPanel;
    }

    public AoneReviewDetailCommentPanel getCommentPanel() {
        return commentPanel;
    }
}

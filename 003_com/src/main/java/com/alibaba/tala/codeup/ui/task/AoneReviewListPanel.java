/*
 * Lists reviews and links the selection to a preview panel and to the show-detail action. Reviews
 * become list cells through the shared convert function. The first page is put in from outside
 * through initReviews, while this panel's own presenter fetches further pages of ten on load-more
 * clicks and appends them in onListSuccess. Each load gets a fresh trace id, which the success or
 * failure callback reports with its statistics event.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.request.ListAoneReviewCondition;
import com.alibaba.tala.codeup.presenter.AoneReviewListPresenter;
import com.alibaba.tala.codeup.ui.filter.AoneReviewFilters;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.google.common.collect.Lists;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.text.DateFormatUtil;

import icons.TalaIcons;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.event.ListSelectionEvent;

public class AoneReviewListPanel extends ReviewListPanel<AoneReview> implements ReviewListView<AoneReview> {

    private AoneReviewListPresenter  presenter;
    private AoneReviewPreviewPanel aoneReviewPreviewPanel;

    /**
     * Trace id of the latest load started by this panel. onListSuccess and onListFail read it
     * back.
     */
    private String traceId;

    // convert
    Function<AoneReview, ReviewListCellVO<AoneReview>> convert = aoneReview ->
            ReviewListCellVO.<AoneReview>builder()
                    .id(aoneReview.getId())
                    .title(aoneReview.getTitle())
                    .authorName(aoneReview.getAuthor().getName())
                    .authorAvatar(Avatar.of(aoneReview.getAuthor().getAvatarUrl() == null ? "" :  aoneReview.getAuthor().getAvatarUrl(), TalaIcons.DefaultAvatar))
                    .authorUid(aoneReview.getAuthor().getExternUid())
                    .app(RepositoryUrlUtil.extractAppFromVO(aoneReview.getDetailUrl()))
                    .branchInfo(extractBranchInfo(aoneReview))
                    .date(DateFormatUtil.formatPrettyDateTime(aoneReview.getCreatedAt()))
                    .status(AoneReviewStatusEnum.getByCode(aoneReview.getState()) == null ? "" : TalaResourceBundle.getString(AoneReviewStatusEnum.getByCode(aoneReview.getState()).getResourceKey()))

                            .review(aoneReview)
                            .build();

    public AoneReviewListPanel(Project project, AoneReviewPreviewPanel aoneReviewPreviewPanel) {
        super(project, TalaDataKeys.AONE_REVIEW_LIST_CONTEXT_MENU_GROUP_ID.getKey());
        this.aoneReviewPreviewPanel = aoneReviewPreviewPanel;
        this.presenter = new AoneReviewListPresenter(project, this);
        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_REFRESH_LIST);

        // Starts with no items and an expected size of 0, until the list window fills in the first
        // page.
        this.initReviews(Lists.newArrayList(), convert, 0);
    }

    public void initReviews(List<AoneReview>aoneReviews, int expectedItemSize) {
        this.initReviews(aoneReviews, convert, expectedItemSize);
    }


    @Override
    public void onLoadMoreButtonClicked() {
        AoneReviewFilters aoneReviewFilters = FilterService.getInstance(project).getAoneReviewFilters();
        Pair<ListAoneReviewCondition, AoneReviewViewEnum> pair = aoneReviewFilters.getCondition();
        // Requests the page after the items already loaded, assuming ten per page. With 0 items it
        // asks for page 1, with 10 for page 2 and with 20 for page 3. The 10d divisor keeps the
        // division in floating point, so ceil rounds a partial count up, and 15 items give page 3.
        int page = (int)Math.ceil(reviewListModel.getSize()/10d) + 1;

        traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_REFRESH_LIST);
        // Uses the current filter condition and view, so the next page matches the items already
        // shown.
        presenter.loadReviews(traceId, page, 10, pair.first, pair.second);
    }

    @Override
    public void onReviewListClicked(MouseEvent e) {

    }

    @Override
    public void onReviewListDoubleClicked() {
        // The data context is taken from this panel, so data providers on its enclosing
        // components, such as the list window's getData, can answer the action's requests for the
        // selected review.
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        AnActionEvent event = AnActionEvent.createFromDataContext("AoneReviewListPanel", null, dataContext);
        ActionUtil.executeAction(TalaDataKeys.AONE_REVIEW_SHOW_DETAIL_ACTION_ID.getKey(), event);
    }

    @Override
    public void onReviewListRightClicked(MouseEvent e) {

    }

    @Override
    public void onReviewListChanged(ListSelectionEvent e) {
        // With no selection, the preview keeps whatever it showed before.
        Optional<AoneReview> reviewOp = this.getSelected();
        reviewOp.ifPresent(aoneReview -> aoneReviewPreviewPanel.update(AoneReviewPreviewVO.builder()
                .sourceBranch(aoneReview.getSourceBranch())
                .targetBranch(aoneReview.getTargetBranch())
                .author(aoneReview.getAuthor())
                .reviewers(aoneReview.getAssignees())
                .state(aoneReview.getState())
                .isSupportMerge(aoneReview.getIsSupportMerge())
                .build()));
    }



    @Override
    public void onListSuccess(Page<AoneReview> result) {
        PluginUtils.statDeployEnd(true, "review list succeed" , new REvent(EventTypeEnum.AONE_REVIEW_REFRESH_LIST, traceId, EventDomainEnum.CODEUP_CR.name()));
        // Appends instead of replacing, so earlier pages stay. The 10 matches the page size
        // requested in onLoadMoreButtonClicked.
        this.appendReviews(result.getRecords(), convert, 10);
    }

    @Override
    public void onListFail(String message) {
        PluginUtils.statDeployEnd(false, "review list failed" , new REvent(EventTypeEnum.AONE_REVIEW_REFRESH_LIST, traceId, EventDomainEnum.CODEUP_CR.name()));
        // A failed load clears the whole list, including pages loaded earlier.
        reviewListModel.removeAll();
    }

    public Optional<AoneReview> getSelected() {
        ReviewListCellVO<AoneReview> review = getSelectedReview();
        // getSelectedReview returns null when nothing is selected, and that becomes an empty
        // Optional.
        if(review == null ){
            return  Optional.empty();
        }
        return Optional.of(review.getReview());
    }

    private String extractBranchInfo(AoneReview aoneReview) {
        String sourceBranch = aoneReview.getSourceBranch();
        // A name longer than 35 characters is cut to its first 32 plus "...", so at most 35
        // characters are shown. A 40-character name becomes 35, and one of exactly 35 is kept
        // whole. Both branch names must be non-null, because length is called on them.
        if (sourceBranch.length() > 35) {
            sourceBranch = sourceBranch.substring(0, 32) + "...";
        }
        String targetBranch = aoneReview.getTargetBranch();
        if(targetBranch.length() > 35){
            targetBranch = targetBranch.substring(0, 32) + "...";
        }
        // Joins the two names as source and target with a right arrow between them.
        return sourceBranch + " \u2192 " + targetBranch;
    }
}

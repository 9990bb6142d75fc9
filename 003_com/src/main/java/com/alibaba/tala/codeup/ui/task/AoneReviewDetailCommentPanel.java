/*
 * Shows the comments of one review as a filterable list and acts as the view that the presenters
 * call back. The constructor builds the list and the toolbar, then asks the comment presenter to
 * load comments. The result comes back in onListCommentSuccess, which keeps the full list, applies
 * the toolbar status filter, sorts newest first, converts each comment to a cell value and asks
 * the avatar presenter to load each distinct author avatar. onLoadAvatarSuccess puts each loaded
 * avatar into every row with a matching URL. A change of filter clears the list and loads it
 * again. getData hands the selected comment and the review to IDE actions, such as the locate
 * action run on double-click.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.presenter.AoneCommentListPresenter;
import com.alibaba.tala.codeup.presenter.AvatarPresenter;
import com.alibaba.tala.codeup.ui.filter.AoneCommentStatusFilter;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.AvatarUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.AoneCommentListView;
import com.alibaba.tala.codeup.view.AvatarView;
import com.google.common.collect.Lists;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SideBorder;
import com.intellij.ui.components.JBList;
import com.intellij.util.text.DateFormatUtil;
import com.intellij.util.ui.JBSwingUtilities;
import com.intellij.util.ui.JBUI;

import icons.TalaIcons;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nullable;

/**
 * 角色：View & Controller
 */
public class AoneReviewDetailCommentPanel extends JPanel implements AvatarView, AoneCommentListView, DataProvider {
    private Project project;
    private Long reviewId;
    private Long projectId;
    private AoneReview review;
    /**
     * Unfiltered comments from the last load; the visible list is a filtered, sorted view of
     * these, and commentSummary counts from them.
     */
    private List<AoneComment> allComments;

    private CollectionListModel<AoneReviewDetailCommentListCellVO> listModel;
    private JBList<AoneReviewDetailCommentListCellVO> commentList;

    private AvatarPresenter avatarPresenter;
    private AoneCommentListPresenter aoneCommentListPresenter;
    private AoneCommentStatusFilter aoneCommentStatusFilter;

    private JScrollPane scrollWrappedListPanel;

    public AoneReviewDetailCommentPanel(Project project, Long reviewId, Long projectId, AoneReview review) {
        this.project = project;
        this.reviewId = reviewId;
        this.projectId = projectId;
        this.review = review;

        avatarPresenter = new AvatarPresenter(project, this);

        // 查询评论列表
        aoneCommentListPresenter = new AoneCommentListPresenter(project, this);

        allComments = Lists.newArrayList();
        listModel = new CollectionListModel<>();
        commentList = new JBList<>(listModel);
        commentList.setCellRenderer(new AoneReviewDetailCommentListCellRender(project));

        commentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        commentList.setBorder(JBUI.Borders.empty());
        // On a double-click Swing first reports a one-click event and then a two-click event, so
        // the one-click handler also runs before the double-click one.
        commentList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 1 && JBSwingUtilities.isLeftMouseButton(e)) {
                    onReviewListClicked(e);
                }
                if (e.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(e)) {
                    onReviewListDoubleClicked(e);
                }
                if (e.getClickCount() == 1 && JBSwingUtilities.isRightMouseButton(e)) {
                    onReviewListRightClicked(e);
                }
            }
        });


        scrollWrappedListPanel = ScrollPaneFactory.createScrollPane(commentList);
        scrollWrappedListPanel.setBorder(IdeBorderFactory.createBorder(SideBorder.TOP));

        // 按钮部分
        ActionToolbar toolbar = createToolbar(project);
        toolbar.setTargetComponent(this);

        setLayout(new BorderLayout());

        JPanel header = new JPanel(new BorderLayout());
        header.add(toolbar.getComponent(), BorderLayout.CENTER);

        add(scrollWrappedListPanel, BorderLayout.CENTER);
        add(header, BorderLayout.NORTH);
        aoneCommentListPresenter.list(reviewId, projectId, "", "");

    }

    @Override
    public void onLoadAvatarSuccess(Avatar avatar) {
        // Avatars are loaded once per distinct URL, so one loaded avatar may belong to several
        // rows by the same author.
        for (AoneReviewDetailCommentListCellVO item : listModel.getItems()) {
            String avatarUrl = avatar.getUrl();
            String itemUrl = item.getAuthorAvatar().getUrl();
            if (AvatarUtil.isSameUrl(itemUrl, avatarUrl)) {
                item.setAuthorAvatar(avatar);
            }
        }

    }

    @Override
    public void onListCommentSuccess(List<AoneComment> result) {
        // A null or empty result becomes an empty list, so later streams and commentSummary need
        // no null check.
        allComments = CollectionUtils.isNotEmpty(result) ? result : Lists.newArrayList();
        // Internal function.
        Function<String, String> shorter = s -> {
            // Notes of 35 or more characters become their first 32 plus "...": a 40-character note
            // shows as 35 characters, a 34-character one is kept whole; null is passed through.
            if (s == null || s.length() < 35) {
                return s;
            }
            return s.substring(0, 32) + "...";
        };
        Function<String, String> fileNameExtractor = s -> {
            if (Utils.isBlank(s)) {
                return "Unknown File";
            }
            if (!s.contains("/")) {
                return s;
            }
            // Keeps the part after the last slash, e.g. "src/a/Foo.java" gives "Foo.java"; a blank
            // path gives "Unknown File".
            int start = s.lastIndexOf("/");
            return s.substring(start + 1);
        };
        Function<AoneComment, String> statusBuilder = comment -> {
            // A comment with a non-zero parent note id is a reply and is labeled nested whatever
            // its closed flag; only top-level comments get resolved or unresolved.
            if (comment.getParentNoteId() != null && comment.getParentNoteId() != 0) {
                return TalaResourceBundle.getString("AoneReviewDetailCommentList.NestedComment");
            } else if (0 == comment.getClosed()) {
                return TalaResourceBundle.getString("General.Unresolved");
            } else {
                return TalaResourceBundle.getString("General.Resolved");
            }
        };

        Function<AoneComment, AoneReviewDetailCommentListCellVO> convert = comment -> AoneReviewDetailCommentListCellVO.builder()
                .authorName(comment.getAuthor().getName())
                .note(shorter.apply(comment.getNote()))
                .file(fileNameExtractor.apply(comment.getNewPath()))
                .date(DateFormatUtil.formatPrettyDateTime(comment.getCreatedAt()))
                .status(statusBuilder.apply(comment))
                .authorAvatar(Avatar.of(comment.getAuthor().getAvatarUrl() == null ? "" : comment.getAuthor().getAvatarUrl(), TalaIcons.DefaultAvatar))
                .comment(comment).build();

        Predicate<AoneComment> filter = comment -> {
            switch (aoneCommentStatusFilter.getCurrentSelectedStatus()) {
                case ALL:
                    return true;
                case OPEN:
                    // OPEN and CLOSED keep only top-level comments whose closed flag is 0 or 1
                    // respectively, so replies show only under ALL.
                    return (comment.getParentNoteId() == null || comment.getParentNoteId() == 0) && comment.getClosed() != null && comment.getClosed() == 0;
                case CLOSED:
                    return (comment.getParentNoteId() == null || comment.getParentNoteId() == 0) && comment.getClosed() != null && comment.getClosed() == 1;
                default:
                    return true;
            }
        };
        // Filtering and sorting run on the raw comments, newest creation time first, before
        // conversion to cell values.
        List<AoneReviewDetailCommentListCellVO> cellVOs = allComments.stream().filter(filter).sorted(Comparator.comparing(AoneComment::getCreatedAt).reversed()).map(convert).collect(Collectors.toList());

        // add appends, so callers clear the model first; refreshList does this before it reloads.
        listModel.add(cellVOs);
        cellVOs.stream().map(x -> x.getComment().getAuthor().getAvatarUrl()).collect(Collectors.toSet()).forEach(avatarPresenter::loadAvatar);

        scrollWrappedListPanel.repaint();
        // Update to trigger the "Refresh" action.
        ActionUtil.updateAction(TalaDataKeys.AONE_COMMENT_REFRESH_LIST_ACTION_ID.getKey(), getActionEvent());
    }

    @Override
    public void onListCommentFail(String message) {

    }

    /**
     * Clears now and refills when the presenter calls onListCommentSuccess again; the filter
     * observer calls this on each filter change.
     */
    public void refreshList() {
        listModel.removeAll();
        aoneCommentListPresenter.list(reviewId, projectId, "", "");
    }

    public String commentSummary() {
        if (Utils.isEmpty(allComments)) {
            return "";
        }
        // Counts every loaded comment, replies included and ignoring the current filter: 5
        // comments of which 2 have closed 0 give the values 5 and 2.
        long unsolved = allComments.stream().filter(x -> x.getClosed() == 0).count();
        return TalaResourceBundle.getStringByParms("UI.AoneReviewDetailCommentPanel.CommentSummary", allComments.size(), unsolved);
    }

    private ActionToolbar createToolbar(Project project) {
        ActionManager manager = ActionManager.getInstance();

        // Create final action group
        DefaultActionGroup finalActionGroup = new DefaultActionGroup();

        DefaultActionGroup filterGroup = new DefaultActionGroup();
        // Add Filters first.
        aoneCommentStatusFilter = new AoneCommentStatusFilter(project, reviewId);
        // Any change of the filter's selection reloads the list from the presenter.
        aoneCommentStatusFilter.addObserver((o, arg) -> refreshList());
        filterGroup.add(aoneCommentStatusFilter.getAction());
        finalActionGroup.add(filterGroup, Constraints.FIRST);

        // Add separator
        finalActionGroup.add(new Separator());

        // Add all registered actions of the comment list toolbar group
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(TalaDataKeys.AONE_COMMENT_LIST_TOOLBAR_GROUP_ID.getKey());
        // Registered actions come after the filter and a separator; the group is looked up by id
        // and cast to DefaultActionGroup.
        finalActionGroup.add(group);

        return manager.createActionToolbar("Tala.Pro.AoneCommentList", finalActionGroup, true);
    }

    private void onReviewListClicked(MouseEvent e) {
    }

    private void onReviewListDoubleClicked(MouseEvent e) {
        // Only the event is passed; the action finds the selected comment through getData of this
        // panel.
        ActionUtil.executeAction(TalaDataKeys.AONE_COMMENT_LOCATE_ACTION_ID.getKey(), getActionEvent());
    }

    public void onReviewListRightClicked(MouseEvent e) {
    }

    public AoneReviewDetailCommentListCellVO getSelectedComment() {
        return commentList.getSelectedValue();
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        // With no selected row this key returns null.
        if (TalaDataKeys.SELECTED_AONE_COMMENT.is(dataId) && getSelectedComment() != null) {
            return getSelectedComment().getComment();
        } else if (TalaDataKeys.SELECTED_AONE_REVIEW.is(dataId)) {
            return review;
        } else {
            return null;
        }
    }

    private AnActionEvent getActionEvent() {
        // Taking the data context from this component routes data lookups to getData above.
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        return AnActionEvent.createFromDataContext("AoneReviewDetailCommentPanel", null, dataContext);
    }

}

/*
 * Abstract single-selection review list in a scroll pane, with paging and callbacks that
 * subclasses implement. initReviews clears the list and loads the first page, and appendReviews
 * adds later pages; a page shorter than expectItemSize marks the list as fully loaded. A scrollbar
 * listener tracks whether the view sits at the bottom and then asks the subclass for the next page
 * through onLoadMoreButtonClicked. Author avatars are requested from AvatarPresenter, which
 * reports back through the AvatarView methods at the end.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.presenter.AvatarPresenter;
import com.alibaba.tala.codeup.util.AvatarUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.AvatarView;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.JBSwingUtilities;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public abstract class ReviewListPanel<T> extends JPanel implements AvatarView {
    protected Project project;
    protected CollectionListModel<ReviewListCellVO<T>> reviewListModel;
    private AvatarPresenter avatarPresenter;
    private JBList<ReviewListCellVO<T>> reviewList;
    private JScrollPane scrollWrappedListPanel;
    private JButton loadMoreButton;
    /**
     * Becomes true after a short or empty page and is reset only by initReviews; while true, no
     * further page is requested.
     */
    private boolean allLoaded = false;
    /**
     * True while the view is at the bottom or the scrollbar is hidden, meaning more rows would
     * fit.
     */
    private boolean scrollToBottom = false;

    public ReviewListPanel(Project project, String contextMenuGroup) {
        super();
        this.project = project;
        this.avatarPresenter = new AvatarPresenter(project, this);
        this.reviewListModel = new CollectionListModel<>();
        this.reviewList = new JBList<>(reviewListModel);
        this.reviewList.setCellRenderer(new ReviewListCellRender(project));
        this.reviewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.reviewList.setBorder(JBUI.Borders.empty());
        this.scrollWrappedListPanel = ScrollPaneFactory.createScrollPane(this.reviewList);
        scrollWrappedListPanel.setBorder(JBUI.Borders.empty());
        this.loadMoreButton = new JButton(TalaResourceBundle.getString("UI.TaskListPanel.LoadMore"));
        loadMoreButton.setVisible(false);

        setLayout(new BorderLayout());
        add(scrollWrappedListPanel, BorderLayout.CENTER);
        add(loadMoreButton, BorderLayout.SOUTH);

        scrollWrappedListPanel.getVerticalScrollBar().addAdjustmentListener(e -> {
            // With maximum 1000 and scrollbar height 300, maxOffset is 700: value 700 sets the
            // flag, values below 700 minus the button height clear it, and values in between keep
            // the previous state.
            int maxOffset = scrollWrappedListPanel.getVerticalScrollBar().getMaximum() - scrollWrappedListPanel.getVerticalScrollBar().getHeight();
            if (maxOffset > 0 && e.getValue() == maxOffset) {
                scrollToBottom = true;
            } else if ((maxOffset - e.getValue()) > loadMoreButton.getHeight()) {
                scrollToBottom = false;
            }
            // 如果滚动条隐藏了, 就加载更多
            if (!scrollWrappedListPanel.getVerticalScrollBar().isShowing()) {
                scrollToBottom = true;
            }
            updateLoadMoreButton();
        });
        loadMoreButton.addActionListener(e -> onLoadMoreButtonClicked());

        reviewList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Swing also sends a click-count-1 event before a double click, so
                // onReviewListClicked runs before onReviewListDoubleClicked.
                if (e.getClickCount() == 1 && JBSwingUtilities.isLeftMouseButton(e)) {
                    onReviewListClicked(e);
                }
                if (e.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(e)) {
                    onReviewListDoubleClicked();
                }
                if (e.getClickCount() == 1 && JBSwingUtilities.isRightMouseButton(e)) {
                    onReviewListRightClicked(e);
                }
            }
        });

        reviewList.addListSelectionListener(e -> {
            onReviewListChanged(e);
        });

        // contextMenuGroup must be the id of a registered ActionGroup; right-clicks on the list
        // show it with the place name "POPUP".
        ActionManager manager = ActionManager.getInstance();
        ActionGroup group = (ActionGroup) manager.getAction(contextMenuGroup);
        PopupHandler.installPopupHandler(reviewList, group, "POPUP", manager);
    }

    public abstract void onLoadMoreButtonClicked();

    public abstract void onReviewListClicked(MouseEvent e);

    public abstract void onReviewListDoubleClicked();

    public abstract void onReviewListRightClicked(MouseEvent e);

    public abstract void onReviewListChanged(ListSelectionEvent e);

    /**
     * allLoaded is reset before appending so that a short first page can set it again. Selecting
     * row 0 afterwards fires the selection listener for the first review.
     */
    public void initReviews(List<T> reviews, Function<T, ReviewListCellVO<T>> convert, int expectItemSize) {
        reviewListModel.removeAll();
        // 需要回到顶部
        scrollWrappedListPanel.getVerticalScrollBar().setValue(scrollWrappedListPanel.getVerticalScrollBar().getMinimum());
        this.allLoaded = false;
        appendReviews(reviews, convert, expectItemSize);
        // With no scrollbar shown yet, scrollToBottom is already true, so a full first page can
        // trigger the next page here.
        updateLoadMoreButton();
        if (!reviewListModel.isEmpty()) {
            reviewList.setSelectedIndex(0);
        }
        scrollWrappedListPanel.repaint();
    }

    public void appendReviews(List<T> reviews, Function<T, ReviewListCellVO<T>> convert, int expectItemSize) {
        // With expectItemSize 20, a page of 15 ends paging. A page of exactly 20 does not, so only
        // a following empty page stops it.
        if (Utils.isEmpty(reviews) || reviews.size() < expectItemSize) {
            allLoaded = true;
            updateLoadMoreButton();
        }
        if (Utils.isEmpty(reviews)) {
            return;
        }
        List<ReviewListCellVO<T>> reviewListCellVOS = reviews.stream().map(convert).collect(Collectors.toList());
        reviewListModel.add(reviewListCellVOS);
        // avatar
        reviewListCellVOS.stream().map(ReviewListCellVO::getAuthorAvatar).map(Avatar::getUrl).collect(Collectors.toSet()).forEach(avatarPresenter::loadAvatar);
        scrollWrappedListPanel.repaint();
    }

    public ReviewListCellVO<T> getSelectedReview() {
        return reviewList.getSelectedValue();
    }

    /**
     * Does not touch the button; it only calls onLoadMoreButtonClicked when more pages may exist
     * and the view is at the bottom.
     */
    private void updateLoadMoreButton() {
        if (!allLoaded && scrollToBottom) {
            onLoadMoreButtonClicked();
        }
    }

    @Override
    public void onLoadAvatarSuccess(Avatar avatar) {
        // Every row whose URL matches by AvatarUtil.isSameUrl gets the loaded avatar, which the
        // renderer shows on its next paint.
        for (ReviewListCellVO item : reviewListModel.getItems()) {
            String avatarUrl = avatar.getUrl();
            String itemUrl = item.getAuthorAvatar().getUrl();
            if (AvatarUtil.isSameUrl(itemUrl, avatarUrl)) {
                item.setAuthorAvatar(avatar);
            }
        }
    }

    @Override
    public void onLoadAvatarFail(String message) {
        // The failure message is ignored; the user sees a fixed localized warning.
        TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("UI.TalaTaskListWindow.LoadAvatarFailNotification"));
    }
}

/*
 * Puts a single-selection JBList inside a borderless scroll pane, with a hidden load-more button
 * below it. A listener on the vertical scroll bar tracks whether the list is scrolled to its
 * bottom and then re-evaluates the button. The button shows only when the user is logged in,
 * allLoaded is false and the list is at the bottom. Button clicks, left double clicks and right
 * single clicks go to hook methods that are empty here, so subclasses supply the paging and the
 * item handling.
 */
package com.alibaba.tala.codeup.ui.component;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.JBSwingUtilities;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * @description: 带滚动的分页list secondary信息面板
 *
 */
public class ScrollablePagedListPanel<T> extends JPanel {
    private JBList<T> reviewList;
    private JScrollPane scrollWrappedListPanel;
    private JButton loadMoreButton;

    /**
     * Both flags feed updateLoadMoreButton, and scrollToBottom is set only by the scroll listener.
     */
    private boolean allLoaded = false;
    private boolean scrollToBottom = false;

    public ScrollablePagedListPanel(CollectionListModel<T> model, ListCellRenderer render) {

        reviewList = new JBList<>(model);
        reviewList.setCellRenderer(render);
        reviewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reviewList.setBorder(JBUI.Borders.empty());

        scrollWrappedListPanel = ScrollPaneFactory.createScrollPane(reviewList);
        scrollWrappedListPanel.setBorder(JBUI.Borders.empty());

        loadMoreButton = new JButton(TalaResourceBundle.getString("UI.TaskListPanel.LoadMore"));
        loadMoreButton.setVisible(false);

        setLayout(new BorderLayout());
        this.add(scrollWrappedListPanel, BorderLayout.CENTER);
        this.add(loadMoreButton, BorderLayout.SOUTH);

        /**
         * 监听滚动条滚到底，后才可以点击“加载更多”
         */
        scrollWrappedListPanel.getVerticalScrollBar().addAdjustmentListener(e -> {
            // The scroll bar's height stands in for the visible extent. For example, a maximum of
            // 1000 and a height of 300 give a maxOffset of 700, so a value of 700 counts as the
            // bottom.
            int maxOffset = scrollWrappedListPanel.getVerticalScrollBar().getMaximum()
                - scrollWrappedListPanel.getVerticalScrollBar().getHeight();

            if (maxOffset > 0 && e.getValue() == maxOffset) {
                scrollToBottom = true;
            } else if (maxOffset - e.getValue() > loadMoreButton.getHeight()) {
                scrollToBottom = false;
            }
            //当没有垂直滚动条时，也显示按钮
            if (!scrollWrappedListPanel.getVerticalScrollBar().isShowing()) {
                scrollToBottom = true;
            }
            updateLoadMoreButton();
        });

        loadMoreButton.addActionListener(e -> onLoadMoreButtonClicked());

        reviewList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(e)) {
                    onReviewListDoubleClicked();
                }

                if (e.getClickCount() == 1 && JBSwingUtilities.isRightMouseButton(e)) {
                    onReviewListRightClicked(e);
                }
            }
        });
    }

    /**
     * 更新加载更多
     */
    private void updateLoadMoreButton() {
        boolean login = TalaForCodeupApplicationSetting.getInstance().isLogin();
        // Login is read from the application setting each time, so a logout hides the button at
        // the next scroll event.
        loadMoreButton.setVisible(login && !allLoaded && scrollToBottom);
    }

    /**
     * The three hook methods do nothing here, and subclasses override them to load pages and
     * handle item clicks.
     */
    public void onLoadMoreButtonClicked() {
    }

    public void onReviewListDoubleClicked() {
    }

    public void onReviewListRightClicked(MouseEvent e) {
    }

}

/*
 * Renders a review's reviewers as a left-aligned row of labels, each showing the reviewer's name
 * with an icon and a tooltip chosen from that reviewer's status. The constructor builds the row
 * once from the given list, and addReviewers can be called again later to replace the whole row
 * when the review is reloaded.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneReviewer;
import com.alibaba.tala.codeup.model.enums.AoneReviewerStatusEnum;
import com.alibaba.tala.codeup.util.Utils;

import icons.IntellijCommunityIcons;
import icons.TalaIcons;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AoneReviewDetailStatusPanel extends JPanel {

    private List<AoneReviewer> reviewers;

    public AoneReviewDetailStatusPanel(List<AoneReviewer> reviewers) {
        super(new FlowLayout(FlowLayout.LEFT, 6, 6));
        this.reviewers = reviewers;
        // An empty reviewer list leaves the panel with no labels. addReviewers has no such check
        // and iterates the list directly, so its callers must pass a non-null list.
        if(Utils.isEmpty(reviewers)) {
            return;
        }
        addReviewers(reviewers);
    }

    public void addReviewers(List<AoneReviewer> reviewers) {
        // Clearing first makes each call replace the row instead of appending duplicate labels.
        removeAll();
        for (AoneReviewer reviewer: reviewers) {
            JLabel reviewerLabel = new JLabel(reviewer.getName());
            // Puts the text to the left of the icon, so the status icon follows the name.
            reviewerLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            // Statuses are matched with equals against each enum's code. A status matching none of
            // the three leaves the label with only the name, with no icon or tooltip.
            if(AoneReviewerStatusEnum.PENDING.getCode().equals(reviewer.getStatus())) {
                reviewerLabel.setIcon(IntellijCommunityIcons.Date);
                reviewerLabel.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Reviewing"));
            } else if(AoneReviewerStatusEnum.COMMENT.getCode().equals(reviewer.getStatus())) {
                reviewerLabel.setIcon(TalaIcons.Message);
                reviewerLabel.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Comments"));
            } else if(AoneReviewerStatusEnum.APPROVED.getCode().equals(reviewer.getStatus())) {
                reviewerLabel.setIcon(IntellijCommunityIcons.TaskDone);
                reviewerLabel.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Approved"));
            }
            add(reviewerLabel);
        }
    }
}

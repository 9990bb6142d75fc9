/*
 * Shows a merge request's participants: a progress strip across both columns, then rows that pair
 * a grey caption with a content panel for the source branch, target branch, author and reviewers.
 * The constructor builds every caption and panel once and lays them out. update(vo) stores the
 * value object, and update() refills each row's panel from it, so rows are emptied and refilled on
 * each call rather than recreated. User labels show a default avatar at once and swap in the
 * loaded one through AvatarPresenter callbacks; reviewer avatars also get a status badge and
 * tooltip.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneReviewer;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.presenter.AvatarPresenter;
import com.alibaba.tala.codeup.ui.component.WrapLayout;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.project.Project;
import com.intellij.ui.Gray;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.util.ui.JBUI;

import icons.TalaIcons;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public final class AoneReviewPreviewParticipantInfoPanel extends JPanel {


    private Project project;

    private AoneReviewPreviewVO vo;
    private AoneReviewPreviewProgressPanel aoneReviewPreviewProgressPanel;
    private ReviewPreviewBranchInfoPanel reviewPreviewBranchInfoPanel;
    private JLabel sourceLabel;
    private NonOpaquePanel sourcePanel;
    private JLabel targetLabel;
    private NonOpaquePanel targetPanel;
    private JLabel authorLabel;
    private NonOpaquePanel authorPanel;
    private JLabel reviewersLabel;
    private NonOpaquePanel reviewersPanel;

    public AoneReviewPreviewParticipantInfoPanel(Project project) {
        this.project = project;
        this.sourceLabel = createLabel();
        this.sourcePanel = createPanel();
        this.targetLabel = createLabel();
        this.targetPanel = createPanel();
        this.authorLabel = createLabel();
        this.authorPanel = createPanel();
        this.reviewersLabel = createLabel();
        this.reviewersPanel = createPanel();
        this.reviewPreviewBranchInfoPanel = new ReviewPreviewBranchInfoPanel();
        this.aoneReviewPreviewProgressPanel = new AoneReviewPreviewProgressPanel();

        setOpaque(false);
        // Two-column grid (caption, content) with no gaps or insets, so vertical spacing comes
        // only from the gapY values passed to addSection.
        setLayout(new MigLayout(new LC().fillX().gridGap("0", "0").insets("0", "0", "0", "0")));

        // Spans both columns and wraps, so the progress strip sits alone above the caption rows;
        // minWidth 0 lets it shrink below its preferred width.
        add(aoneReviewPreviewProgressPanel, new CC().minWidth("0").spanX(2).growX().wrap());

        // Only the source row gets 14 before, which puts space under the progress strip; source
        // and target get 12 after, which separates the branch rows from author and reviewers.
        addSection(sourceLabel, sourcePanel, "14", "12");
        addSection(targetLabel, targetPanel, "0", "12");
        addSection(authorLabel, authorPanel, "0", "0");
        addSection(reviewersLabel, reviewersPanel, "0", "0");
    }

    /**
     * Adds one row: the caption is top-aligned so it stays level with the first line when the
     * content runs onto several lines, and the content grows and pushes to take the remaining
     * width before wrap ends the row.
     */
    private void addSection(JLabel label, JPanel panel, String additionalGapYBefore, String additionalGapYAfter) {
        add(label, new CC().alignY("top").gapY(additionalGapYBefore, additionalGapYAfter));
        add(panel, new CC().minWidth("0").gapY(additionalGapYBefore, additionalGapYAfter).growX().pushX().wrap());
    }

    public void update(AoneReviewPreviewVO vo) {
        this.vo = vo;
        update();
    }

    /**
     * Reads this.vo directly, so update(vo) must have run first; with vo still null the first line
     * throws a NullPointerException. Each content panel is cleared before it is refilled, so
     * repeated calls do not pile up labels.
     */
    public void update() {
        aoneReviewPreviewProgressPanel.update(this.vo.getState(), this.vo.getIsSupportMerge());
        reviewPreviewBranchInfoPanel.update(this.vo.getSourceBranch(), this.vo.getTargetBranch());

        // 合并请求 >  来源分支
        sourcePanel.removeAll();
        // With a null branch the panel stays empty and the caption keeps whatever text it already
        // had.
        if (this.vo.getSourceBranch() != null) {
            sourceLabel.setText(TalaResourceBundle.getString("UI.TaskWithBranchesEditDialog.SourceBranch"));

            JLabel source = createLabel();
            source.setText(this.vo.getSourceBranch());
            sourcePanel.add(source);
        }


        // 合并请求 > 目标分支
        targetPanel.removeAll();
        if (this.vo.getTargetBranch() != null) {
            targetLabel.setText(TalaResourceBundle.getString("General.TargetBranchWithColon"));

            JLabel target = createLabel();
            target.setText(this.vo.getTargetBranch());
            targetPanel.add(target);
        }

        // 合并请求 ➤ 提交者
        authorPanel.removeAll();
        if (this.vo.getAuthor() != null) {
            authorLabel.setText(TalaResourceBundle.getString("General.AuthorWithColon"));
            authorPanel.add(createUserLabel(this.vo.getAuthor()));
        }

        // 合并请求 ➤ 代码评审人
        reviewersLabel.setText("");
        reviewersPanel.removeAll();
        // The caption was blanked just above, so a null or empty list leaves the whole row empty;
        // otherwise each reviewer adds one label, in list order.
        if (Utils.isNotEmpty(this.vo.getReviewers())) {
            reviewersLabel.setText(TalaResourceBundle.getString("General.ReviewerWithColon"));

            for (AoneReviewer reviewer : this.vo.getReviewers()) {
                reviewersPanel.add(createUserLabel(reviewer));
            }
        }

        super.repaint();
    }


    /**
     * Grey caption with 6 px above and below and 5 px on the right, which separates it from the
     * content column.
     */
    private JLabel createLabel() {
        JLabel label = new JLabel();
        label.setForeground(Gray.x78);
        label.setBorder(JBUI.Borders.empty(6, 0, 6, 5));
        return label;
    }

    private NonOpaquePanel createPanel() {
        // Leading-aligned with zero horizontal and vertical gaps, so spacing between user labels
        // comes only from each label's own border.
        return new NonOpaquePanel(new WrapLayout(FlowLayout.LEADING, 0, 0));
    }

    private JLabel createUserLabel(AoneUser user) {
        JLabel label = new JLabel(user.getName(), TalaIcons.DefaultAvatar, SwingConstants.LEFT);
        label.setBorder(JBUI.Borders.empty(4, 5));

        // The label is returned still showing TalaIcons.DefaultAvatar; the callback replaces the
        // icon once the avatar for the URL has loaded.
        new AvatarPresenter(project, avatar -> label.setIcon(avatar.getIcon())).loadAvatar(user.getAvatarUrl());

        return label;
    }


    private JLabel createUserLabel(AoneReviewer user) {
        JLabel label = new JLabel(user.getName(), TalaIcons.DefaultAvatar, SwingConstants.LEFT);
        label.setBorder(JBUI.Borders.empty(4, 5));

        // Status is read only inside the callback, so the badge and tooltip appear when the avatar
        // arrives, not when the label is created. Any status other than approved or comment, null
        // included, gets the plain avatar and the reviewing tooltip.
        new AvatarPresenter(project, avatar -> {
            // 评审人状态：approved-已通过，comment-等待修改。其他返回review-评审中
            if ("approved".equals(user.getStatus())) {
                // Layer 0 holds the avatar and layer 1 the status badge drawn over it.
                LayeredIcon layeredIcon = new LayeredIcon(2);
                layeredIcon.setIcon(avatar.getIcon(), 0);
                layeredIcon.setIcon(TalaIcons.Approved, 1, 4);
                label.setIcon(layeredIcon);
                label.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Approved"));
            } else if ("comment".equals(user.getStatus())) {
                LayeredIcon layeredIcon = new LayeredIcon(2);
                layeredIcon.setIcon(avatar.getIcon(), 0);
                layeredIcon.setIcon(TalaIcons.UnresolvedComments, 1, 4);
                label.setIcon(layeredIcon);
                label.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Comments"));
            } else {
                label.setIcon(avatar.getIcon());
                label.setToolTipText(TalaResourceBundle.getString("AoneReviewDetailStatusPanel.Reviewing"));
            }
        }).loadAvatar(user.getAvatarUrl());

        return label;
    }


}

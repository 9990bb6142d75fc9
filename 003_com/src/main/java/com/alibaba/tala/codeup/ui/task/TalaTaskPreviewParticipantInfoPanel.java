/*
 * Shows a review preview's branch information above four caption-and-content rows: URL, author,
 * reviewers and watchers, laid out in two columns. The constructor builds every row once, and
 * update(ReviewPreviewVO) stores the view object. The no-argument update() then clears and refills
 * each row from that object, so update(ReviewPreviewVO) must run first or vo is null. Each user
 * label starts with the default avatar, and a callback swaps in the real icon when AvatarPresenter
 * delivers it.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.presenter.AvatarPresenter;
import com.alibaba.tala.codeup.ui.component.WrapLayout;
import com.alibaba.tala.codeup.util.UserUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.Gray;
import com.intellij.ui.HyperlinkLabel;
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

public final class TalaTaskPreviewParticipantInfoPanel extends JPanel {

    private Project project;
    private ReviewPreviewVO vo;

    private final ReviewPreviewBranchInfoPanel reviewPreviewBranchInfoPanel;
    private final JLabel urlLabel;
    private final NonOpaquePanel urlPanel;
    private final JLabel authorLabel;
    private final NonOpaquePanel authorPanel;
    private final JLabel reviewersLabel;
    private final NonOpaquePanel reviewersPanel;
    private final JLabel watchersLabel;
    private final NonOpaquePanel watchersPanel;

    public TalaTaskPreviewParticipantInfoPanel(Project project) {
        JLabel state = new JLabel();
        state.setBorder(JBUI.Borders.empty(4, 0, 8, 0));

        this.project = project;

        urlLabel = createLabel();
        urlPanel = createPanel();
        authorLabel = createLabel();
        authorPanel = createPanel();
        reviewersLabel = createLabel();
        reviewersPanel = createPanel();
        watchersLabel = createLabel();
        watchersPanel = createPanel();
        reviewPreviewBranchInfoPanel = new ReviewPreviewBranchInfoPanel();

        setOpaque(false);
        // Zero gaps and zero insets leave all spacing to the borders set in createLabel and
        // createUserLabel.
        setLayout(new MigLayout(new LC().fillX().gridGap("0", "0").insets("0", "0", "0", "0")));
        // The branch panel spans both columns and ends its row, so the first section starts on a
        // fresh line; minWidth 0 lets it shrink below its preferred width.
        add(reviewPreviewBranchInfoPanel, new CC().minWidth("0").spanX(2).growX().wrap());
        addSection(urlLabel, urlPanel);
        addSection(authorLabel, authorPanel);
        addSection(reviewersLabel, reviewersPanel);
        addSection(watchersLabel, watchersPanel);
    }

    /**
     * Each section is one grid row: the caption is aligned to the top so it stays beside the first
     * line when the content panel grows taller, and wrap() closes the row.
     */
    private void addSection(JLabel label, JPanel panel) {
        add(label, new CC().alignY("top"));
        add(panel, new CC().minWidth("0").growX().pushX().wrap());
    }

    public void update(ReviewPreviewVO vo) {
        this.vo = vo;
        update();
    }

    /**
     * Every row is emptied before it is refilled, so repeated calls do not stack children, and a
     * row without data is left as a blank caption with an empty panel.
     */
    public void update() {
        reviewPreviewBranchInfoPanel.update(vo.getSourceBranch(), vo.getTargetBranch(), vo.getRevisionsRelatedBranch());

        this.urlLabel.setText("");
        urlPanel.removeAll();
        if (Utils.isNotBlank(vo.getUrl())) {
            this.urlLabel.setText("Gitlab:");

            // This local variable shadows the urlLabel field: the field keeps the "Gitlab:"
            // caption while this label shows the clickable URL.
            final HyperlinkLabel urlLabel = new HyperlinkLabel();
            urlPanel.add(urlLabel);

            urlLabel.setHtmlText("<a href=\"#link\">" + vo.getUrl() + "</a>");
            urlLabel.setHyperlinkTarget(vo.getUrl());
        }

        authorLabel.setText("");
        authorPanel.removeAll();
        if (vo.getAuthor() != null) {
            authorLabel.setText("Author:");
            authorPanel.add(createUserLabel(vo.getAuthor()));
        }

        reviewersLabel.setText("");
        reviewersPanel.removeAll();
        // Reviewers are pairs of a user and a status string, and the status decides whether the
        // approval overlay is drawn.
        if (Utils.isNotEmpty(vo.getReviewers())) {
            reviewersLabel.setText("Reviewers:");
            for (Pair<User, String> reviewer : vo.getReviewers()) {
                reviewersPanel.add(createUserLabel(reviewer));
            }
        }

        watchersLabel.setText("");
        watchersPanel.removeAll();
        if (Utils.isNotEmpty(vo.getWatchers())) {
            watchersLabel.setText("Watchers:");
            for (User watcher : vo.getWatchers()) {
                watchersPanel.add(createUserLabel(watcher));
            }
        }
        super.repaint();
    }

    private JLabel createLabel() {
        final JLabel label = new JLabel();
        // The right padding of 5 separates the gray caption from the content column.
        label.setForeground(Gray.x78);
        label.setBorder(JBUI.Borders.empty(6, 0, 6, 5));
        return label;
    }

    private NonOpaquePanel createPanel() {
        // Leading alignment with zero gaps; user labels add their own 4/5 pixel border for
        // spacing.
        return new NonOpaquePanel(new WrapLayout(FlowLayout.LEADING, 0, 0));
    }

    /**
     * Returns immediately with the default avatar; the icon is replaced later, inside the
     * presenter callback.
     */
    private JLabel createUserLabel(User user) {
        final JLabel label = new JLabel(
                UserUtil.beautifyUserName(user), TalaIcons.DefaultAvatar, SwingConstants.LEFT);
        label.setBorder(JBUI.Borders.empty(4, 5));
        new AvatarPresenter(project, avatar -> label.setIcon(avatar.getIcon())).loadAvatar(user.getAvatarUrl());
        return label;
    }

    /**
     * When the status equals "DONE", the avatar goes on layer 0 and the Approved icon on layer 1
     * with constraint 4. Any other status, including null, shows the plain avatar.
     */
    private JLabel createUserLabel(Pair<User, String> user) {
        final JLabel label = new JLabel(
                UserUtil.beautifyUserName(user.getFirst()), TalaIcons.DefaultAvatar, SwingConstants.LEFT);
        label.setBorder(JBUI.Borders.empty(4, 5));
        new AvatarPresenter(project, avatar -> {
            if ("DONE".equals(user.getSecond())) {
                final LayeredIcon layeredIcon = new LayeredIcon(2);
                layeredIcon.setIcon(avatar.getIcon(), 0);
                layeredIcon.setIcon(TalaIcons.Approved, 1, 4);
                label.setIcon(layeredIcon);
            } else {
                label.setIcon(avatar.getIcon());
            }
        }).loadAvatar(user.getFirst().getAvatarUrl());
        return label;
    }

}

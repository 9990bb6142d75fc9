/*
 * Shows a scrollable preview of the selected review: a participant info panel above a description
 * panel, both inside a transparent scroll pane held by this wrapper. update passes each preview
 * value object to the participant panel and then lays the content out again.
 */
package com.alibaba.tala.codeup.ui.task;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.panels.Wrapper;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AoneReviewPreviewPanel extends  Wrapper {

    private JPanel contentPanel;

    // participant info
    private AoneReviewPreviewParticipantInfoPanel aoneReviewPreviewParticipantInfoPanel;

    private ReviewPreviewDescriptionPanel reviewPreviewDescriptionPanel;

    public AoneReviewPreviewPanel(Project project) {
        super();

        aoneReviewPreviewParticipantInfoPanel = new AoneReviewPreviewParticipantInfoPanel(project);
        aoneReviewPreviewParticipantInfoPanel.setBorder(JBUI.Borders.empty(4, 8, 4, 8));

        reviewPreviewDescriptionPanel = new ReviewPreviewDescriptionPanel();
        reviewPreviewDescriptionPanel.setBorder(JBUI.Borders.empty(4, 8, 8, 8));

        contentPanel = new ScrollablePanel(new BorderLayout(0, 4));
        // The content panel, the scroll pane and its viewport are all set non-opaque, so the
        // surrounding background shows through.
        contentPanel.setOpaque(false);

        contentPanel.add(aoneReviewPreviewParticipantInfoPanel, BorderLayout.CENTER);
        contentPanel.add(reviewPreviewDescriptionPanel, BorderLayout.SOUTH);

        JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(contentPanel, true);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        setContent(scrollPane);

        // Starts with an empty preview object, so the panel has content before any review is
        // selected.
        update(AoneReviewPreviewVO.builder().build());
    }

    public void update(AoneReviewPreviewVO aoneReviewPreviewVO) {
        aoneReviewPreviewParticipantInfoPanel.update(aoneReviewPreviewVO);

        // validate recomputes the layout after the participant panel changes, since its size may
        // differ.
        contentPanel.validate();
        contentPanel.setVisible(true);
    }
}

/*
 * Shows the right-hand preview of the task window as a transparent, scrollable column with
 * participant info on top and a description panel below. update passes the preview value only to
 * the participant panel and then re-lays out the content.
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

public class TalaTaskPreviewPanel extends Wrapper {
    private JPanel contentPanel;
    private TalaTaskPreviewParticipantInfoPanel talaTaskPreviewParticipantInfoPanel;
    private ReviewPreviewDescriptionPanel reviewPreviewDescriptionPanel;

    public TalaTaskPreviewPanel(Project project) {
        talaTaskPreviewParticipantInfoPanel = new TalaTaskPreviewParticipantInfoPanel(project);
        talaTaskPreviewParticipantInfoPanel.setBorder(JBUI.Borders.empty(4, 8, 4, 8));
        reviewPreviewDescriptionPanel = new ReviewPreviewDescriptionPanel();
        reviewPreviewDescriptionPanel.setBorder(JBUI.Borders.empty(4,8,8,8));
        // The 4-pixel vertical gap separates the participant info from the description.
        contentPanel = new ScrollablePanel(new BorderLayout(0, 4));
        contentPanel.setOpaque(false);
        contentPanel.add(talaTaskPreviewParticipantInfoPanel, BorderLayout.NORTH);
        contentPanel.add(reviewPreviewDescriptionPanel, BorderLayout.CENTER);
        // The scroll pane and its viewport are made transparent along with the content, so the
        // surrounding background shows through.
        final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(contentPanel, true);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        setContent(scrollPane);

        // An empty preview is shown until a task is selected in the list.
        update(ReviewPreviewVO.builder().build());
    }

    public void update(ReviewPreviewVO reviewPreviewVO) {
        this.talaTaskPreviewParticipantInfoPanel.update(reviewPreviewVO);

        // Re-lays out the content after the participant panel has changed its children.
        contentPanel.validate();
        contentPanel.setVisible(true);
    }
}

/*
 * Renders each review comment in a list as one reused panel: an avatar on the left, and to its
 * right a grid with "author:  note" on the first row and status, file and date below it. The
 * constructor builds the layout once. getListCellRendererComponent then refills every label and
 * recolors the background for each cell before returning the same panel. The avatar icon comes
 * from the value object each time, so an avatar that is swapped into the value later shows on the
 * next repaint.
 */
package com.alibaba.tala.codeup.ui.task;

import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import icons.IntellijCommunityIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class AoneReviewDetailCommentListCellRender extends JPanel implements ListCellRenderer<AoneReviewDetailCommentListCellVO> {

    private Project project;

    private JLabel avatarLabel = new JLabel();

    private JLabel authorAndNoteLabel = new JLabel();

    private JLabel statusLabel = new JBLabel("", UIUtil.ComponentStyle.REGULAR, UIUtil.FontColor.BRIGHTER);

    private JLabel fileLabel = new JBLabel("", UIUtil.ComponentStyle.REGULAR, UIUtil.FontColor.BRIGHTER);

    private JLabel dateLabel = new JBLabel("", UIUtil.ComponentStyle.REGULAR, UIUtil.FontColor.BRIGHTER);

    public AoneReviewDetailCommentListCellRender(Project project) {

        //基本布局
        this.project = project;
        // Left-aligned flow with a 5px gap keeps the avatar and the info grid side by side at
        // their preferred sizes.
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        setBorder(JBUI.Borders.empty(5, 8));

        // Inner info panel.
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        infoPanel.setBorder(JBUI.Borders.empty(0, 6, 4, 6));

        // Inner info element.
        com.intellij.util.ui.GridBag bag = new com.intellij.util.ui.GridBag().setDefaultInsets(JBUI.insets(4, 0, 0, 6)).setDefaultAnchor(GridBagConstraints.WEST).setDefaultFill(GridBagConstraints.VERTICAL);
        // nextLine() starts row one and coverLine() lets the author-and-note label span the whole
        // row; the next three labels share the second row, one cell each.
        infoPanel.add(authorAndNoteLabel, bag.nextLine().next().coverLine());
        infoPanel.add(statusLabel, bag.nextLine().next());
        infoPanel.add(fileLabel, bag.next());
        infoPanel.add(dateLabel, bag.next());

        // Overall
        add(avatarLabel);
        add(infoPanel);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends AoneReviewDetailCommentListCellVO> list, AoneReviewDetailCommentListCellVO value, int index, boolean isSelected, boolean cellHasFocus) {

        // The panel is reused for every row, so the colors and texts below must be reset on each
        // call, or one row's values would show in the next.
        Color foregroundColor = UIManager.getColor("List.foreground");
        //设置默认字体颜色
        Stream.of(getComponents()).forEach(label -> label.setForeground(foregroundColor));
        //设置背景色
        if (isSelected && list.hasFocus()) {
            //点选状态并且获取Focus为true
            UIUtil.setBackgroundRecursively(this, new JBColor(0xE9EEF5, 0x464A4D));
        } else if (isSelected && !list.hasFocus()) {
            //点选状态但未获取Focus
            UIUtil.setBackgroundRecursively(this, new JBColor(0xF5F5F5, 0x464A4D));
        } else {
            // The two JBColor pairs give a light-theme value and a dark-theme value; selection
            // differs by focus only in the light theme, because both pairs share the same dark
            // value.
            UIUtil.setBackgroundRecursively(this, list.getBackground());
        }

        // 根据AoneReviewDetailCommentListCellVO填充各标签
        authorAndNoteLabel.setText(value.getAuthorName() + ":  " + value.getNote());
        statusLabel.setText(value.getStatus());
        statusLabel.setIcon(IntellijCommunityIcons.Status);
        fileLabel.setText(value.getFile());
        fileLabel.setIcon(IntellijCommunityIcons.File);
        dateLabel.setText(value.getDate());
        dateLabel.setIcon(IntellijCommunityIcons.Date);
        avatarLabel.setIcon(value.getAuthorAvatar().getIcon());

        // The same instance is returned for every row; Swing only paints it, so no per-row
        // component is kept.
        return this;
    }

}

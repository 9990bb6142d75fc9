/*
 * Renders each review row of a list by reusing one panel, an avatar label beside a grid whose
 * first row holds the title and an optional status badge and whose second row holds author, branch
 * and date. The constructor builds the layout once. getListCellRendererComponent then refills the
 * same labels for every cell and returns this panel, so anything a row changes must be reset on
 * the next call.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.util.Utils;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import icons.IntellijCommunityIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * One instance serves every row, so the list only stamps its pixels; per-row state lives in the
 * ReviewListCellVO, not here.
 */
public class ReviewListCellRender extends JPanel implements ListCellRenderer<ReviewListCellVO> {
    private Project project;
    /**
     * Holds the title and, when present, the status badge; it is emptied and refilled on every
     * render call.
     */
    private JPanel firstLine = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private JLabel titleLabel = new JLabel();
    private JLabel appLabel = new JLabel();
    private JLabel branchLabel = new JLabel();
    private JLabel dateLabel = new JLabel();
    private JLabel statusLabel = new JLabel();
    private JLabel authorLabel = new JLabel();
    private JLabel authorAvatarLabel = new JLabel();

    public ReviewListCellRender(Project project) {
        this.project = project;
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        setBorder(JBUI.Borders.empty(5, 8));
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new GridBagLayout());
        infoPanel.setBorder(JBUI.Borders.empty(0, 6, 4, 6));

        // Cells default to a 4px top and 6px right inset, anchored left, so the second-row labels
        // sit in a spaced row.
        GridBag bag = new GridBag().setDefaultInsets(JBUI.insets(4, 0, 0, 6))
                .setDefaultAnchor(GridBagConstraints.WEST)
                .setDefaultFill(GridBagConstraints.VERTICAL);
        // coverLine lets the first row span the remaining columns, so a long title does not widen
        // the author column below it.
        infoPanel.add(firstLine, bag.nextLine().next().coverLine());
        infoPanel.add(authorLabel, bag.nextLine().next());
        infoPanel.add(appLabel, bag.next());
        infoPanel.add(branchLabel, bag.next());
        infoPanel.add(dateLabel, bag.next());

        add(authorAvatarLabel);
        add(infoPanel);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends ReviewListCellVO> list, ReviewListCellVO value, int index, boolean isSelected, boolean cellHasFocus) {
        Color foregroundColor = UIManager.getColor("List.foreground");
        // Only this panel's direct children, the avatar label and the info panel, get the list
        // foreground here; the status label gets its own grey below.
        Stream.of(getComponents())
                .filter(x -> x != statusLabel)
                .forEach(label -> label.setForeground(foregroundColor));
        // Three cases pick the background: selected with focus, selected without focus, and
        // unselected, which uses the list's own colour. Each JBColor holds a light-theme and a
        // dark-theme value.
        if (isSelected && list.hasFocus()) {
            UIUtil.setBackgroundRecursively(this, new JBColor(0xE9EEF5, 0x464A4D));
        } else if (isSelected && !list.hasFocus()) {
            UIUtil.setBackgroundRecursively(this, new JBColor(0xf5f5f5, 0x464A4D));
        } else {
            UIUtil.setBackgroundRecursively(this, list.getBackground());
        }

        // For id 12 and title "Fix login", the text is "#12 Fix login"; the LEFT text position
        // puts the status icon after the text.
        titleLabel.setText("#" + value.getId() + " " + value.getTitle());
        titleLabel.setIcon(value.getStatusIcon());
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        authorLabel.setText(value.getAuthorName());
        branchLabel.setText(value.getBranchInfo());
        branchLabel.setIcon(IntellijCommunityIcons.Branch);
        dateLabel.setText(value.getDate());
        dateLabel.setIcon(IntellijCommunityIcons.Date);
        statusLabel.setText(" " + value.getStatus() + " ");
        // The badge font is 75% of the title size, truncated to int: a 13pt title gives 9.75, so
        // 9pt.
        Font newFont = new Font(titleLabel.getFont().getName(), titleLabel.getFont().getStyle(), (int) (titleLabel.getFont().getSize() * 0.75));
        statusLabel.setForeground(new JBColor(new Color(0x7A7A7A), new Color(0x909090)));
        statusLabel.setFont(newFont);
        statusLabel.setBorder(BorderFactory.createLineBorder(new JBColor(new Color(0x7A7A7A), new Color(0x909090))));

        // Clearing is needed because the panel is shared; without it, each rendered row would add
        // another title and badge.
        firstLine.removeAll();
        firstLine.add(titleLabel);
        if (Utils.isNotBlank(value.getStatus())) {
            firstLine.add(new JLabel("  "));
            firstLine.add(statusLabel);
        }

        // This icon changes once ReviewListPanel swaps in a loaded avatar on the row's VO.
        authorAvatarLabel.setIcon(value.getAuthorAvatar().getIcon());

        return this;
    }

}

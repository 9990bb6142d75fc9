/*
 * Shows either "from → to" or a reference branch name in grey labels on a tinted background. The
 * three-argument update clears the panel and tries both forms. The branch form clears again, so it
 * replaces the arrow form: ("a","b","") shows "a → b", while ("a","b","x") shows only the branch
 * text. The shorter updates return early on a blank argument and keep the old content.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.util.Utils;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;

public class ReviewPreviewBranchInfoPanel extends NonOpaquePanel {
    public ReviewPreviewBranchInfoPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 4));
        UIUtil.setBackgroundRecursively(this, getBackground());
    }

    public void update(String from, String to, String branchName) {
        removeAll();
        update(from, to);
        update(branchName);
    }

    public void update(String from, String to) {
        if (Utils.isBlank(from) || Utils.isBlank(to)) {
            return;
        }
        removeAll();
        JBLabel fromLabel = createLabel();
        fromLabel.setText(from);
        add(fromLabel);
        JLabel arrow = new JLabel(" " + UIUtil.rightArrow() + " ");
        arrow.setForeground(new JBColor(new Color(0x7A7A7A), new Color(0x909090)));
        arrow.setBorder(JBUI.Borders.empty(0, 5));
        add(arrow);
        JBLabel toLabel = createLabel();
        toLabel.setText(to);
        add(toLabel);
        UIUtil.setBackgroundRecursively(this, getBackground());
    }

    public void update(String branchName) {
        if (Utils.isBlank(branchName)) {
            return;
        }
        removeAll();
        JBLabel branchLabel = createLabel();
        branchLabel.setText("Branch (for reference only): " + branchName);
        add(branchLabel);
        UIUtil.setBackgroundRecursively(this, getBackground());
    }

    private JBLabel createLabel() {
        // Colours are applied at creation and again in updateUI, so a theme switch recolours the
        // labels. The background mixes the list background with 8% black in the light theme or 8%
        // white in the dark theme.
        return new JBLabel(UIUtil.ComponentStyle.REGULAR){{
            updateColors();
            setOpaque(true);
        }
            @Override
            public void updateUI() {
                super.updateUI();
                updateColors();
            }
            private final void updateColors() {
                setForeground(new JBColor(new Color(0x7A7A7A), new Color(0x909090)));
                setBackground(ColorUtil.mix(UIUtil.getListBackground(), new JBColor(Color.BLACK, Color.WHITE), .08));
            }
        };
    }
}

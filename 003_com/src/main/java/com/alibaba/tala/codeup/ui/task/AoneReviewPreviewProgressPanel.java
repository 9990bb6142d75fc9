/*
 * Draws a merge request's progress as a row of labelled steps joined by arrows: create, reviewing,
 * reviewed and, when merging is supported, merged. update() turns the state code into an
 * AoneReviewStatusEnum, builds all seven components in display order, swaps in done or ongoing
 * icons for the steps that status has reached, then replaces the panel's contents. A blank or
 * unknown state returns before removeAll, so the strip shown before stays on screen.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.util.Utils;
import com.google.common.collect.Maps;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import icons.TalaIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * aone codereview detail progress panel
 */
public class AoneReviewPreviewProgressPanel extends NonOpaquePanel {

    public AoneReviewPreviewProgressPanel() {
        // Left-aligned flow with no horizontal gap and a 4 px vertical gap; the arrows carry their
        // own 5 px side borders.
        super(new FlowLayout(FlowLayout.LEFT, 0, 4));
        UIUtil.setBackgroundRecursively(this, getBackground());
    }

    public void update(String state, Boolean isSupportedMerge) {
        if (Utils.isBlank(state)) {
            return;
        }
        AoneReviewStatusEnum statusEnum = AoneReviewStatusEnum.getByCode(state);
        if (statusEnum == null) {
            return;
        }

        // The insertion order sets display order: step1, arrow1, step2, arrow2, step3, arrow3,
        // step4. Putting an existing key again in the switch below replaces the component but
        // keeps its position.
        Map<String, Component> map = Maps.newLinkedHashMapWithExpectedSize(7);

        map.put("step1", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.CreateReview"), TalaIcons.AoneReviewProgressStep1));
        map.put("arrow1", createArrow());
        map.put("step2", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewing"), TalaIcons.AoneReviewProgressStep2));
        map.put("arrow2", createArrow());
        map.put("step3", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewed"), TalaIcons.AoneReviewProgressStep3));
        map.put("arrow3", createArrow());
        map.put("step4", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Merged"), TalaIcons.AoneReviewProgressStep4));

        // OPENED and REOPENED mark step1 done and step2 ongoing; ACCEPTED marks the first three
        // steps done; MERGED marks all four. Any other status keeps the plain numbered icons.
        switch (statusEnum) {
            case OPENED:
            case REOPENED:
                map.put("step1", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.CreateReview"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step2", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewing"), TalaIcons.AoneReviewProgressOngoingColored));
                break;
            case ACCEPTED:
                map.put("step1", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.CreateReview"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step2", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewing"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step3", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewed"), TalaIcons.AoneReviewProgressDoneColored));
                break;
            case MERGED:
                map.put("step1", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.CreateReview"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step2", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewing"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step3", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Reviewed"), TalaIcons.AoneReviewProgressDoneColored));
                map.put("step4", createLabel(TalaResourceBundle.getString("UI.AoneReviewPreviewProgressPanel.Merged"), TalaIcons.AoneReviewProgressDoneColored));
                break;
            default:
                break;
        }

        removeAll();
        // A null flag counts as unsupported. limit(5) keeps step1 through step3 and drops arrow3
        // and step4, so MERGED with merging unsupported shows three done steps and no merged step.
        if (isSupportedMerge != null && isSupportedMerge) {
            map.values().forEach(this::add);
        } else {
            map.values().stream().limit(5).forEach(this::add);
        }

        // Runs after the new children are added, so each of them receives the panel's background.
        UIUtil.setBackgroundRecursively(this, getBackground());
    }

    private JLabel createArrow() {
        // Right-arrow glyph padded with spaces; JBColor uses the first grey in light themes and
        // the second in dark ones.
        JLabel arrow = new JLabel(" " + UIUtil.rightArrow() + " ");
        arrow.setForeground(new JBColor(new Color(0x7A7A7A), new Color(0x909090)));
        arrow.setBorder(JBUI.Borders.empty(0, 5));
        return arrow;
    }

    private JBLabel createLabel(String text, Icon icon) {
        // Anonymous JBLabel subclass; its instance initializer runs after the superclass
        // constructor has finished.
        return new JBLabel(UIUtil.ComponentStyle.REGULAR) {{
            updateColors();
            setOpaque(true);
            setText(text);
            setIcon(icon);
            setVerticalTextPosition(SwingConstants.BOTTOM);
        }

            @Override
            public void updateUI() {
                // Swing calls updateUI when the look and feel changes, so the colors are
                // recomputed for the new theme.
                super.updateUI();
                updateColors();
            }

            private
            final void updateColors() {
                setForeground(new JBColor(new Color(0x7A7A7A), new Color(0x909090)));
                // The list background shifted 8% toward black in light themes or toward white in
                // dark ones; the label is opaque, so this color is painted behind it.
                setBackground(ColorUtil.mix(UIUtil.getListBackground(), new JBColor(Color.BLACK, Color.WHITE), 0.08));
            }
        };
    }


}

/*
 * Panel whose preferred height is capped at the height given to the constructor and which, once it
 * is at least that tall, paints a gradient over its bottom 100 pixels from transparent to
 * CosyColor.BEST_ANSWER_BACKGROUND_COLOR.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class ShadowPanel extends JPanel {

    private static final long serialVersionUID = 7281068778282435982L;

    private final Project project;

    private final int height;

    JBColor transparentColor = new JBColor(new Color(0, 0, 0, 0), new Color(0, 0, 0, 0));

    public ShadowPanel(Project project, int height) {
        this.project = project;
        this.height = height;
    }

    public void paint(Graphics g) {
        // The gradient is drawn after super.paint, so it lies over the child components as well.
        super.paint(g);

        // Panels shorter than the cap paint unchanged.
        if (this.getHeight() >= this.height) {
            // 创建线性渐变
            GradientPaint gradientPaint = new GradientPaint(
                    0, getHeight() - 100, transparentColor, // 从透明色开始
                    0, getHeight(), CosyColor.BEST_ANSWER_BACKGROUND_COLOR // 到背景色结束
            );

            // 将GradientPaint应用于Graphics2D
            Graphics2D gi = (Graphics2D) g;
            gi.setPaint(gradientPaint);

            // 填充矩形区域以创建渐变效果
            gi.fillRect(0, getHeight() - 100, getWidth(), getHeight());

        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        // With a cap of 200, content wanting 350 reports 200, while content wanting 120 keeps 120.
        if (dimension.height > this.height) {
            return new Dimension(dimension.width, this.height);
        }
        return dimension;
    }
}

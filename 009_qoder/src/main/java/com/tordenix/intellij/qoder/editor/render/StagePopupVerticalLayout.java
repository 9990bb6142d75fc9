/*
 * Stacks two child components top to bottom at full container width, giving each its preferred
 * height unless that exceeds half the container, in which case space is shared out. Preferred and
 * minimum sizes share one routine that takes the widest child and sums the heights.
 */
package com.tordenix.intellij.qoder.editor.render;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class StagePopupVerticalLayout implements LayoutManager {
    @Override
    public void addLayoutComponent(String name, Component comp) {

    }

    @Override
    public void removeLayoutComponent(Component comp) {

    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return computeLayoutSize(parent, Component::getPreferredSize);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return computeLayoutSize(parent, Component::getMinimumSize);
    }

    /**
     * For example, children of 200x30 and 150x40 give 200x70, and an empty container gives 0x0.
     */
    private Dimension computeLayoutSize(Container parent, SizeFunction sizeFunction) {
        int width = 0;
        int height = 0;
        for (Component component : parent.getComponents()){
            Dimension d = sizeFunction.getSize(component);
            width = Math.max(width, d.width);
            height += d.height;
        }
        return new Dimension(width, height);
    }

    @Override
    public void layoutContainer(Container parent) {
        // Only the first two children are positioned, and the assert is checked only when
        // assertions are enabled.
        assert parent.getComponentCount() == 2;
        Dimension size = parent.getSize();
        Component panel1 = parent.getComponent(0);
        Component panel2 = parent.getComponent(1);

        int height = size.height;
        Dimension preSize1 = panel1.getPreferredSize();
        Dimension preSize2 = panel2.getPreferredSize();
        int preHeight1 = preSize1.height;
        int preHeight2 = preSize2.height;

        // A child is big when it wants more than half the height: with height 100 and preferred
        // heights 70 and 20, the second keeps 20 and the first gets the remaining 80.
        boolean big1 = preHeight1 > height / 2;
        boolean big2 = preHeight2 > height / 2;
        int layoutHeight1, layoutHeight2;

        // When both are big the odd pixel goes to the second, so 101 splits into 50 and 51; when
        // neither is big, leftover space stays empty below.
        if (big1 && big2) {
            layoutHeight1 = height / 2;
            layoutHeight2 = height - layoutHeight1;
        }else if (big1) {
            layoutHeight2 = preHeight2;
            layoutHeight1 = height - layoutHeight2;
        }else if (big2) {
            layoutHeight1 = preHeight1;
            layoutHeight2 = height - layoutHeight1;
        }else {
            layoutHeight1 = preHeight1;
            layoutHeight2 = preHeight2;
        }

        panel1.setBounds(new Rectangle(0, 0, size.width, layoutHeight1));
        panel2.setBounds(new Rectangle(0, layoutHeight1, size.width, layoutHeight2));
    }

    @FunctionalInterface
    interface SizeFunction{
        Dimension getSize(Component component);
    }
}

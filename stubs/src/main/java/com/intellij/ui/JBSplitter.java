// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

/** Two components side by side (or one above the other), split at a proportion. */
public class JBSplitter extends JPanel {
    private final JSplitPane split;
    private float proportion;

    public JBSplitter() {
        this(false, 0.5f);
    }

    public JBSplitter(boolean vertical) {
        this(vertical, 0.5f);
    }

    public JBSplitter(boolean vertical, float proportion) {
        super(new BorderLayout());
        this.proportion = proportion;
        split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        split.setResizeWeight(proportion);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }

    public void setFirstComponent(JComponent component) {
        split.setLeftComponent(component);
        split.setDividerLocation((double) proportion);
    }

    public void setSecondComponent(JComponent component) {
        split.setRightComponent(component);
        split.setDividerLocation((double) proportion);
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
        split.setResizeWeight(proportion);
        split.setDividerLocation((double) proportion);
    }

    /** The key the proportion would be saved under; this host does not keep it. */
    public void setSplitterProportionKey(String key) {
    }

    public void setShowDividerControls(boolean showDividerControls) {
        split.setOneTouchExpandable(showDividerControls);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        if (getWidth() > 0 && split.getDividerLocation() <= 0) split.setDividerLocation((double) proportion);
    }
}

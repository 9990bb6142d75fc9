// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/** Two components split by a divider, at the proportion given. */
public class Splitter extends JSplitPane {
    private float proportion;

    public Splitter() {
        this(false, 0.5f);
    }

    public Splitter(boolean vertical, float proportion) {
        super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
        setProportion(proportion);
    }

    public void setFirstComponent(JComponent component) {
        setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        setRightComponent(component);
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
        setResizeWeight(proportion);
        setDividerLocation((double) proportion);
    }
}

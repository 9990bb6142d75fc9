/*
 * Label that shows its selection state by color: selected is white on blue, unselected black on
 * white, and unselectable gray on white.
 */
package com.tordenix.intellij.ui.component.selectable;

import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBLabel;

public class SelectableLabel extends JBLabel implements Selectable {

    public SelectableLabel(String s){
        super(s);
        this.setOpaque(true);
    }
    /**
     * Unlike the one-argument constructor, this one does not call setOpaque(true).
     */
    public SelectableLabel(){
    }

    @Override
    public void setSelected() {
        this.setBackground(JBColor.blue);
        this.setForeground(JBColor.white);
    }

    @Override
    public void setUnSelected() {
        this.setBackground(JBColor.white);
        this.setForeground(JBColor.black);
    }

    @Override
    public void setUnSelectable() {
        this.setBackground(JBColor.white);
        this.setForeground(JBColor.gray);
    }

}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import javax.swing.JCheckBox;

/** A check box that can also be partly selected (drawn as unselected); a click selects it or clears it. */
public class ThreeStateCheckBox extends JCheckBox {
    public enum State {
        SELECTED, NOT_SELECTED, DONT_CARE
    }

    private State state;

    public ThreeStateCheckBox() {
        this(State.NOT_SELECTED);
    }

    public ThreeStateCheckBox(State initial) {
        setState(initial);
        addActionListener(e -> setState(state == State.SELECTED ? State.NOT_SELECTED : State.SELECTED));
    }

    public ThreeStateCheckBox(String text) {
        super(text);
        setState(State.NOT_SELECTED);
        addActionListener(e -> setState(state == State.SELECTED ? State.NOT_SELECTED : State.SELECTED));
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        super.setSelected(state == State.SELECTED);
        repaint();
    }

    @Override
    public void setSelected(boolean selected) {
        setState(selected ? State.SELECTED : State.NOT_SELECTED);
    }

    @Override
    public boolean isSelected() {
        return state == State.SELECTED;
    }
}

/*
 * A Swing check box that can be kept in two-way sync with a CheckBoxProperty, and recolored to
 * mark a selected or unselected state. doubleBind wires both directions. User toggles reach the
 * property through item listeners. Property changes come back through
 * setSelectedFromDoubleBinding, which detaches those same listeners while it updates the box so
 * the change is not echoed back.
 */
package com.tordenix.intellij.ui.component.selectable;

import com.tordenix.commons.util.observable.CheckBoxProperty;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectableJBCheckBox extends JBCheckBox implements Selectable {


    public SelectableJBCheckBox() {
        super();
    }

    public SelectableJBCheckBox(@Nls @Nullable String text) {
        super(text);
    }

    public SelectableJBCheckBox(@Nls @Nullable String text, boolean selected) {
        super(text, selected);
    }


    public void doubleBind(@NotNull CheckBoxProperty<?> property) {
        addDoubleBindingListener(l -> property.setSelectedFromDoubleBinding(l.getStateChange() == ItemEvent.SELECTED));
        // Registered weakly against this box. The callback moves onto the UI thread and casts the
        // passed component back to reach the private setter.
        property.addWeakDoubleBindingListener(this,
                (checkBox, selected) -> ExecutionUtils.invokeLaterIfNeeded(() -> ((SelectableJBCheckBox) checkBox).setSelectedFromDoubleBinding(selected)));
    }

    private List<ItemListener> doubleBindingListeners = new ArrayList<>();

    private void addDoubleBindingListener(ItemListener listener) {
        this.doubleBindingListeners.add(listener);
        this.addItemListener(listener);
    }

    private void setSelectedFromDoubleBinding(boolean selected) {
        // Without removing these first, setSelected would fire them and write the value straight
        // back into the property.
        this.doubleBindingListeners.forEach(this::removeItemListener);
        this.setSelected(selected);
        this.doubleBindingListeners.forEach(this::addItemListener);
    }

    /**
     * This does not tick the box; it only applies a dark-gray background with white text on the UI
     * thread.
     */
    public void setSelected() {
        ExecutionUtils.invokeLaterIfNeeded(()->{
            this.setBackground(JBColor.DARK_GRAY);
            this.setForeground(JBColor.WHITE);
        });
    }

    public void setUnSelected() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
           this.setBackground(JBColor.WHITE);
           this.setForeground(JBColor.BLACK);
        });

    }

    @Override
    public void setUnSelectable() {

    }
}

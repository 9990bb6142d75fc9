/*
 * Checkbox that can be kept in two-way sync with a CheckBoxProperty: user clicks push the new
 * state into the property, and changes to the property set the box on the event thread without
 * echoing back. Its Selectable hooks paint highlight colors, while setUnSelectable does nothing.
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
    }

    public SelectableJBCheckBox(@Nls @Nullable String text) {
        super(text);
    }

    public SelectableJBCheckBox(@Nls @Nullable String text, boolean selected) {
        super(text, selected);
    }

    /**
     * Call it once per box, since each call adds another pair of listeners. The property side is
     * registered with this box as its key, and the box comes back as checkBox, hence the cast.
     */
    public void doubleBind(@NotNull CheckBoxProperty<?> property) {
        addDoubleBindingListener(l -> {
            property.setSelectedFromDoubleBinding(l.getStateChange() == ItemEvent.SELECTED);
        });
        property.addWeakDoubleBindingListener(this, (checkBox, selected) -> {
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                ((SelectableJBCheckBox) checkBox).setSelectedFromDoubleBinding(selected);
            });
        });
    }

    /**
     * Listeners owned by the binding, kept apart so that only these are detached during a
     * programmatic update; other item listeners still fire.
     */
    private List<ItemListener> doubleBindingListeners = new ArrayList<>();

    private void addDoubleBindingListener(ItemListener itemListener) {
        doubleBindingListeners.add(itemListener);
        addItemListener(itemListener);
    }

    // Detach the binding listeners so the change is not echoed back to the property.
    private void setSelectedFromDoubleBinding(boolean selected) {
        doubleBindingListeners.forEach(this::removeItemListener);
        setSelected(selected);
        doubleBindingListeners.forEach(this::addItemListener);
    }

    @Override
    public void setSelected() {
        // Colors are applied on the event thread, whatever thread calls this.
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            setBackground(JBColor.DARK_GRAY);
            setForeground(JBColor.WHITE);
        });

    }

    @Override
    public void setUnSelected() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            setBackground(JBColor.WHITE);
            setForeground(JBColor.BLACK);
        });

    }

    @Override
    public void setUnSelectable() {
    }
}

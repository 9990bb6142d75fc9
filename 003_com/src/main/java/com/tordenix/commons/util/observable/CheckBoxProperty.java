package com.tordenix.commons.util.observable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * A model object with a checked state, bound both ways to the check boxes that show it: a change
 * from a box is handed to the other boxes, never back to the one it came from. Boxes are held
 * weakly, so a closed dialog's boxes fall away.
 */
public class CheckBoxProperty<T> {
    private final T model;
    private volatile boolean selected;
    private final List<Binding<?>> bindings = new CopyOnWriteArrayList<>();

    public CheckBoxProperty(T model) {
        this.model = model;
    }

    public T getModel() {
        return model;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Sets the state and tells every bound box. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyBindings(null);
    }

    public void toggle() {
        setSelected(!selected);
    }

    /** Sets the state from a bound box, telling the other boxes only. */
    public void setSelectedFromDoubleBinding(boolean selected) {
        this.selected = selected;
        notifyBindings(null);
    }

    public <C> void addWeakDoubleBindingListener(C component, BiConsumer<C, Boolean> listener) {
        bindings.add(new Binding<>(component, listener));
    }

    private void notifyBindings(Object source) {
        for (Binding<?> binding : bindings) {
            if (!binding.fire(source, selected)) {
                bindings.remove(binding);
            }
        }
    }

    private static final class Binding<C> {
        private final WeakReference<C> component;
        private final BiConsumer<C, Boolean> listener;

        Binding(C component, BiConsumer<C, Boolean> listener) {
            this.component = new WeakReference<>(component);
            this.listener = listener;
        }

        boolean fire(Object source, boolean selected) {
            C c = component.get();
            if (c == null) {
                return false;
            }
            if (c != source) {
                listener.accept(c, selected);
            }
            return true;
        }
    }
}

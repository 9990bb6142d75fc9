/*
 * Descriptor that supplies a tree node's label and icon. The label is worked out again from the
 * data object through textGetter on each toString call, while the icon is set once when the
 * descriptor is built.
 */
package com.tordenix.intellij.ui.component.tree;

import com.tordenix.intellij.util.StringUtils;
import com.intellij.ide.util.treeView.NodeDescriptor;

import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MyNodeDescriptor<T> extends NodeDescriptor<T>{
    private T t;

    private Function<T, String> textGetter;

    public MyNodeDescriptor(T t, Function<T, String> textGetter, Icon icon) {
        // No project and no parent descriptor are given.
        super(null, null);
        this.t = t;
        this.textGetter = textGetter;
        if (icon != null) {
            setIcon(icon);
        }
    }

    public MyNodeDescriptor(T t, Function<T, String> textGetter, String icon) {
        super(null, null);
        this.t = t;
        this.textGetter = textGetter;
        // A blank path leaves the descriptor without an icon; other paths are resolved as
        // resources of this class.
        if (StringUtils.isNotBlank(icon)) {
            setIcon(new ImageIcon(MyNodeDescriptor.class.getResource(icon)));
        }

    }

    @Override
    public String toString() {
        return textGetter.apply(t);
    }

    @Override
    public boolean update() {
        return false;
    }

    @Override
    public T getElement() {
        return t;
    }
}

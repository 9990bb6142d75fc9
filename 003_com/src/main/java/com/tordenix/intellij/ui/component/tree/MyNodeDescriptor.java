/*
 * Node descriptor holding one element, with no project or parent, whose label is computed by the
 * text function each time it is read. The icon is either given directly or loaded from a resource
 * path relative to this class; a null icon or a blank path leaves it unset.
 */
package com.tordenix.intellij.ui.component.tree;

import com.tordenix.intellij.util.StringUtils;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.util.IconLoader;

import java.util.function.Function;

import javax.swing.Icon;

public class MyNodeDescriptor<T> extends NodeDescriptor<T>{
    private T t;
    private Function<T, String> textGetter;

    public MyNodeDescriptor(T t, Function<T, String> textGetter, Icon icon) {
        super(null, null);
        this.t = t;
        this.textGetter = textGetter;
        if (icon !=null){
            setIcon(icon);
        }

    }

    public MyNodeDescriptor(T t, Function<T, String> textGetter, String icon) {
        super(null, null);
        this.t = t;
        this.textGetter = textGetter;
        if (StringUtils.isNotBlank(icon)) {
            setIcon(IconLoader.getIcon(icon, MyNodeDescriptor.class));
        }
    }

    @Override
    public String toString() {
        return this.textGetter.apply(this.t);
    }

    @Override
    public boolean update() {
        // Returning false reports that nothing changed, since the label is recomputed on demand in
        // toString.
        return false;
    }

    @Override
    public T getElement() {
        return this.t;
    }
}

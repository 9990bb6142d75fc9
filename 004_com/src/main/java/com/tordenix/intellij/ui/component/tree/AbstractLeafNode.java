/*
 * Tree node without lazy loading that carries a double-click action, which MyAbstractTree runs
 * when this node is the first selected node and gets a double click.
 */
package com.tordenix.intellij.ui.component.tree;

import java.util.function.Function;

import javax.swing.Icon;

public abstract class AbstractLeafNode<T> extends AbstractNode<T> {
    /**
     * Shared no-op default, so getDoubleClickAction never returns null before a runnable is set.
     */
    private final static MyAbstractAction EMPTY_DOUBLE_CLICK_ACTION = new MyAbstractAction(null) {
        @Override
        public void actionPerformed() {}
    };
    private MyAbstractAction doubleClickAction = EMPTY_DOUBLE_CLICK_ACTION;

    public AbstractLeafNode(T t, Function<T, String> textGetter, Icon icon) {
        super(t, textGetter, icon);
    }

    public AbstractLeafNode(T t, Function<T, String> textGetter, String icon) {
        super(t, textGetter, icon);
    }

    /**
     * Each call replaces the current action with a new one that runs the given runnable.
     */
    public void setDoubleClickRunnable(Runnable runnable) {
        this.doubleClickAction = new MyAbstractAction(null) {
            @Override
            public void actionPerformed() {
                runnable.run();
            }
        };
    }

    public MyAbstractAction getDoubleClickAction() {
        return doubleClickAction;
    }
}

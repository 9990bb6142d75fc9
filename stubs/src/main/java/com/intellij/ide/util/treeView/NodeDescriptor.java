// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** Describes a tree node: its element, its icon and (by toString) its text. */
public abstract class NodeDescriptor<E> {
    private Icon icon;

    public NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    }

    /** Refreshes the presentation; true when it changed. */
    public abstract boolean update();

    public abstract E getElement();

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

/** Icons of common nodes. */
public interface PlatformIcons {
    Icon CLASS_ICON = AllIcons.Nodes.Class;
    Icon METHOD_ICON = AllIcons.Nodes.Method;
    Icon FOLDER_ICON = AllIcons.Nodes.Folder;
}

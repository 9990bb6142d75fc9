/*
 * Base for tree popup and double-click actions that drops the IDE action event. Subclasses
 * implement a no-argument actionPerformed, which MyAbstractTree can call directly.
 */
package com.tordenix.intellij.ui.component.tree;

import com.tordenix.intellij.project.fc.window.FcTree;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

public abstract class MyAbstractAction extends AnAction {
    private String title;
    private String icon;

    public MyAbstractAction(String title) {
        super(title);
        this.title = title;
    }

    /**
     * The icon path is looked up through FcTree's class, so a leading slash, as in
     * /icons/refresh-blue.png, makes it an absolute classpath path.
     */
    public MyAbstractAction(String title, @NotNull String icon) {
        this(title, null, icon);
    }

    private MyAbstractAction(String title, String description, String icon) {
        super(title, description, new ImageIcon(FcTree.class.getResource(icon)));
        this.title = title;
        this.icon = icon;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // Every IDE invocation forwards to the no-argument form.
        actionPerformed();
    }

    public abstract void actionPerformed();

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}

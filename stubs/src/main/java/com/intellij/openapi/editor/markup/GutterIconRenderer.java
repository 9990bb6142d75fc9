// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.codeInsight.daemon.GutterMark;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

/** An icon in an editor's gutter, with a tooltip and an action run on click. */
public abstract class GutterIconRenderer implements GutterMark {
    public enum Alignment {
        LEFT, RIGHT, CENTER
    }

    @Override
    public abstract Icon getIcon();

    @Override
    public String getTooltipText() {
        return null;
    }

    public AnAction getClickAction() {
        return null;
    }

    public boolean isNavigateAction() {
        return false;
    }

    public Alignment getAlignment() {
        return Alignment.CENTER;
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}

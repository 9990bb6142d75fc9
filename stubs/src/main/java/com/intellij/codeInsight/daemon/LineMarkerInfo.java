// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** A gutter icon for an element of a file. */
public class LineMarkerInfo<T extends PsiElement> {
    private final T element;
    private final Icon icon;

    public LineMarkerInfo(T element, Icon icon) {
        this.element = element;
        this.icon = icon;
    }

    public T getElement() {
        return element;
    }

    /** The gutter mark drawn for a line marker, with its click action. */
    public static class LineMarkerGutterIconRenderer<T extends PsiElement> implements GutterMark {
        private final LineMarkerInfo<T> info;
        private final AnAction clickAction;

        public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info, AnAction clickAction) {
            this.info = info;
            this.clickAction = clickAction;
        }

        public LineMarkerInfo<T> getLineMarkerInfo() {
            return info;
        }

        public AnAction getClickAction() {
            return clickAction;
        }

        @Override
        public Icon getIcon() {
            return info.icon;
        }

        @Override
        public String getTooltipText() {
            return null;
        }
    }
}

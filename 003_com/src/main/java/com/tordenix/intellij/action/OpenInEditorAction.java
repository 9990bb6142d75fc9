/*
 * Opens an editor tab whose title and text both come from one stored value, through two functions
 * supplied by chained setters.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.util.FileEditorUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class OpenInEditorAction<T> extends BaseAction {
    private Function<T, String> getTitle;

    private Function<T, String> getContent;

    private T value;

    public OpenInEditorAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public OpenInEditorAction<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public OpenInEditorAction<T> setGetTitle(Function<T, String> getTitle) {
        this.getTitle = getTitle;
        return this;
    }

    public OpenInEditorAction<T> setGetContent(Function<T, String> getContent) {
        this.getContent = getContent;
        return this;
    }

    /**
     * Both functions and the value must be set before this runs. Title and content are computed
     * only at click time, so a later setValue changes what opens.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        FileEditorUtils.openStream(anActionEvent.getProject(), getTitle.apply(value), null, getContent.apply(value));
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction implements com.intellij.openapi.project.DumbAware {
    private static final Separator INSTANCE = new Separator();

    public Separator() {
    }

    public Separator(String text) {
        super(text);
    }

    public static Separator getInstance() {
        return INSTANCE;
    }

    public static Separator create() {
        return INSTANCE;
    }

    public static Separator create(String text) {
        return new Separator(text);
    }

    public String getText() {
        return getTemplateText();
    }

    /**
     * Does nothing here; the platform's Separator throws UnsupportedOperationException.
     */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}

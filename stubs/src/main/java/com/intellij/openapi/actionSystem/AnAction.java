// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AnAction implements ActionUpdateThreadAware {
    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

    private final Presentation templatePresentation = new Presentation();
    private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public final String getTemplateText() {
        return templatePresentation.getText();
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void beforeActionPerformedUpdate(AnActionEvent e) {
        update(e);
    }

    /** Whether a toolbar shows the action's text beside (or instead of) its icon. */
    public boolean displayTextInToolbar() {
        return false;
    }

    public boolean isDumbAware() {
        return this instanceof com.intellij.openapi.project.DumbAware;
    }

    /**
     * Ignores its argument in this stub; the platform's AnAction records whether the icon is a
     * default one.
     */
    public final void setDefaultIcon(boolean isDefaultIconSet) {
    }

    public final ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    public final void setShortcutSet(ShortcutSet shortcutSet) {
        this.shortcutSet = shortcutSet;
    }

    public final void copyShortcutFrom(AnAction sourceAction) {
        shortcutSet = sourceAction.shortcutSet;
    }

    public final void copyFrom(AnAction sourceAction) {
        templatePresentation.copyFrom(sourceAction.templatePresentation);
        copyShortcutFrom(sourceAction);
    }

    /** Shortcuts act where the component has focus; the host binds each keystroke on it. */
    public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
        this.shortcutSet = shortcutSet;
        if (component != null) ShortcutSet.bind(this, component);
    }

    public final void registerCustomShortcutSet(int keyCode, int modifiers, JComponent component) {
        registerCustomShortcutSet(new CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(keyCode, modifiers)), component);
    }

    public final void unregisterCustomShortcutSet(JComponent component) {
        if (component != null) ShortcutSet.unbind(this, component);
        shortcutSet = CustomShortcutSet.EMPTY;
    }

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}

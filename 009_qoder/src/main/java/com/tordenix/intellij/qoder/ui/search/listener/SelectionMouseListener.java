/*
 * getListener makes one listener per editor. Each click looks up the group by id, builds a popup
 * menu for the editor-popup place, aims it at the editor and shows it under the clicked component.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Editor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Clicking the floating button over a selection opens the editor's chat actions (the editor popup
 * group) under the button, run on that editor.
 */
public class SelectionMouseListener extends MouseAdapter {
    private static final String EDITOR_POPUP_GROUP_ID = "CosyEditorPopupGroup";

    private final Editor editor;

    private SelectionMouseListener(Editor editor) {
        this.editor = editor;
    }

    public static MouseListener getListener(Editor editor) {
        return new SelectionMouseListener(editor);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        AnAction group = ActionManager.getInstance().getAction(EDITOR_POPUP_GROUP_ID);
        // Nothing happens when the id is unregistered or names a single action rather than a
        // group.
        if (!(group instanceof ActionGroup)) {
            return;
        }
        ActionPopupMenu menu = ActionManager.getInstance()
                .createActionPopupMenu(TriggerPlaceEnum.EDITOR_POPUP.getName(), (ActionGroup) group);
        // Makes the editor's content component, not the clicked button, the source of the actions'
        // data context.
        menu.setTargetComponent(editor.getContentComponent());
        Component button = e.getComponent();
        // An x of 0 and a y of the button's height put the menu's top-left corner at the button's
        // lower-left corner.
        menu.getComponent().show(button, 0, button.getHeight());
    }
}

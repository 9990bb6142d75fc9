/*
 * Static helpers for inline suggestions. disposeAllInline removes an editor's inlays first and its
 * inline edits second, passing the same dispose action and optional command name to both managers;
 * the shorter overload passes a null command name. The two flag checks read the persisted settings
 * and return false while no settings state is available.
 */
package com.tordenix.intellij.cosy.editor.inline;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.editor.CosyInlayManager;
import com.tordenix.intellij.cosy.editor.CosyInlineEditManager;
import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public class InlineEditUtil {

    public static void disposeAllInline(@NotNull Editor editor, InlayDisposeEventEnum disposeAction) {
        disposeAllInline(editor, disposeAction, null);
    }

    public static void disposeAllInline(@NotNull Editor editor, InlayDisposeEventEnum disposeAction, String commandName) {
        CosyInlayManager.getInstance().disposeInlays(editor, disposeAction, commandName);
        CosyInlineEditManager.getInstance().disposeInlineEdits(editor, disposeAction, commandName);
    }

    public static boolean isEnableNES() {
        CosySetting settingState = CosyPersistentSetting.getInstance().getState();
        return settingState != null && settingState.getNesConfig().getEnabled();
    }

    /**
     * Same pattern as isEnableNES but reads the next-config flag.
     */
    public static boolean isEnableNEXT() {
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        return state != null && state.getNextConfig().getEnabled();
    }
}

/*
 * Gathers two small editor helpers. One clears both kinds of inline suggestion shown in an editor.
 * The other reads whether NES is turned on in the persisted settings.
 */
package com.tordenix.intellij.qoder.editor.inline;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

public class InlineEditUtil {

    /**
     * Passes a null command name to the three-argument overload.
     */
    public static void disposeAllInline(@NotNull Editor editor, InlayDisposeEventEnum disposeAction) {
        disposeAllInline(editor, disposeAction, null);
    }

    /**
     * Completion and Fast Edit inlays are cleared first, then inline edits, and each manager
     * receives the same dispose action and command name.
     */
    public static void disposeAllInline(@NotNull Editor editor, InlayDisposeEventEnum disposeAction, String commandName) {
        // 1. 清理自动补齐/Fast Edit
        CosyInlayManager.getInstance().disposeInlays(editor, disposeAction, commandName);

        // 2. 清理Inline Edit
        CosyInlineEditManager.getInstance().disposeInlineEdits(editor, disposeAction, commandName);
    }

    public static boolean isEnableNES() {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        // When the persisted state is null, NES counts as disabled.
        return setting != null && setting.getNesConfig().getEnabled();
    }
}

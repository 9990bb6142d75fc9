/*
 * Lets paste, backspace and delete commands, including Vim actions, trigger inline edits, matched
 * by exact command name. Deleting commands need non-blank text on both sides of the new offset.
 * Other listed commands need non-blank text between the old and new offsets. Both flags are true,
 * so a pass ends TriggerExecutor's run with true and a failure is skipped.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ValidInlineEditCommandTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(ValidInlineEditCommandTriggerChecker.class);

    /**
     * Names compare exactly, so each localized or Vim spelling needs its own entry. A null command
     * name makes contains throw NullPointerException, which TriggerExecutor turns into its default
     * value.
     */
    private static final Set<String> ALLOW_INLINE_EDIT_FORCE_COMMANDS = Set.of(
            "Paste",
            "撤消粘贴",
            "Backspace",
            "退格",
            "粘贴",
            "重做粘贴",
            // for vim
            "VimEditorBackSpace",
            "VimDeleteMotionAction",
            "VimDeleteCharacterRightAction",
            "VimDeleteCharacterLeftAction",
            "VimPutTextAfterCursorAction",
            "VimPutTextBeforeCursorAction",
            "VimDeleteVisualAction"
    );

    // 需要判断是否在行内的command
    private static final Set<String> BACKSPACE_COMMANDS = Set.of(
            "Backspace",
            "退格",
            // for vim
            "VimEditorBackSpace",
            "VimDeleteMotionAction",
            "VimDeleteCharacterRightAction",
            "VimDeleteCharacterLeftAction",
            "VimDeleteVisualAction"
    );

    @Override
    public boolean check(TriggerCheckContext context) {
        String commandName = context.getCommandName();
        Editor editor = context.getEditor();
        if (ALLOW_INLINE_EDIT_FORCE_COMMANDS.contains(commandName)) {
            // 1. Backspace需要考虑删除的位置在不在行内
            if (BACKSPACE_COMMANDS.contains(commandName)) {
                // Every deleting command is also in the allowed set, so adding a new one means
                // adding it to both sets.
                return isValidBackspaceCommand(editor, context.getNewOffset());
            } else {
                // 2. 其他命令，变更的文本非空白
                String changeCode = EditorUtil.getEditTextByOffsetRange(editor.getDocument(), context.getOldOffset(), context.getNewOffset());
                // Whitespace-only changes fail, such as pasting just a newline or spaces.
                return StringUtils.isNotBlank(changeCode);
            }
        }
        return false;
    }

    private boolean isValidBackspaceCommand(Editor editor, int offset) {
        // A blank line fails first; then a caret at either edge of the line's content, with only
        // whitespace before or after it, fails too.
        String lineText = EditorUtil.getLineTextByOffset(editor.getDocument(), offset);
        if (StringUtils.isBlank(lineText)) {
            return false;
        }
        String lineSuffix = DocumentUtils.getLineSuffixByOffset(editor.getDocument(), offset);
        String linePrefix = DocumentUtils.getLinePrefixByOffset(editor.getDocument(), offset);
        if (StringUtils.isBlank(lineSuffix) || StringUtils.isBlank(linePrefix)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean passAllWhenPassOne() {
        return true;
    }

    @Override
    public boolean ignoreWhenNotPass() {
        return true;
    }
}

/*
 * Lets completion trigger only for moderately sized documents and lines. This restriction is
 * skipped entirely when the new NES feature is on.
 */
package com.tordenix.intellij.cosy.completion.trigger;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.intellij.openapi.editor.Document;
import com.tordenix.intellij.qoder.completion.trigger.TriggerCheckContext;
import com.tordenix.intellij.qoder.completion.trigger.TriggerCheckerAdapter;

public class DocumentLengthTriggerChecker extends TriggerCheckerAdapter {

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null) {
            return false;
        }

        // When nes feature is enabled, bypass this restriction
        if (CosyConfig.useNewNesFeature()) {
            return true;
        }

        Document document = context.getEditor().getDocument();
        int documentLength = document.getTextLength();

        int offset = context.getEditor().getCaretModel().getOffset();
        int lineNumber = document.getLineNumber(offset);

        int lineStartOffset = document.getLineStartOffset(lineNumber);
        int lineEndOffset = document.getLineEndOffset(lineNumber);
        int lineLength = lineEndOffset - lineStartOffset;

        // Line length excludes the separator. A 1200-character line, a 4-character document or a
        // 100001-character document each make this false.
        return lineLength <= 1000 && 5 <= documentLength && documentLength <= 100000;
    }
}

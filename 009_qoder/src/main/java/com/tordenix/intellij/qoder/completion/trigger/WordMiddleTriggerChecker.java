/*
 * Passes when the caret sits between two word characters, treating an edit inside a word as a
 * trigger. Both flags are true, so in TriggerExecutor a pass ends the run with true and a failure
 * is skipped.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

public class WordMiddleTriggerChecker extends TriggerCheckerAdapter {
    private static final Logger LOG = Logger.getInstance(WordMiddleTriggerChecker.class);

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }
        Editor editor = context.getEditor();
        int offset = editor.getCaretModel().getOffset();
        Document document = editor.getDocument();

        // Check if caret is in between a word
        if (offset > 0 && offset < document.getTextLength()) {
            // The bounds 0 < offset < length keep both charAt calls inside the text, so a caret at
            // the document's very start or end fails.
            char charBefore = document.getCharsSequence().charAt(offset - 1);
            char charAfter = document.getCharsSequence().charAt(offset);

            // If both characters are part of a word (alphanumeric or underscore)
            boolean isInMiddleOfWord = isPartOfIdentifier(charBefore) && isPartOfIdentifier(charAfter);

            // With "fo|o" both sides are letters and this passes; "foo|(" fails.
            if (isInMiddleOfWord) {
                LOG.debug("Editing in the middle of a word detected");
                return true;
            }
        }

        return false;
    }

    /**
     * Any Unicode letter or digit counts, not just ASCII.
     */
    private boolean isPartOfIdentifier(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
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

package com.tordenix.intellij.qoder.completion.trigger;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.psi.impl.PsiPlainTextFileImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules that decide whether an edit at the caret starts a completion or an inline edit. */
class TriggerExecutorTest {

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    private static TriggerCheckContext at(String text, int caret) {
        Editor editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(text));
        editor.getCaretModel().moveToOffset(caret);
        TriggerCheckContext context = new TriggerCheckContext();
        context.setEditor(editor);
        context.setOldOffset(caret - 1);
        context.setNewOffset(caret);
        context.setCaretElement(new PsiPlainTextFileImpl(null, null, "A.java", text));
        return context;
    }

    private static TriggerExecutor wordThenLine() {
        return new TriggerExecutor(List.of(new WordMiddleTriggerChecker(), new LineMiddleTriggerChecker()));
    }

    @Test
    void caretInsideAWordTriggersAtOnce() {
        // WordMiddle passes all: the mandatory line check after it is never asked.
        assertTrue(wordThenLine().check(at("counter\n", 3), false));
    }

    @Test
    void caretAtLineEndDoesNotTrigger() {
        // WordMiddle fails but is ignorable; LineMiddle fails and is mandatory.
        assertFalse(wordThenLine().check(at("int counter\nnext", 11), true));
    }

    @Test
    void caretBetweenSymbolsInsideALineGivesTheDefault() {
        // Text on both sides passes LineMiddle, which does not end the check: the default decides.
        assertTrue(wordThenLine().check(at("call(a, b)\n", 5), true));
        assertFalse(wordThenLine().check(at("call(a, b)\n", 5), false));
    }

    @Test
    void noCaretElementFailsClosed() {
        TriggerCheckContext context = at("counter\n", 3);
        context.setCaretElement(null);
        assertFalse(wordThenLine().check(context, true));
    }
}

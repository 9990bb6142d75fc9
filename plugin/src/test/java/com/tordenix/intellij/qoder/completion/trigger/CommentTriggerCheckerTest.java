/*
 * Drives a comment-completion checker and its event listener against one editor whose caret sits
 * at the end of a comment line, alternating checks with dismissals and an acceptance. The listener
 * and the checker are separate instances, yet the listener's calls change what the checker
 * answers, so the count they share lives outside either object.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.testFramework.LightVirtualFile;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Completion in a comment stops on a line where suggestions were dismissed twice, and comes back
 * when one is accepted there.
 */
class CommentTriggerCheckerTest {
    private static final String TEXT = "int a;\n// say hello";

    @BeforeAll
    static void headless() {
        // Set before any editor is created, so the platform builds one without a display.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void twoDismissalsOnALineStopCommentCompletionThereUntilOneIsAccepted() {
        VirtualFile virtualFile = new LightVirtualFile("A.java", TEXT);
        // The document comes from the in-memory file, and the completion params below name that
        // same file's path.
        Editor editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile));
        // Offset 19 is the end of TEXT: six characters of "int a;", one newline, then twelve of
        // the comment.
        editor.getCaretModel().moveToOffset(TEXT.length());

        TriggerCheckContext context = new TriggerCheckContext();
        context.setEditor(editor);
        context.setCaretElement(new Comment());

        CompletionParams params = new CompletionParams();
        params.setTextDocument(new TextDocumentIdentifier(virtualFile.getPath()));
        params.setPosition(new Position(1, 12));
        InlayCompletionRequest request = new InlayCompletionRequest(params, editor, TEXT.length(),
                CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.TYPING), CompletionTriggerModeEnum.AUTO);
        // Both dismissals pass this one inlay list, so both count against the same request on the
        // comment line.
        CosyEditorInlayList inlays = new CosyEditorInlayList(request);
        CommentTriggerChecker checker = new CommentTriggerChecker();
        CommentTriggerChecker.CommentCompletionEventListener listener = new CommentTriggerChecker.CommentCompletionEventListener();

        // The first check passes with no dismissals, the second still passes after one, and the
        // third fails once two are recorded.
        assertTrue(checker.check(context));
        listener.disposeCompletion(inlays, InlayDisposeEventEnum.ESC_ACTION);
        assertTrue(checker.check(context));
        listener.disposeCompletion(inlays, InlayDisposeEventEnum.ESC_ACTION);
        assertFalse(checker.check(context));

        // Accepting an item at the caret offset lifts the block, so the next check passes again.
        listener.acceptCompletion(editor, new CosyEditorInlayItem(request, "!", TEXT.length()));
        assertTrue(checker.check(context));
    }

    /**
     * Minimal PsiComment: UserDataHolderBase supplies the user-data methods and the project is
     * null; the test only needs the caret element to be a comment.
     */
    private static class Comment extends UserDataHolderBase implements PsiComment {
        @Override
        public Project getProject() {
            return null;
        }
    }
}

/*
 * Lists the variables visible at an LSP position in a file, converted to CosyPsiVariable and
 * capped at 100. list resolves the project and PSI file through the base class. It then runs the
 * lookup as a FutureTask executed on this thread inside a read action, so get returns the finished
 * value.
 */
package com.tordenix.intellij.qoder.linguist.processor;

import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiVariable;
import com.tordenix.intellij.qoder.linguist.util.CosyPsiUtils;
import com.tordenix.intellij.qoder.util.FileEditorManagerUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Position;

public class ListVariablesProcessor extends TextDocumentProcessorBase {
    private static final Logger log = Logger.getInstance(ListVariablesProcessor.class);

    public ListVariablesProcessor(String uri, Position position) {
        super(uri, position);
    }

    public List<CosyPsiVariable> list() {
        List<CosyPsiVariable> empty = new ArrayList<>();
        ReadAction.run(this::initPsi);
        // Any missing input, or a project that is still indexing, yields an empty list rather than
        // an exception.
        if (uri == null || project == null || psiFile == null || project.isDisposed()) {
            log.warn("uri == null || project == null || psiFile == null || project.isDisposed(), skip candidate analyze processor");
            return empty;
        }
        if (DumbService.isDumb(project)) {
            log.warn("project is dumb, skip is inherits processor");
            return empty;
        }
        long st = System.currentTimeMillis();
        RunnableFuture<List<CosyPsiVariable>> task = new FutureTask<>(() -> {
            // The offset is measured in the document of the editor that FileEditorManagerUtil
            // returns, and no editor means an empty result.
            Editor editor = FileEditorManagerUtil.getEditor(FileEditorManager.getInstance(project));
            if (editor == null) {
                return empty;
            }
            // The offset is the end offset of line row - 1 plus col, with row and col taken from
            // the LSP position.
            int currentOffset = editor.getDocument().getLineEndOffset(row - 1) + col;
            PsiElement currentElement = PsiUtilCore.getElementAtOffset(psiFile, currentOffset);
            // The lookup is bounded by the 200L timeout argument; a null or empty array becomes an
            // empty list.
            PsiVariable[] cosyPsiVariables = CosyPsiUtils.getVariablesWithTimeout(currentElement, false, 200L);
            if (cosyPsiVariables == null || cosyPsiVariables.length == 0) {
                return new ArrayList<>();
            }
            // limit runs before map, so at most 100 variables are converted.
            return Arrays.stream(cosyPsiVariables).limit(100L)
                    .map(CosyPsiUtils::convertPsiVariable)
                    .collect(Collectors.toList());
        });
        ApplicationManager.getApplication().runReadAction(task);
        // Because the task has already run, this time covers the whole lookup.
        log.debug(String.format("List variables consumed %d ms", System.currentTimeMillis() - st));
        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            log.warn("List variables failed", e);
            return new ArrayList<>();
        }
    }
}

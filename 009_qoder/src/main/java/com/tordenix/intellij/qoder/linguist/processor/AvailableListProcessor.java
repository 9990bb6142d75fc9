/*
 * Finds what is available at the cursor of the selected editor: the row and column become a
 * document offset, the PSI element there is located and handed to AvailableListManager. initPsi
 * runs first in a read action, and a null uri, project or psiFile, a disposed project or dumb mode
 * each yield an empty list. The lookup runs inside a read action through a FutureTask whose result
 * or failure is read back afterwards.
 */
package com.tordenix.intellij.qoder.linguist.processor;

import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.provider.AvailableListManager;
import com.tordenix.intellij.qoder.util.FileEditorManagerUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import org.eclipse.lsp4j.Position;

public class AvailableListProcessor extends TextDocumentProcessorBase {

  private static final Logger log = Logger.getInstance(AvailableListProcessor.class);

  public AvailableListProcessor(String uri, Position position) {
    super(uri, position);
  }

  public List<ItemBase> getAvailableList() {
    List<ItemBase> empty = new ArrayList<>();
    ReadAction.run(this::initPsi);
    if (uri == null || project == null || psiFile == null || project.isDisposed()) {
      log.warn("uri == null || project == null || psiFile == null || project.isDisposed(), skip available list processor");
      return empty;
    }

    if (DumbService.isDumb(project)) {
      log.warn("project is dumb, skip available list processor");
      return empty;
    }

    long st = System.currentTimeMillis();
    RunnableFuture<List<ItemBase>> task = new FutureTask<>(() -> {
      Editor editor = FileEditorManagerUtil.getEditor(FileEditorManager.getInstance(project));
      if (editor == null) {
        return empty;
      }

      int currentOffset = editor.getDocument().getLineEndOffset(row - 1) + col;
      PsiElement currentElement = PsiUtilCore.getElementAtOffset(psiFile, currentOffset);
      if (currentElement == null) {
        return empty;
      }

      return AvailableListManager.extractAvailableList(project, currentElement);
    });
    // runReadAction runs the FutureTask on the calling thread, so it has already finished when the
    // time is logged and task.get() does not block.
    ApplicationManager.getApplication().runReadAction(task);
    log.debug(String.format("Available list consumed %d ms", System.currentTimeMillis() - st));

    // Any exception thrown inside the task surfaces as ExecutionException and produces a new empty
    // list instead of propagating.
    try {
      return task.get();
    } catch (InterruptedException | ExecutionException e) {
      log.warn("Get available list failed", e);
      return new ArrayList<>();
    }
  }
}

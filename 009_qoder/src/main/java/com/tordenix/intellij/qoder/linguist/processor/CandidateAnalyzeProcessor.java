/*
 * Turns completion candidates into Cosy PSI trees: each edit is spliced into the current editor
 * text, that text is parsed as a throwaway Java file, and the smallest subtree covering the cursor
 * row up to the end of the inserted text is converted. The work is queued to the event dispatch
 * thread while the caller blocks on the result, and candidates are then mapped in a parallel
 * stream that first consults a tree cache keyed by uri, row and candidate text. Candidates whose
 * subtree has too many line breaks, or whose conversion fails or exceeds 100 ms, are left out.
 */
package com.tordenix.intellij.qoder.linguist.processor;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.linguist.enums.PsiDirection;
import com.tordenix.intellij.qoder.linguist.model.CandidateWithPsi;
import com.tordenix.intellij.qoder.linguist.psi.core.CosyPsiManager;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiElement;
import com.tordenix.intellij.qoder.linguist.util.FileUtils;
import com.tordenix.intellij.qoder.linguist.util.LinguistPsiTreeUtils;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.tordenix.intellij.qoder.util.FileEditorManagerUtil;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

public class CandidateAnalyzeProcessor extends TextDocumentProcessorBase {

  private static final Logger log = Logger.getInstance(CandidateAnalyzeProcessor.class);

  /**
   * Upper bound on newline characters in the common-ancestor text; a root spanning five lines has
   * four newlines and is rejected.
   */
  public static final int MAX_PSI_ROOT_LINE_COUNT = 3;

  /**
   * Edits carrying LSP ranges, with zero-based line and character, and their replacement text.
   */
  List<TextEdit> candidates;

  public CandidateAnalyzeProcessor(List<TextEdit> candidates, String uri, Position position) {
    super(uri, position);
    this.candidates = candidates;
  }

  public List<CandidateWithPsi> analyze() {
    List<CandidateWithPsi> empty = new ArrayList<>();
    ReadAction.run(this::initPsi);
    if (candidates == null || project == null || project.isDisposed()) {
      log.warn("candidates == null || project == null || project.isDisposed(), skip candidate analyze processor");
      return empty;
    }

    if (DumbService.isDumb(project)) {
      log.warn("project is dumb, skip candidate analyze processor");
      return empty;
    }

    long st = System.currentTimeMillis();
    RunnableFuture<List<CandidateWithPsi>> task = new FutureTask<>(new Callable<List<CandidateWithPsi>>() {
      // Runs on the event dispatch thread; an empty list is returned when getEditor finds no
      // editor.
      @Override
      public List<CandidateWithPsi> call() {
        long st = System.currentTimeMillis();
        Editor editor = FileEditorManagerUtil.getEditor(FileEditorManager.getInstance(project));
        if (null == editor) {
          return Collections.emptyList();
        }

        Document document = editor.getDocument();

        // 在非读锁中转换文档
        List<Pair<TextEdit, String>> newDocumentList = new ArrayList<>();
        for (TextEdit candidate : candidates) {
          Range range = candidate.getRange();
          String newText = candidate.getNewText();

          int start = document.getLineStartOffset(range.getStart().getLine()) + range.getStart().getCharacter();
          int end = document.getLineStartOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();

          // Each candidate is spliced into its own full copy of the document, so the list holds
          // one whole text per candidate.
          newDocumentList.add(new ImmutablePair<>(candidate, generateNewDocumentText(
                  document,
                  start,
                  end,
                  newText)));
        }

        CacheManager.getVariableClassCache().setCurrentFilePath(uri);

        // Collecting an ordered parallel stream keeps candidate order; candidates mapped to null
        // are dropped, so the result can be shorter than the input.
        List<CandidateWithPsi> result = newDocumentList.parallelStream().map(pair -> {
          TextEdit textEdit = pair.getLeft();
          String newDocumentText = pair.getRight();

          Range range = textEdit.getRange();
          String newText = textEdit.getNewText();

          // The window starts at the beginning of the cursor row, not at the candidate's start
          // line, and ends after the inserted text: with the row starting at 100, character 8 and
          // newText "foo()", start is 108 and the window runs from 100 to 113.
          int leftOffset = document.getLineStartOffset(row);
          int start = leftOffset + range.getStart().getCharacter();
          int rightOffset = start + newText.length();
          // The key ignores the column, so the same text suggested elsewhere on the same row
          // reuses the cached tree; the key is also passed on to the conversion.
          String cacheKey = String.format("%s:%d:%s", uri, row, newText);

          Optional<CosyPsiElement> optionalCosyRoot = CacheManager.getCosyPsiTreeCache().get(cacheKey);
          if (optionalCosyRoot.isPresent()) {
            log.info("cosy root cache hit for " + cacheKey);
            return new CandidateWithPsi(newText, optionalCosyRoot.get());
          }

          // 在读锁内计算CosyPsiRoot
          CosyPsiElement cosyRoot = ApplicationManager.getApplication().runReadAction(new CosyRootComputer(project, leftOffset, rightOffset,
                  newText, newDocumentText, cacheKey));

          // Null comes from CosyRootComputer when the root has too many lines or the conversion
          // timed out or failed.
          if (cosyRoot == null) {
            return null;
          }
          return new CandidateWithPsi(newText, cosyRoot);
        }).filter(Objects::nonNull).collect(Collectors.toList());
        return result;
      }

      // Keeps everything before start and from end onward: for start 304, end 310 and newText
      // "bar", the six characters in between become "bar".
      private String generateNewDocumentText(Document document, int start, int end, String newText) {
        return document.getText(new TextRange(0, start)) +
                newText +
                document.getText(new TextRange(end, document.getTextLength()));
      }
    });
    // invokeLater queues the task behind pending events while this thread waits in get(), so
    // analyze must not be called from the event dispatch thread itself.
    ApplicationManager.getApplication().invokeLater(task);

    try {
      return task.get();
    } catch (InterruptedException | ExecutionException e) {
      log.info("Get candidate analyze failed", e);
      return new ArrayList<>();
    }
  }

  /**
   * 在读锁内根据候选文本构建Cosy PSI树
   */
  public static class CosyRootComputer implements Computable<CosyPsiElement> {
    Project project;
    int leftOffset;
    int rightOffset;
    String newText;
    String newDocumentText;
    String cacheKey;

    public CosyRootComputer(Project project, int leftOffset, int rightOffset, String newText, String newDocumentText, String cacheKey) {
      this.project = project;
      this.leftOffset = leftOffset;
      this.rightOffset = rightOffset;
      this.newText = newText;
      this.newDocumentText = newDocumentText;
      this.cacheKey = cacheKey;
    }

    @Override
    public CosyPsiElement compute() {
      long currentCandidateSt = System.currentTimeMillis();
      // 根据新文档文本创建新的psiFile
      PsiFile dummyFile = PsiFileFactory.getInstance(project).createFileFromText(
              FileUtils.generateDummyFileName(),
              JavaFileType.INSTANCE,
              newDocumentText);

      // 查找最低公共祖先节点
      List<TextRange> validRange = new ArrayList<>();
      // The candidate window is the only allowed range for the neighbour search below.
      validRange.add(new TextRange(leftOffset, rightOffset));

      // Moves right from the window start and left from the window end to the nearest
      // non-whitespace elements; their lowest common ancestor below the file root becomes the
      // subtree to convert.
      PsiElement startElement = LinguistPsiTreeUtils.findClosestNonWhitespaceElement(PsiUtilCore.getElementAtOffset(dummyFile, leftOffset),
              PsiDirection.RIGHT, validRange);
      PsiElement endElement = LinguistPsiTreeUtils.findClosestNonWhitespaceElement(PsiUtilCore.getElementAtOffset(dummyFile, rightOffset),
              PsiDirection.LEFT, validRange);
      PsiElement lcaRoot = LinguistPsiTreeUtils.findLowestCommonAncestor(dummyFile.getNode().getPsi(), startElement, endElement);

      // At most three newlines, i.e. four lines, are allowed; a larger root drops the candidate.
      if (StringUtils.countMatches(lcaRoot.getText(), "\n") > MAX_PSI_ROOT_LINE_COUNT) {
        return null;
      }

      // 构建并且填充树
      CosyPsiElement cosyRoot = convertCosyTreeWithTimeout(lcaRoot, cacheKey);

      if (log.isDebugEnabled()) {
        log.debug("########TREE########");
        log.debug(lcaRoot.getText());
        log.debug(newText);
        LinguistPsiTreeUtils.prettyPrintPsiTree(lcaRoot);
        log.debug(JSON.toJSONString(cosyRoot));
        log.debug(String.format("Item %s consumed:%dms", lcaRoot.getText(), (System.currentTimeMillis() - currentCandidateSt)));
        log.debug("########ENDTREE########");
      }

      return cosyRoot;
    }

    /**
     * Converts on a pooled thread inside its own read action and waits at most 100 ms; on timeout
     * or any other exception null is returned, and the pooled task is not cancelled.
     */
    public CosyPsiElement convertCosyTreeWithTimeout(PsiElement lcaRoot, String cacheKey) {
      Callable<CosyPsiElement> convertTask = () -> ApplicationManager.getApplication().runReadAction((Computable<CosyPsiElement>) () -> CosyPsiManager.convertToCosyPsiElement(lcaRoot, cacheKey));
      Future<CosyPsiElement> convertFuture = ApplicationManager.getApplication().executeOnPooledThread(convertTask);
      CosyPsiElement result = null;

      try {
        result = convertFuture.get(100, TimeUnit.MILLISECONDS); // 设置超时时间为100ms
      } catch (TimeoutException timeoutException) {
          log.warn("Convert candidate timeout");
      } catch (Exception e) {
        log.warn("Convert candidate failed", e);
      }

      return result;
    }
  }
}

/*
 * Adds imports for the identifiers in a freshly inserted text range by watching the highlighters
 * that the IDE's analysis adds to the editor's filtered markup model. The static entry point
 * builds a one-shot instance. That instance splits the inserted text into identifier-like terms
 * and registers itself as a markup listener. Each added highlighter that does not start before the
 * range, and whose highlighted text equals a pending term, asks the daemon to auto-import at the
 * caret and looks for a single unambiguous import quick fix. Once the last term gets a fix, the
 * terms run out, or a highlighter ends past the range after the range was entered, the collected
 * fixes are queued on the UI thread and the listener is disposed and reset.
 */
package com.tordenix.intellij.cosy.auto;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.editor.impl.event.MarkupModelListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields below are mutable state shared across successive afterAdded calls and cleared by
 * clean.
 */
public class MarkupContextImporter implements MarkupModelListener {

    private static final Logger log  = Logger.getInstance(MarkupContextImporter.class);

    /**
     * range of the inserted text in the document
     */
    private int startOffset;
    /**
     * These bounds are compared with each highlighter's affected area to decide whether it lies
     * before or after the inserted text.
     */
    private int endOffset;
    /**
     * This is set by the first highlighter that passes the start check while terms remain. A
     * highlighter past endOffset only ends listening once this is true.
     */
    private boolean offsetRangeVisited = false;
    /**
     * This flag is read before asking the daemon to auto-import, and clean resets it to false.
     */
    private final AtomicBoolean isCodeAnalyzerImportInvoked = new AtomicBoolean(false);

    @NotNull
    private final Project project;
    @NotNull
    Editor editor;

    /**
     * This is the parent of the listener registration and is tied to the editor's lifetime, so
     * disposing it detaches this listener.
     */
    private Disposable insertionContextDisposable;

    /**
     * Terms still waiting for a matching highlighter. Matched entries are removed, and an empty
     * set is one of the finish conditions.
     */
    private final Set<String> termList = new HashSet<>();
    /**
     * If an import fix is found for this term, listening ends early.
     */
    private String lastTerm;
    /**
     * Terms for which an import fix was recorded.
     */
    private final Set<String> foundSet = new HashSet<>();
    /**
     * Holds at most one fix per matched term, in match order. They are applied together in
     * invokeImportActions.
     */
    private final List<HighlightInfo.IntentionActionDescriptor> importFixes = new ArrayList<>();

    private MarkupContextImporter(@NotNull Editor editor, @NotNull Project project) {
        this.project = project;
        this.editor = editor;
    }

    /**
     * try to import the unresolved tokens of the text inserted between startOffset and endOffset
     */
    public static void tryToImport(@NotNull Editor editor, @NotNull Project project, int startOffset, int endOffset) {
        // No reference is returned; the instance lives on only as the listener registered in
        // prepareTokenForImporter.
        MarkupContextImporter markupContextImporter = new MarkupContextImporter(editor, project);
        markupContextImporter.prepareTokenForImporter(startOffset, endOffset);
    }

    private void importTokens(){
    }

    private void registerMarkupModelListener(){
    };

    /**
     * add insertion listener
     * filter out tokens from inserted text
     */
    private void prepareTokenForImporter(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        // The offsets must form a valid range inside the document, or building the range or
        // reading the text fails.
        String insertedText = editor.getDocument().getText(new TextRange(startOffset, endOffset));
        // prepare term list
        final String[] terms = insertedText.split("[^A-Za-z0-9_\\$]");
        // The split keeps letters, digits, underscore and dollar, so "new ArrayList<>();" yields
        // new and ArrayList plus empty pieces. Text made only of separators gives an empty array,
        // and then no listener is registered.
        if (terms.length > 0) {
            for (String term : terms) {
                if (StringUtils.isBlank(term)) {
                    continue;
                }
                this.termList.add(term);
            }

            // String.split drops trailing empty pieces, so this is the last identifier-like piece,
            // ArrayList in the example above. Empty inserted text gives an array holding one empty
            // string, which leaves termList empty.
            this.lastTerm = terms[terms.length - 1];

            insertionContextDisposable = Disposer.newDisposable();
            // The listener is removed either by clean or when the editor is disposed, whichever
            // comes first.
            EditorUtil.disposeWithEditor(editor, insertionContextDisposable);
            ((EditorEx) editor).getFilteredDocumentMarkupModel().addMarkupModelListener(insertionContextDisposable, this);
        }
    }

    @Nullable
    private HighlightInfo getHighlightInfo(@NotNull RangeHighlighterEx highlighter) {
        // HighlightInfo is recovered from the error stripe tooltip. Any other tooltip yields null,
        // and afterAdded skips that highlighter.
        Object errorTooltip = highlighter.getErrorStripeTooltip();
        return ObjectUtils.tryCast(errorTooltip, HighlightInfo.class);
    }

    /**
     * This schedules the daemon's import for the reference at the caret, not at the highlighter,
     * through invokeLater.
     */
    private void tryImportUsingCodeAnalyzer(@NotNull PsiFile file){
        // try daemon code analyzer: show hint popup
        if (isCodeAnalyzerImportInvoked.get()) {
            return;
        }
        DaemonCodeAnalyzerImpl codeAnalyzer = (DaemonCodeAnalyzerImpl)DaemonCodeAnalyzer.getInstance(this.project);
        ApplicationManager.getApplication().invokeLater(() -> codeAnalyzer.autoImportReferenceAtCursor(editor, file));
    }

    private void collectImportFixes(@NotNull PsiFile file, @NotNull RangeHighlighterEx highlighter, @NotNull String highlightedText) {
        // skip single-character terms
        if (highlightedText.length() <= 1) {
            return;
        }
        // Quick fixes are queried at the end of the highlighted range in this editor and file.
        List<HighlightInfo.IntentionActionDescriptor> availableFixes = ShowIntentionsPass.getAvailableFixes(
            this.editor, file, -1,
            highlighter.getEndOffset());

        // Keeps fixes whose lower-cased text mentions import but not remove, optimize or install,
        // so "Import class" passes while "Optimize imports" does not.
        List<HighlightInfo.IntentionActionDescriptor> importActions = availableFixes.stream()
            .filter(f -> {
                IntentionAction action = f.getAction();
                String actionText = action.getText().toLowerCase();
                return actionText.contains("import") && !actionText.contains("remove") && !actionText.contains("optimize") && !actionText.contains("install");
            }).collect(Collectors.toList());

        // Counts import fixes whose text names this exact term, case-sensitively. More than one
        // means several candidates, and the term is left without a recorded fix.
        long potentialCount = importActions.stream().filter(f -> f.getAction().getText().contains(highlightedText)).count();

        if (potentialCount > 1) {
            log.info(String.format("%d potential import fixes found for %s", potentialCount, highlightedText));
            return;
        }
        // With zero or one naming candidate, the first fix in the filtered list is taken.
        if (!importActions.isEmpty()) {
            this.foundSet.add(highlightedText);
            this.termList.remove(highlightedText);
            this.importFixes.add(importActions.get(0));
            log.info(String.format("Found import fix for %s", highlightedText));
        }
    }


    @Override
    public void afterAdded(@NotNull RangeHighlighterEx rangeHighlighterEx) {
        // check if before startOffset
        if (isHighlightPositionPrior(rangeHighlighterEx)) {
            return;
        }
        Document document = rangeHighlighterEx.getDocument();
        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
        if (psiFile == null) {
            return;
        }

        // window for highlight checking is [startOffset, endOffset]
        if ((isHighlightPositionPosterior(rangeHighlighterEx) && offsetRangeVisited) || termList.isEmpty()) {
            // An empty term list ends at once, queuing whatever fixes were collected. A
            // highlighter past the range ends listening only after an earlier one opened the
            // window.
            invokeImportActions(psiFile);
            return;
        }

        try {
            // This is set before the HighlightInfo check, so even a highlighter that is not an
            // error opens the window.
            offsetRangeVisited = true;

            // highlight info parsing
            HighlightInfo highlightInfo = getHighlightInfo(rangeHighlighterEx);

            if (highlightInfo == null) {
                return;
            }

            String highlightedText = highlightInfo.getText();
            // Only exact matches count, so a highlight on "java.util.List" does not match the term
            // List.
            if (!termList.contains(highlightedText)) {
                log.debug(String.format("%s not in term list %s", highlightedText, termList.stream().collect(Collectors.joining(","))));
                return;
            }

            log.debug("Try import for " + highlightedText);
            // imports
            // try code analyzer import
            tryImportUsingCodeAnalyzer(psiFile);
            // The term is then removed whether or not a fix was found, so each term is tried at
            // most once.
            collectImportFixes(psiFile, rangeHighlighterEx, highlightedText);
            // remove found term
            termList.remove(highlightedText);

            // finish criteria, nothing more to do
            if (shouldFinishListening(highlightedText)) {
                // With lastTerm ArrayList and terms {List, ArrayList}, finding a fix for ArrayList
                // finishes listening even while List is still pending.
                invokeImportActions(psiFile);
            }
        } catch (Throwable e) {
            // suppress
            Logger.getInstance(getClass()).warn("Failed to process highlighter for auto-import", e);
        }
    }

    /**
     * True when fixes were collected and either the range was entered or all terms are consumed.
     */
    private boolean hasTermsToAnalyze() {
        return (offsetRangeVisited || termList.isEmpty()) && CollectionUtils.isNotEmpty(this.importFixes);
    }

    private boolean isHighlightPositionPrior(RangeHighlighterEx highlighter) {
        if (highlighter == null) {
            return true;
        }
        // For example, startOffset 100 and an area starting at 95 returns true, so that
        // highlighter is ignored. A null highlighter also counts as before.
        return startOffset > highlighter.getAffectedAreaStartOffset();
    }

    private boolean isHighlightPositionPosterior(RangeHighlighterEx highlighter) {
        if (highlighter == null) {
            return true;
        }
        // For example, endOffset 120 and an area ending at 130 returns true. Such a highlighter is
        // still processed as in range until offsetRangeVisited is set.
        return endOffset < highlighter.getAffectedAreaEndOffset();
    }

    private boolean shouldFinishListening(@NotNull String term) {
        return (term.equals(lastTerm) && foundSet.contains(term)) || termList.isEmpty();
    }

    private void invokeImportActions(@NotNull PsiFile file) {
        try {
            // The list is copied because clean, in the finally block, empties importFixes before
            // the queued runnable runs.
            List<HighlightInfo.IntentionActionDescriptor> importFixActions = new ArrayList<>(importFixes);
            // Each fix is invoked through chooseActionAndInvoke with this file and editor, in the
            // order collected.
            ApplicationManager.getApplication().invokeLater(() ->
                importFixActions.forEach(fix ->
                    ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, fix.getAction(), fix.getAction().getText())
                ));
        } catch (Throwable e) {
            log.info(String.format("Invoke auto import action failed"), e);
        } finally {
            // Cleanup runs even if queuing fails, so the listener is detached after the first
            // finish.
            clean();
        }
    }

    /**
     * Disposing the registration stops further afterAdded calls. The term, fix and flag state is
     * then reset; the offsets are left as they are.
     */
    private void clean() {
        if (!Disposer.isDisposed(insertionContextDisposable)) {
            Disposer.dispose(insertionContextDisposable);
        }
        this.termList.clear();
        this.lastTerm = null;
        this.foundSet.clear();
        this.importFixes.clear();
        this.offsetRangeVisited = false;
        isCodeAnalyzerImportInvoked.set(false);
    }
}

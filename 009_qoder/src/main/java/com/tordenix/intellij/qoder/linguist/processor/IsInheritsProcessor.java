/*
 * Answers, for each child/parent class-name pair, whether the child class inherits from the
 * parent, and returns one Boolean per pair in input order. check first resolves the project from
 * the document path. It then runs the per-pair lookups as a FutureTask, executed on this thread
 * inside a read action, so task.get returns at once. The lookups append to a shared list that the
 * task itself returns, and a failed task or a result of the wrong length is replaced by all false.
 */
package com.tordenix.intellij.qoder.linguist.processor;

import com.tordenix.intellij.qoder.linguist.model.ClassPair;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.psi.PsiClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import org.eclipse.lsp4j.Position;

public class IsInheritsProcessor extends TextDocumentProcessorBase {
    private static final Logger log = Logger.getInstance(IsInheritsProcessor.class);
    /**
     * Input pairs; their count sets the length the result must reach.
     */
    private List<ClassPair> classPairs;

    public IsInheritsProcessor(List<ClassPair> pairs, String uri, Position position) {
        super(uri, position);
        classPairs = pairs;
    }

    /**
     * Returns an empty list, not a list of false values, when the project cannot be found, is
     * disposed, or is still indexing.
     */
    public List<Boolean> check() {
        List<Boolean> inherits = new CopyOnWriteArrayList<>();
        ReadAction.run(this::initPsi);
        if (project == null || project.isDisposed()) {
            log.warn("Project is disposed, skip inherits processor");
            return inherits;
        }
        if (DumbService.isDumb(project)) {
            log.warn("project is dumb, skip is inherits processor");
            return inherits;
        }
        long st0 = System.currentTimeMillis();
        log.debug(String.format("start check inheritor for size %d",classPairs.size()));
        RunnableFuture<List<Boolean>> task = new FutureTask<>(() -> {
            for (ClassPair pair : classPairs) {
                long st1 = System.currentTimeMillis();
                String child = pair.getChild();
                String parent = pair.getParent();
                List<String> classes = new ArrayList<>();
                child = StringUtils.removeAngleBrackets(child);
                parent = StringUtils.removeAngleBrackets(parent);
                // Names that are equal after removeAngleBrackets count as inheriting without any
                // class lookup.
                if (child.equals(parent)) {
                    inherits.add(true);
                    continue;
                }
                classes.add(child);
                classes.add(parent);
                List<PsiClass> psiClasses = ProjectUtils.getPsiClassByName(project, classes);
                if (psiClasses == null || psiClasses.size() != 2) {
                    log.warn(String.format("IsInherit processor get class by name failed. Pair: %s", classes.toString()));
                    inherits.add(false);
                    continue;
                }
                long st2 = System.currentTimeMillis();
                log.debug(String.format("get psi class consumed %d", st2 - st1));
                // Index 0 is taken as the child and index 1 as the parent, the order in which the
                // names were added to classes.
                PsiClass childClass = psiClasses.get(0);
                PsiClass parentClass = psiClasses.get(1);
                boolean result = false;
                if (childClass != null && parentClass != null) {
                    log.debug("class is not null, check inheritor");
                    // The true argument asks for a deep check, so indirect ancestors several
                    // levels up also count.
                    result = childClass.isInheritor(parentClass, true);
                }
                long st3 = System.currentTimeMillis();
                log.debug(String.format("judge inheritor consumed %d", st3 - st2));
                inherits.add(result);
            }
            return inherits;
        });
        List<Boolean> inheritResult = new CopyOnWriteArrayList<>();
        // runReadAction runs the task on this thread before returning, which is why get below does
        // not block.
        ApplicationManager.getApplication().runReadAction(task);
        try {
            inheritResult = task.get();
        } catch (InterruptedException | ExecutionException e) {
            log.warn("Get is inheritor failed", e);
        }
        // Example: with three pairs and the task throwing on the third, inheritResult stays empty,
        // so the caller gets [false, false, false] rather than a partial list.
        if (inheritResult.size() != classPairs.size()) {
            log.warn(String.format("Inherit result size doesn't match with input, return all false. Result size: %d, input size: %d", inheritResult.size(), classPairs.size()));
            inheritResult = new ArrayList<>();
            for (int i = 0; i < classPairs.size(); i++) {
                inheritResult.add(false);
            }
        }
        long end = System.currentTimeMillis();
        log.debug(String.format("finish check inheritor for size %d, consumed %d",classPairs.size(), end-st0));
        return inheritResult;
    }
}

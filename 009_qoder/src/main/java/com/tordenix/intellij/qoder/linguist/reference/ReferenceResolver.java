/*
 * Finds, for a row and column in an open editor, either the implementations or the declarations
 * (plus their supers) of the symbol there, and turns each found element into an item holding a
 * file path and a signature of that element's file. resolveImplement and resolveDeclaration share
 * one cache and both start from a result marked unsuccessful with an empty item list.
 * Implementation lookup runs getSourceAndTargetElements, then createDataForSource, then
 * findTargets, falling back to a gutter icon when nothing sits at the caret. Declaration lookup
 * runs findDeclarations and doSelectCandidate. Both paths hand elements to parseElement, and PSI
 * reads are wrapped in read actions.
 */
package com.tordenix.intellij.qoder.linguist.reference;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeReferenceResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.QueryReferenceParams;
import com.tordenix.intellij.qoder.linguist.reference.inheritance.InheritanceUtil;
import com.tordenix.intellij.qoder.linguist.reference.signature.SignatureUtil;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.tordenix.intellij.qoder.util.StopWatch;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.daemon.GutterMark;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.NavigateAction;
import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.ImplementationSearcher;
import com.intellij.codeInsight.navigation.actions.GotoDeclarationAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReferenceResolver {
    private static final Logger logger = Logger.getInstance(ReferenceResolver.class);
    /**
     * Shared by both resolve methods, with keys prefixed "implement:" or "decl:" so the two kinds
     * of answer for one position never collide; entries expire 24 hours after writing and at most
     * 1000 are kept, and a hit returns the stored result object itself to every caller.
     */
    private static final Cache<String, CodeReferenceResult> REFERENCE_CACHE = Caffeine.newBuilder()
            .expireAfterWrite(24, TimeUnit.HOURS)
            .maximumSize(1000)
            .build();


    /**
     * Returns success false with no items on a null editor, project or file, when no source
     * element is found, or when the index is not ready; otherwise success true, possibly with zero
     * items, and that answer is cached.
     */
    public static CodeReferenceResult resolveImplement(Editor editor, QueryReferenceParams params) {
        CodeReferenceResult result = new CodeReferenceResult();
        result.setItems(new ArrayList<>());
        result.setSuccess(false);
        if (editor == null || editor.getProject() == null) {
            return result;
        }

        // Row and column from the params are used unchanged as the editor's zero-based logical
        // line and column.
        LogicalPosition logicalPosition = new LogicalPosition(params.getTargetRow(), params.getTargetColumn());
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile file = fileDocumentManager.getFile(editor.getDocument());
        if (file == null) {
            return result;
        }

        String cacheKey = String.format("implement:%s:%s:%d:%d",
                editor.getProject().getBasePath(), file.getPresentableUrl(), params.getTargetRow(), params.getTargetColumn());

        // A non-blank caller key replaces the file and position, so every position queried with
        // the same key shares one cached answer.
        if (StringUtils.isNotBlank(params.getKey())) {
            cacheKey = String.format("implement:%s:%s",
                    editor.getProject().getBasePath(), params.getKey());
        }

        CodeReferenceResult refCache = REFERENCE_CACHE.getIfPresent(cacheKey);
        if (refCache != null) {
            logger.debug("Using reference cache: " + ((refCache.getItems() == null) ? 0 : refCache.getItems().size()));
            return refCache;
        }

        logger.debug("query reference cache " + cacheKey);

        // Called before the try block, so exceptions raised while locating the source element
        // reach the caller instead of the handlers below.
        GotoTargetHandler.GotoData data = getSourceAndTargetElements(editor, file, logicalPosition);

        try {
            if (data == null) {
                logger.debug("No source and target elements found");
                return result;
            }

            // The targets array is read reflectively by field name; a canceled lookup carries an
            // empty array and therefore yields an empty successful result.
            PsiElement[] targets = (PsiElement[]) ReflectUtil.getField(data, "targets");

            if (targets == null || targets.length <= 0) {
                logger.debug("No targets found");
            } else {
                // Items whose file path equals the queried file are dropped, so only
                // implementations in other files are reported; parseElement may return null, and
                // those elements are skipped too.
                ApplicationManager.getApplication().runReadAction(() -> {
                    for (int i = 0; i < targets.length; i++) {
                        CodeReferenceResult.CodeReferenceItem item = parseElement(targets[i]);
                        if (item != null && !file.getPresentableUrl().equals(item.getFilePath())) {
                            result.getItems().add(item);
                        }
                    }
                });
            }

            // Success is set even when no targets were found, so empty answers are cached as well.
            result.setSuccess(true);
            REFERENCE_CACHE.put(cacheKey, result);
        } catch (IndexNotReadyException e) {
            result.setSuccess(false);
            logger.warn("Index not ready");
        } catch (Exception e) {
            // Any other exception is treated as a successful empty or partial answer and cached,
            // so the same key is not recomputed until the entry expires or is evicted.
            result.setSuccess(true);
            REFERENCE_CACHE.put(cacheKey, result);
            logger.warn("Error getting source and target elements", e);
        }
        return result;
    }

    /**
     * Same key scheme as resolveImplement under a "decl:" prefix; unlike that method, only results
     * that findDeclarations marked successful are cached.
     */
    public static CodeReferenceResult resolveDeclaration(Editor editor, QueryReferenceParams params) {
        CodeReferenceResult result = new CodeReferenceResult();
        result.setItems(new ArrayList<>());
        result.setSuccess(false);

        if (editor == null || editor.getProject() == null) {
            return result;
        }

        LogicalPosition logicalPosition = new LogicalPosition(params.getTargetRow(), params.getTargetColumn());
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile file = fileDocumentManager.getFile(editor.getDocument());
        if (file == null) {
            return result;
        }

        String cacheKey = String.format("decl:%s:%s:%d:%d",
                editor.getProject().getBasePath(), file.getPresentableUrl(), params.getTargetRow(), params.getTargetColumn());

        if (StringUtils.isNotBlank(params.getKey())) {
            cacheKey = String.format("decl:%s:%s",
                    editor.getProject().getBasePath(), params.getKey());
        }

        CodeReferenceResult refCache = REFERENCE_CACHE.getIfPresent(cacheKey);

        if (refCache != null) {
            logger.debug("Using reference cache: " + ((refCache.getItems() == null) ? 0 : refCache.getItems().size()) + " for " + cacheKey);
            return refCache;
        }

        logger.debug("query reference cache " + cacheKey);

        // Fills the result in place; success stays false when nothing was found or the index was
        // not ready.
        findDeclarations(editor.getProject(), editor, logicalPosition, result);
        if (result.isSuccess()) {
            REFERENCE_CACHE.put(cacheKey, result);
        }

        return result;

    }

    /**
     * Runs inside a read action with alternative resolve enabled so lookups can proceed while
     * indexing is under way; it appends items to the caller's result and sets success true only
     * after all elements have been parsed.
     */
    public static void findDeclarations(@NotNull Project project, @NotNull Editor editor, LogicalPosition logicalPosition, CodeReferenceResult result) {
        DumbService.getInstance(project)
                .runWithAlternativeResolveEnabled(
                        () -> ApplicationManager.getApplication().runReadAction(() -> {
                            try {
                                int offset = editor.logicalPositionToOffset(logicalPosition);
                                StopWatch stopWatch = new StopWatch();

                                stopWatch.start("doSelectCandidate");
                                Pair<PsiElement[], PsiElement> doSelectCandidateResult = doSelectCandidate(project, editor, offset);
                                long doSelectCandidateCost = stopWatch.stop();
                                PsiElement[] elements = doSelectCandidateResult.first;
                                PsiElement usageElement = doSelectCandidateResult.second;

                                // Returns without setting success, so resolveDeclaration leaves
                                // this empty answer uncached and repeats the lookup next time.
                                if (elements.length == 0) {
                                    logger.debug(String.format("no elements found, time cost(ms): doSelectCandidate[%d]", doSelectCandidateCost));
                                    return;
                                }

                                // A set removes elements that appear both as a target and as a
                                // super, but its iteration order is undefined, so items come out
                                // in no particular order.
                                Set<PsiElement> allElements = new HashSet<>();
                                Collections.addAll(allElements, elements);

                                stopWatch.start("getSupers");
                                PsiElement[] supers = InheritanceUtil.getSupers(elements);
                                long getSupersCost = stopWatch.stop();
                                // The cap is applied after getSupers has finished, so it limits
                                // the number of items, not the search time; with a limit of 5 and
                                // 12 supers, the first 5 from the stream are kept.
                                supers = Arrays.stream(supers).limit(Features.QUERY_REF_FROM_IDE_INHERIT_MAX_COUNT.intValue()).toArray(PsiElement[]::new);
                                Collections.addAll(allElements, supers);

                                List<Long> parseElementCostList = new ArrayList<>();
                                int idx = 0;
                                for (PsiElement element : allElements) {
                                    stopWatch.start(String.format("element-%d", ++idx));

                                    CodeReferenceResult.CodeReferenceItem item;
                                    // Directories get an item holding only their path, with no
                                    // signature content, rather than going through parseElement.
                                    if (element instanceof PsiDirectory) {
                                        PsiDirectory psiDirectory = (PsiDirectory) element;
                                        VirtualFile virtualFile = psiDirectory.getVirtualFile();
                                        String path = virtualFile.getPresentableUrl();
                                        logger.debug(String.format(String.format("find directory element, path: %s", path)));

                                        item = new CodeReferenceResult.CodeReferenceItem();
                                        item.setFilePath(path);
                                    } else {
                                        item = parseElement(element);
                                    }

                                    // Each element's parsing time is collected in loop order for
                                    // the summary debug line below.
                                    parseElementCostList.add(stopWatch.stop());

                                    if (item != null) {
                                        result.getItems().add(item);
                                    }
                                }

                                result.setSuccess(true);

                                logger.debug(String.format("find %d elements and %d supers, time cost(ms): doSelectCandidate[%d], getSupers[%d], parseElements[%s]",
                                        elements.length, supers.length, doSelectCandidateCost, getSupersCost, parseElementCostList));
                            } catch (IndexNotReadyException e) {
                                result.setSuccess(false);
                                logger.warn("Index not ready");
                            }
                        })
                );
    }

    @NotNull
    private static Pair<PsiElement[], PsiElement> doSelectCandidate(@NotNull Project project, @NotNull Editor editor, int offset) {
        String projectPath = project.getBasePath();

        // Gathers every declaration target at the offset; the second value of the returned pair is
        // a usage element chosen only when the answer is unambiguous.
        PsiElement[] elements = GotoDeclarationAction.findAllTargetElements(project, editor, offset);
        logger.debug(String.format("find %d target elements at offset[%d] in project[%s]", elements.length, offset, projectPath));

        // With no targets, the usage element is looked up only when the reference offers no
        // candidates; with exactly one target it is looked up as well, and with several it stays
        // null.
        if (elements.length == 0) {
            PsiReference reference = TargetElementUtil.findReference(editor, offset);
            PsiElement usageElement = suggestCandidates(reference).isEmpty()
                    ? GotoDeclarationAction.findElementToShowUsagesOf(editor, offset)
                    : null;
            return Pair.create(elements, usageElement);
        } else {
            // if there are many candidates, don't try to guess what the user wants.
            return elements.length == 1 ? Pair.create(elements, GotoDeclarationAction.findElementToShowUsagesOf(editor, offset)) : Pair.create(elements, null);
        }
    }

    @NotNull
    private static Collection<PsiElement> suggestCandidates(@Nullable PsiReference reference) {
        // A null reference yields an empty list, so doSelectCandidate then falls back to the usage
        // lookup.
        if (reference == null) {
            return Collections.emptyList();
        } else {
            return TargetElementUtil.getInstance().getTargetCandidates(reference);
        }
    }

    @Nullable
    public static GotoTargetHandler.GotoData getSourceAndTargetElements(@NotNull Editor editor, VirtualFile file, LogicalPosition logicalPosition) {
        // Offset and element are computed together in one read action and returned through a
        // SourceElement holder.
        SourceElement source = ApplicationManager.getApplication().runReadAction((Computable<SourceElement>) () -> {
            SourceElement source1 = new ReferenceResolver.SourceElement();
            source1.offset = editor.logicalPositionToOffset(logicalPosition);
            source1.source = TargetElementUtil.getInstance().findTargetElement(editor, ImplementationSearcher.getFlags(), source1.offset);
            if (source1.source == null) {
                // If nothing resolves at the caret, the offset of the single GotoImplementation
                // gutter marker on that line is tried; -1 means no marker or several, leaving the
                // source null and the method returning null.
                source1.offset = tryGetNavigationSourceOffsetFromGutterIcon(editor, "GotoImplementation", logicalPosition);
                if (source1.offset >= 0) {
                    source1.source = TargetElementUtil.getInstance().findTargetElement(editor, ImplementationSearcher.getFlags(), source1.offset);
                }
            }

            return source1;
        });
        return source != null && source.source != null ? createDataForSource(editor, source.offset, source.source) : null;
    }

    /**
     * Collects the elements of line markers on that line whose click action is a NavigateAction
     * with the given action id, and returns the start offset of the element only when exactly one
     * matches; zero or two or more give -1.
     */
    public static int tryGetNavigationSourceOffsetFromGutterIcon(@NotNull Editor editor, String action, LogicalPosition logicalPosition) {
        // Gutter renderers are indexed by visual line, so the logical position is converted first;
        // with folding the two line numbers can differ.
        int line = editor.logicalToVisualPosition(logicalPosition).line;
        List<GutterMark> renderInfos = ((EditorGutterComponentEx) editor.getGutter()).getGutterRenderers(line);
        List<PsiElement> navigatableMarkers = new ArrayList<>();
        Iterator<GutterMark> iterator = renderInfos.iterator();

        while (iterator.hasNext()) {
            GutterMark gm = iterator.next();
            if (gm instanceof LineMarkerInfo.LineMarkerGutterIconRenderer) {
                LineMarkerInfo.LineMarkerGutterIconRenderer lmir = (LineMarkerInfo.LineMarkerGutterIconRenderer) gm;
                AnAction clickAction = lmir.getClickAction();
                if (clickAction instanceof NavigateAction && action.equals(((NavigateAction) clickAction).getOriginalActionId())) {
                    ContainerUtil.addIfNotNull(navigatableMarkers, lmir.getLineMarkerInfo().getElement());
                }
            }
        }

        if (navigatableMarkers.size() == 1) {
            return navigatableMarkers.get(0).getTextRange().getStartOffset();
        } else {
            return -1;
        }
    }

    @NotNull
    protected static GotoTargetHandler.GotoData createDataForSource(@NotNull Editor editor, int offset, PsiElement source) {
        // A null from findTargets is taken as a canceled search, producing data flagged canceled
        // with an empty target array rather than null.
        PsiElement[] targets = findTargets(editor, offset, source);
        if (targets == null) {
            GotoTargetHandler.GotoData data = new GotoTargetHandler.GotoData(source, PsiElement.EMPTY_ARRAY, Collections.emptyList());
            data.isCanceled = true;
            return data;
        } else {
            return new GotoTargetHandler.GotoData(source, targets, Collections.emptyList());
        }
    }

    @Nullable
    protected static PsiElement[] findTargets(@NotNull Editor editor, int offset, @NotNull PsiElement source) {
        // The reference at the offset is looked up in a read action and may be null, in which case
        // implementation acceptance is left entirely to TargetElementUtil.
        PsiReference reference = (PsiReference) ApplicationManager.getApplication().runReadAction((Computable<PsiReference>) () -> TargetElementUtil.findReference(editor, offset));
        TargetElementUtil instance = TargetElementUtil.getInstance();
        ImplementationSearcher.FirstImplementationsSearcher implementations = new ImplementationSearcher.FirstImplementationsSearcher() {
            protected boolean accept(PsiElement element) {
                // When a reference exists but its element has become invalid, every candidate
                // implementation is rejected.
                if (reference != null && !reference.getElement().isValid()) {
                    return false;
                } else {
                    return instance.acceptImplementationForReference(reference, element);
                }
            }

            // Returning false here keeps the searcher from treating a single implementation as a
            // popup case.
            protected boolean canShowPopupWithOneItem(PsiElement element) {
                return false;
            }
        };
        return implementations.searchImplementations(editor, source, offset);
    }

    /**
     * Returns null when the element has no containing file or that file has no virtual file; the
     * content is the signature of the whole containing file, so two elements from one file produce
     * identical items.
     */
    public static CodeReferenceResult.CodeReferenceItem parseElement(PsiElement el) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("getContainingFile");
        PsiFile psiFile = el.getContainingFile();
        long getContainingFileCost = stopWatch.stop();
        if (psiFile == null) {
            return null;
        }

        stopWatch.start("getVirtualFile");
        VirtualFile virtualFile = psiFile.getVirtualFile();
        long getVirtualFileCost = stopWatch.stop();
        if (virtualFile == null) {
            return null;
        }

        stopWatch.start("generateSignature");
        // The signature is generated from the file, not from the element passed in.
        String content = SignatureUtil.generateSignature(psiFile);
        long generateSignatureCost = stopWatch.stop();

        CodeReferenceResult.CodeReferenceItem item = new CodeReferenceResult.CodeReferenceItem();
        item.setContent(content);
        item.setFilePath(virtualFile.getPresentableUrl());

        // Logs the time spent on each step so slow signature generation can be traced per file.
        logger.debug(String.format("parse element in file[%s], time cost(ms): getContainingFile[%d], getVirtualFile[%d], generateSignature[%d]",
                virtualFile.getPresentableUrl(), getContainingFileCost, getVirtualFileCost, generateSignatureCost));
        return item;
    }

    /**
     * Carries the resolved element and its offset out of the read-action lambda; the offset can be
     * -1 only when the gutter fallback found nothing, and then the element is null.
     */
    @Data
    static class SourceElement {
        PsiElement source;
        int offset;
    }
}

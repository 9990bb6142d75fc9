/*
 * Converts IntelliJ PSI types, classes, methods, fields and variables into the plugin's Cosy model
 * objects, and guesses what a partly typed identifier refers to. The guess branches on the first
 * character of the element text: an upper-case start searches project classes whose names begin
 * with the text and ranks them against the file's imports, while a lower-case start looks up
 * variables visible at the element and ranks them by name length. Both lookups run on pooled
 * threads inside read actions and wait only a few milliseconds, so they return empty results
 * rather than block. The dot and new helpers fill a CosyPsiType in place with members or
 * constructors of a PsiClass, depending on the token next to the element.
 */
package com.tordenix.intellij.qoder.linguist.util;

import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiClass;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiField;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiMethod;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiType;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiVariable;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyResolvedBase;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.codeInsight.template.macro.MacroUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiJavaElementPattern;
import com.intellij.patterns.PsiJavaPatterns;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportStatementBase;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.impl.search.AllClassesSearchExecutor;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CosyPsiUtils {
    private static final Logger log = Logger.getInstance(CosyPsiUtils.class);
    /**
     * Element text of this length or shorter (two characters or fewer) is rejected by
     * guessResolvedElement before any search.
     */
    public static final int TOO_SHORT_QUERY_LIMIT = 2;
    /**
     * When the class-name lookup yields this many names or more (15 and up), the class guess gives
     * up and returns nothing.
     */
    public static final int TOO_MANY_NAME_MATCH_LIMITATION = 15;
    private static final Integer CORE_SIZE = 5;
    private static final Integer MAXIMUM_POOL_SIZE = 20;
    private static final Long KEEP_ALIVE_TIME_SECONDS = 1L;
    /**
     * With this configuration the queue of 20 fills before the pool grows past 5 threads, and any
     * task submitted after 20 threads and 20 queued tasks are all busy is dropped silently by
     * DiscardPolicy.
     */
    private static final ThreadPoolExecutor getVarExecutor = new ThreadPoolExecutor(
            CORE_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME_SECONDS,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(MAXIMUM_POOL_SIZE),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Matches an element whose next leaf is a "." token, i.e. the qualifier in an expression like
     * "list." before member access.
     */
    private static final PsiJavaElementPattern.Capture<PsiElement> HAS_DOT = PsiJavaPatterns.psiElement().beforeLeaf(".");
    /**
     * Matches an element whose previous leaf has the text "new", as in the type name of a
     * constructor call.
     */
    static final ElementPattern<PsiElement> AFTER_NEW = PlatformPatterns.psiElement().afterLeaf(PlatformPatterns.psiElement().withText("new"));

    /**
     * Cap applied separately to methods and to fields in findMethodsFieldsFromPsiTypeWhenDot, so a
     * type carries at most 10 of each.
     */
    private static final long ITEM_LIMITATION = 10;

    /**
     * Returns null for null input; otherwise copies the short presentable name and the canonical
     * fully qualified name.
     */
    public static CosyPsiType convertPsiType(PsiType psiType) {
        if (psiType == null) {
            return null;
        }
        CosyPsiType cosyPsiType = new CosyPsiType();
        try {
            cosyPsiType.setTypeName(psiType.getPresentableText());
            cosyPsiType.setTypeFullPath(psiType.getCanonicalText());
        } catch (RuntimeException e) {
            log.warn(String.format("psiType canonical text %s encountered PsiInvalidElementAccessException: %s",
                    cosyPsiType.getTypeName(),
                    e.getMessage()));
            cosyPsiType.setTypeName("");
            cosyPsiType.setTypeFullPath("");
        }
        return cosyPsiType;
    }

    /**
     * Registers the class in the inherit-class cache as a side effect, then keeps only its simple
     * and qualified names in a new CosyPsiType.
     */
    public static CosyPsiClass convertPsiClass(PsiClass psiClass) {
        if (psiClass == null) {
            return null;
        }
        CacheManager.getInheritClassCache().set(psiClass);
        CosyPsiType cosyPsiType = new CosyPsiType();
        cosyPsiType.setTypeName(psiClass.getName());
        cosyPsiType.setTypeFullPath(psiClass.getQualifiedName());
        CosyPsiClass cosyPsiClass = new CosyPsiClass();
        cosyPsiClass.setPsiType(cosyPsiType);
        return cosyPsiClass;
    }

    /**
     * Each parameter type goes through convertPsiType, so the argument array keeps the declaration
     * order and has one entry per parameter.
     */
    public static CosyPsiMethod convertPsiMethod(PsiMethod psiMethod) {
        if (psiMethod == null) {
            return null;
        }
        CosyPsiMethod cosyPsiMethod = new CosyPsiMethod();
        cosyPsiMethod.setMethodName(psiMethod.getName());
        cosyPsiMethod.setReturnType(convertPsiType(psiMethod.getReturnType()));
        PsiParameter[] parameters = psiMethod.getParameterList().getParameters();
        CosyPsiType[] cosyParameters = Arrays.stream(parameters)
                .map(p -> convertPsiType(p.getType()))
                .collect(Collectors.toList())
                .toArray(new CosyPsiType[parameters.length]);
        cosyPsiMethod.setArgumentList(cosyParameters);
        return cosyPsiMethod;
    }

    public static CosyPsiField convertPsiField(PsiField psiField) {
        if (psiField == null) {
            return null;
        }
        CosyPsiField cosyPsiField = new CosyPsiField();
        cosyPsiField.setFieldName(psiField.getName());
        cosyPsiField.setPsiType(convertPsiType(psiField.getType()));
        return cosyPsiField;
    }

    public static CosyPsiVariable convertPsiVariable(PsiVariable psiVariable) {
        if (psiVariable == null) {
            return null;
        }
        CosyPsiVariable cosyPsiVariable = new CosyPsiVariable();
        cosyPsiVariable.setPsiType(convertPsiType(psiVariable.getType()));
        cosyPsiVariable.setVariableName(psiVariable.getName());
        return cosyPsiVariable;
    }


    /**
     * Runs guessResolvedElement in a read action on a pooled thread and waits at most 70 ms. A
     * timeout or any failure is logged and yields an empty list, so callers never get null.
     */
    public static List<CosyResolvedBase> guessResolvedElementWithTimeout(PsiElement psiElement) {
        Callable<List<CosyResolvedBase>> guessTask = () -> {
            return ApplicationManager.getApplication().runReadAction((Computable<List<CosyResolvedBase>>) () -> CosyPsiUtils.guessResolvedElement(psiElement));
        };
        Future<List<CosyResolvedBase>> guessFuture = ApplicationManager.getApplication().executeOnPooledThread(guessTask);
        List<CosyResolvedBase> result = new ArrayList<>();
        try {
            List<CosyResolvedBase> temp = guessFuture.get(70, TimeUnit.MILLISECONDS);
            if (CollectionUtils.isNotEmpty(temp)) {
                result.addAll(temp);
            }
        } catch (TimeoutException timeoutException) {
            log.warn(String.format("Guess psi %s timeout", psiElement.getText()));
        } catch (Exception e) {
            log.warn(String.format("Guess psi %s failed", psiElement.getText()), e);
        }
        return result;
    }

    /**
     * Returns an empty list for null elements, texts of two characters or fewer, and texts whose
     * first character is neither upper- nor lower-case (such as a digit or underscore).
     */
    public static List<CosyResolvedBase> guessResolvedElement(PsiElement psiElement) {
        List<CosyResolvedBase> result = new ArrayList<>();
        if (psiElement == null) {
            return result;
        }
        String currentText = psiElement.getText();
        if (StringUtils.isEmpty(currentText) || currentText.length() <= TOO_SHORT_QUERY_LIMIT) {
            return result;
        }
        long st0 = System.currentTimeMillis();
        if (Character.isUpperCase(currentText.charAt(0))) {
            Project project = psiElement.getProject();
            PsiFile psiFile = psiElement.getContainingFile();
            List<String> imports = new ArrayList<>();
            // Only Java files contribute imports; for other files the list stays empty and ranking
            // falls back to all candidates.
            if (psiFile instanceof PsiJavaFile) {
                PsiJavaFile psiJavaFile = (PsiJavaFile) psiFile;
                PsiImportStatementBase[] importStatements = psiJavaFile.getImportList().getAllImportStatements();
                for (PsiImportStatementBase psiImportStatementBase : importStatements) {
                    if (psiImportStatementBase.getImportReference() != null
                            && StringUtils.isNotEmpty(psiImportStatementBase.getImportReference().getQualifiedName())) {
                        imports.add(psiImportStatementBase.getImportReference().getQualifiedName());
                    }
                }
            }
            // Candidate names must start with the element text, e.g. "Str" could give String and
            // StringBuilder.
            List<String> potentialClassesNames = ProjectUtils.loadAllClassNames(project, psiElement.getText(), s -> s.startsWith(psiElement.getText()));
            if (potentialClassesNames.size() >= TOO_MANY_NAME_MATCH_LIMITATION) {
                log.debug(String.format("Guessing potential name result has %d results, which achieves upper bound limitation %d",
                        potentialClassesNames.size(),
                        TOO_MANY_NAME_MATCH_LIMITATION));
                return result;
            }
            List<CosyPsiClass> potentialClasses = new ArrayList<>();
            // Searches only project scope; classes lacking a simple or qualified name are skipped,
            // and returning true keeps the search going over all names.
            AllClassesSearchExecutor.processClassesByNames(project, GlobalSearchScope.projectScope(project), potentialClassesNames, element -> {
                PsiClass s = (PsiClass) element;
                if (s == null || s.getQualifiedName() == null || s.getName() == null) {
                    return true;
                }
                CacheManager.getInheritClassCache().set(s);
                potentialClasses.add(convertPsiClass(s));
                return true;
            });
            CosyPsiClass bestGuess = extractBestGuess(potentialClasses, imports);
            if (bestGuess != null) {
                result.add(bestGuess);
            }
            long st1 = System.currentTimeMillis();
            log.debug(String.format("Guess parse class extract best guess for %s consumed %d ms", currentText, st1 - st0));
        } else if (Character.isLowerCase(currentText.charAt(0))) {
            // Variables visible at the element are collected with a 30 ms limit; on timeout the
            // array is empty and no variable is guessed.
            PsiVariable[] vars = getVariablesWithTimeout(psiElement, true, 30L);
            List<CosyPsiVariable> variables = Arrays.stream(vars)
                    .filter(v -> v.getName().startsWith(psiElement.getText()))
                    .map(v -> CosyPsiUtils.convertPsiVariable(v))
                    .collect(Collectors.toList());
            CosyPsiVariable bestGuess = extractBestGuess(variables);
            if (bestGuess != null) {
                result.add(bestGuess);
            }
            long st1 = System.currentTimeMillis();
            log.debug(String.format("Guess parse var extract best guess consumed %d ms", st1 - st0));
        }
        return result;
    }

    /**
     * Prefers candidates whose qualified name equals or starts with an import, so an on-demand
     * import "java.util" matches "java.util.List". If none match, every candidate is ranked. The
     * shortest simple name wins: for String (6 characters) and StringBuilder (13), String is
     * returned. An empty candidate list gives null.
     */
    public static CosyPsiClass extractBestGuess(List<CosyPsiClass> potentialClasses, List<String> imports) {
        List<CosyPsiClass> importMatchItems = new ArrayList<CosyPsiClass>();
        for (CosyPsiClass cosyPsiClass : potentialClasses) {
            CosyPsiType type = cosyPsiClass.getPsiType();
            String fullPath = type.getTypeFullPath();
            if (fullPath == null) {
                continue;
            }
            for (String importItem : imports) {
                if (fullPath.equals(importItem) || fullPath.startsWith(importItem)) {
                    importMatchItems.add(cosyPsiClass);
                }
            }
        }
        if (importMatchItems.isEmpty()) {
            importMatchItems.addAll(potentialClasses);
        }
        // List.sort is stable, so candidates with equally long names keep the order in which the
        // search found them.
        importMatchItems.sort(new Comparator<CosyPsiClass>() {
            @Override
            public int compare(CosyPsiClass o1, CosyPsiClass o2) {
                return o1.getPsiType().getTypeName().length() - o2.getPsiType().getTypeName().length();
            }
        });
        if (importMatchItems.size() > 0) {
            return importMatchItems.get(0);
        }
        return null;
    }

    /**
     * Sorts the caller's list in place by name length and returns the shortest name, e.g. "count"
     * before "counter"; null when the list is empty.
     */
    public static CosyPsiVariable extractBestGuess(List<CosyPsiVariable> potentialVariables) {
        potentialVariables.sort(new Comparator<CosyPsiVariable>() {
            @Override
            public int compare(CosyPsiVariable o1, CosyPsiVariable o2) {
                return o1.getVariableName().length() - o2.getVariableName().length();
            }
        });
        if (potentialVariables.size() > 0) {
            return potentialVariables.get(0);
        }
        return null;
    }

    /**
     * The caller must already hold read access, which the assert below checks. The lookup then
     * runs in its own read action on a pooled thread, using the element's text as the name prefix
     * only when hasPrefix is true. A timeout or failure is logged and gives an empty array, never
     * null.
     */
    public static PsiVariable[] getVariablesWithTimeout(PsiElement psiElement, boolean hasPrefix, long timeout) {
        Callable<PsiVariable[]> getVarTask = new Callable<PsiVariable[]>() {
            @Override
            public PsiVariable[] call() throws Exception {
                return ApplicationManager.getApplication().runReadAction(new Computable<PsiVariable[]>() {
                    @Override
                    public PsiVariable[] compute() {
                        String prefix = hasPrefix ? psiElement.getText() : "";
                        // Variables are looked up at the element's context rather than the element
                        // itself.
                        PsiVariable[] currentVars = MacroUtil.getVariablesVisibleAt(psiElement.getContext(), prefix);
                        return currentVars;
                    }
                });
            }
        };
        ApplicationManager.getApplication().assertReadAccessAllowed();
        Future<PsiVariable[]> getVarFuture = ApplicationManager.getApplication().executeOnPooledThread(getVarTask);
        PsiVariable[] vars = new PsiVariable[0];
        try {
            vars = getVarFuture.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException timeoutException) {
            log.warn(String.format("Get var %s timeout", psiElement.getText()));
        } catch (Exception e) {
            log.warn(String.format("Get var %s failed", psiElement.getText()), e);
        }
        return vars;
    }

    /**
     * Does nothing unless both the type and the class are non-null and the element is followed by
     * a "." leaf. It replaces any methods and fields already on the type, keeping at most 10 of
     * each.
     */
    public static void findMethodsFieldsFromPsiTypeWhenDot(CosyPsiType cosyPsiType,
                                                           PsiClass psiClass,
                                                           PsiElement psiElement,
                                                           boolean isStatic) {

        if (cosyPsiType == null || psiClass == null) {
            return;
        }
        if (HAS_DOT.accepts(psiElement)) {
            PsiElement nextMeaningfulElement = PsiUtils.skipEmptyAndJavaTokenForward(psiElement);
            // The prefix is the lower-cased text of the next meaningful element after the dot, or
            // empty when there is none, so an empty prefix passes every member name to the lookups
            // below.
            String prefix = (nextMeaningfulElement == null) ? "" : nextMeaningfulElement.getText().toLowerCase();
            PsiClass contextClass = PsiUtils.getContainingClass(psiElement);
            // The predicate is built from the target class and the class containing the element,
            // and is shared by the method and field lookups.
            Predicate<PsiModifierListOwner> predicator = PsiUtils.generateVisibilityPredicator(psiClass, contextClass);
            PsiMethod[] psiMethods = PsiUtils.getMethodsFromPsiClass(psiClass, isStatic, prefix, predicator);
            cosyPsiType.setMethods(Arrays.stream(psiMethods).map(m -> CosyPsiUtils.convertPsiMethod(m)).limit(ITEM_LIMITATION).collect(Collectors.toList()).toArray(new CosyPsiMethod[0]));
            PsiField[] psiFields = PsiUtils.getFieldsFromPsiClass(psiClass, isStatic, prefix, predicator);
            cosyPsiType.setFields(Arrays.stream(psiFields).map(f -> CosyPsiUtils.convertPsiField(f)).limit(ITEM_LIMITATION).collect(Collectors.toList()).toArray(new CosyPsiField[0]));
        }
    }

    /**
     * Applies only after a "new" leaf. Unlike the dot helper, it appends every constructor to the
     * existing methods without a cap, and it leaves the methods untouched when the combined list
     * is empty.
     */
    public static void findConstructorForPsiTypeWhenNew(CosyPsiType cosyPsiType,
                                                        PsiClass psiClass,
                                                        PsiElement psiElement) {

        if (AFTER_NEW.accepts(psiElement)) {
            PsiMethod[] constructors = psiClass.getConstructors();
            CosyPsiMethod[] originalMethods = cosyPsiType.getMethods();
            List<CosyPsiMethod> methods = new ArrayList<>();
            if (originalMethods != null) {
                methods.addAll(Arrays.asList(originalMethods));
            }
            List<CosyPsiMethod> constructorMethods = Arrays.stream(constructors).map(m -> CosyPsiUtils.convertPsiMethod(m)).collect(Collectors.toList());
            methods.addAll(constructorMethods);
            if (CollectionUtils.isNotEmpty(methods)) {
                cosyPsiType.setMethods(methods.toArray(new CosyPsiMethod[methods.size()]));
            }
        }
    }
}

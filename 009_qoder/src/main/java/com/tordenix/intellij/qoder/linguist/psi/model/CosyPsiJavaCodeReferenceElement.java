/*
 * Wraps a Java code reference and records what it points to, so that later code can list the
 * fields, methods or constructors reachable from it. parse first stores the expression type when
 * the PSI node supplies one, then tries the IDE's own resolve. A class, method or variable target
 * is converted into a CosyResolvedBase held in resolved. When resolve fails, the bare name is
 * guessed by its first letter: capitalized names go through guessClass and lower-case names
 * through guessVariable. The class branch of resolve also records the class in the inherit class
 * cache, which guessClass reads first.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiClass;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiType;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiVariable;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyResolvedBase;
import com.tordenix.intellij.qoder.linguist.util.CosyPsiUtils;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.tordenix.intellij.qoder.shared.cache.TrieCacheManager;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.impl.source.tree.java.PsiReferenceExpressionImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;
import com.intellij.psi.util.PsiTypesUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;
import org.jsoup.internal.StringUtil;

/**
 * 对应com.intellij.psi.PsiJavaCodeReferenceElement
 * 从元素上看，一般是
 * 1. 类引用
 * 2. 方法引用
 * 3. 变量引用
 * 4. 参数引用
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiJavaCodeReferenceElement extends CosyPsiElementBase {
    private static final Logger log = Logger.getInstance(CosyPsiJavaCodeReferenceElement.class);

    /**
     * Upper bound, in milliseconds, that guessClass waits for its class search task.
     */
    public static final int GUESS_TIME_LIMIT = 20;

    /**
     * Type of the reference expression; set only when the element is a PsiReferenceExpressionImpl
     * with a known type, otherwise null.
     */
    CosyPsiType referenceType;

    /**
     * Holds the target: a CosyPsiClass, a converted method or a CosyPsiVariable; stays null when
     * neither resolve nor guessing succeeds.
     */
    CosyResolvedBase resolved;

    List<CosyResolvedBase> guessedResolve;

    public CosyPsiJavaCodeReferenceElement() {
        // Set here so the instance carries its own kind in the psiElementClass field.
        this.psiElementClass = PsiElementClassEnum.PSI_JAVA_CODE_REFERENCE_ELEMENT.getFullName();
    }

    @Override
    public void parse(PsiElement psiElement) {
        // Elements of any other PSI type leave every field untouched.
        if (!(psiElement instanceof PsiJavaCodeReferenceElement)) {
            return;
        }
        PsiJavaCodeReferenceElement psiJavaCodeReferenceElement = (PsiJavaCodeReferenceElement) psiElement;
        if (psiJavaCodeReferenceElement instanceof PsiReferenceExpressionImpl) {
            PsiType psiType = ((PsiReferenceExpressionImpl) psiJavaCodeReferenceElement).getType();
            if (psiType != null) {
                this.setReferenceType(CosyPsiUtils.convertPsiType(psiType));
            }
        }
        // resolve returns null when the IDE cannot bind the reference, for example to a class that
        // is not imported; that case falls through to the guessing branch.
        PsiElement resolved = psiJavaCodeReferenceElement.resolve();
        if (resolved != null) {
            if (resolved instanceof PsiClass) {
                PsiClass psiClass = (PsiClass) resolved;
                // Recording the class here feeds the inherit class cache that guessClass consults
                // before searching the project.
                CacheManager.getInheritClassCache().set(psiClass);
                tacklePsiClass(psiClass, psiElement);
            } else if (resolved instanceof PsiMethod) {
                this.resolved = CosyPsiUtils.convertPsiMethod((PsiMethod) resolved);
            } else if (resolved instanceof PsiVariable) {
                PsiVariable psiVariable = (PsiVariable) resolved;
                CosyPsiVariable cosyPsiVariable = CosyPsiUtils.convertPsiVariable(psiVariable);
                // getPsiClass yields null for primitives and other types without a class; member
                // lookup is then skipped and only the variable itself is stored.
                PsiClass variableClass = PsiTypesUtil.getPsiClass(psiVariable.getType());
                if (variableClass != null) {
                    CosyPsiType variableType = cosyPsiVariable.getPsiType();
                    CosyPsiUtils.findMethodsFieldsFromPsiTypeWhenDot(variableType, variableClass, psiElement, false);
                }
                this.resolved = cosyPsiVariable;
            } else {
                // Other targets, such as a package, leave resolved null and are only logged.
                log.warn(String.format("Unknown resolved psi expression type %s", resolved.getClass()));
            }
        } else {
            // STEP: unresolved, it could be a class reference, which is not imported.
            String rawElementName = StringUtils.removeAngleBrackets(psiElement.getText());
            // Qualified or blank names are not guessed: "java.util.Lisst" stops here, while
            // "Lisst" goes on.
            if (rawElementName.contains(".") || org.apache.commons.lang3.StringUtils.isBlank(rawElementName)) {
                return;
            }
            // Only the first character picks the guess: "HashMap" goes to guessClass, "map" goes
            // to guessVariable, and a name starting with a digit, underscore or dollar sign stays
            // unresolved.
            if (Character.isUpperCase(rawElementName.charAt(0))) {
                guessClass(psiElement, rawElementName);
            } else if (Character.isLowerCase(rawElementName.charAt(0))) {
                guessVariable(psiElement, rawElementName);
            }
        }
    }

    private void guessVariable(PsiElement psiElement, String rawElementName) {
        if (rawElementName == null || psiElement == null) {
            log.warn("guessVariable rawElementName or psiElement is null");
            return;
        }
        // look up the variable's type from the cache of the current file
        String filePath = CacheManager.getVariableClassCache().getCurrentFilePath();
        if (StringUtil.isBlank(filePath)) {
            log.warn("guessVariable filePath is blank");
        }
        Optional<Map<String, PsiType>> optional = CacheManager.getVariableClassCache().get(filePath);
        // Nothing is set when the file has no map or the map lacks this name.
        if (optional.isPresent()) {
            Map<String, PsiType> variableTypeMap = optional.get();
            if (variableTypeMap.containsKey(rawElementName)) {
                // Any exception while converting the cached type is logged and leaves resolved as
                // it was.
                try {
                    PsiType psiType = variableTypeMap.get(rawElementName);
                    CosyPsiVariable cosyPsiVariable = new CosyPsiVariable();
                    cosyPsiVariable.setPsiType(CosyPsiUtils.convertPsiType(psiType));
                    cosyPsiVariable.setVariableName(rawElementName);

                    PsiClass variableClass = PsiTypesUtil.getPsiClass(psiType);
                    if (variableClass != null) {
                        CosyPsiType variableType = cosyPsiVariable.getPsiType();
                        CosyPsiUtils.findMethodsFieldsFromPsiTypeWhenDot(variableType, variableClass, psiElement, false);
                    }
                    log.info(String.format("Guess variable %s from cache, type=%s", rawElementName, psiType.getPresentableText()));
                    this.resolved = cosyPsiVariable;
                } catch (Exception e) {
                    log.warn(String.format("Guess variable element encountered exception: %s", e.getMessage()));
                }
            }
        }
    }


    private void guessClass(PsiElement psiElement, String rawClassName) {
        // Cheapest source first: a class already seen through a resolved reference is reused
        // without searching the project.
        Optional<PsiClass> optional = CacheManager.getInheritClassCache().get(rawClassName);
        if (optional.isPresent()) {
            log.info(String.format("Load from cache for unresolved java reference %s", psiElement.getText()));
            tacklePsiClass(optional.get(), psiElement);
            return;
        }

        // Wrapped in a FutureTask so the search result can be awaited with a time limit.
        RunnableFuture<Boolean> task = new FutureTask<>(() -> {
            Optional<List<String>> optionalStrings = TrieCacheManager.getProjectClassTrieCache().get(rawClassName);
            // The trie lookup returns a list of names, so the exact name must be in it before the
            // index is queried; "User" has to be listed itself, not only "UserService".
            if (optionalStrings.isPresent() && optionalStrings.get().contains(rawClassName)) {
                Project project = psiElement.getProject();
                PsiShortNamesCache psiShortNamesCache = PsiShortNamesCache.getInstance(project);
                // allScope covers libraries as well as project sources; when several classes share
                // the short name, the first one returned is used.
                PsiClass[] potentials = psiShortNamesCache.getClassesByName(rawClassName, GlobalSearchScope.allScope(project));
                if (potentials.length > 0) {
                    tacklePsiClass(potentials[0], psiElement);
                }
            }
            return true;
        });
        // PSI index access needs a read action, so the task runs inside one.
        ApplicationManager.getApplication().runReadAction(task);
        try {
            // Interruption, failure and timeout are only logged; whatever tacklePsiClass has
            // already set is kept.
            task.get(GUESS_TIME_LIMIT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException e) {
            log.warn("guessClass interrupted or exception" + e.getMessage());
        } catch (TimeoutException e) {
            log.warn(String.format("guessClass timeout (%sms)", GUESS_TIME_LIMIT));
        }

    }


    /**
     * Builds a CosyPsiClass whose type holds the short and qualified names, then lets the two
     * CosyPsiUtils helpers add the members reachable after a dot and the constructors usable after
     * new; getQualifiedName is null for local or anonymous classes.
     */
    private void tacklePsiClass(PsiClass psiClass, PsiElement psiElement) {
        CosyPsiClass cosyPsiClass = new CosyPsiClass();
        CosyPsiType cosyPsiType = new CosyPsiType();
        cosyPsiType.setTypeName(psiClass.getName());
        cosyPsiType.setTypeFullPath(psiClass.getQualifiedName());

        // dot resolve members and methods
        CosyPsiUtils.findMethodsFieldsFromPsiTypeWhenDot(cosyPsiType, psiClass, psiElement, true);
        // new resolve constructors and default constructor
        CosyPsiUtils.findConstructorForPsiTypeWhenNew(cosyPsiType, psiClass, psiElement);
        cosyPsiClass.setPsiType(cosyPsiType);
        // Replaces any earlier resolved value on this instance.
        this.resolved = cosyPsiClass;
    }

    @Override
    public String toString() {
        // Extends the base output with the reference type and the resolved target; guessedResolve
        // is not printed.
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", this.getText());
        b.add("psiElementClass", this.getPsiElementClass());
        b.add("children", this.getChildren());
        b.add("referenceType", this.getReferenceType());
        b.add("resolvedType", this.getResolved());
        return b.toString();
    }
}

/*
 * Converts an IntelliJ method-call expression into a CosyPsiMethod summary. The summary holds the
 * type the call evaluates to, enriched with members looked up from that type's class, plus the
 * argument types in order and the resolved method's name and declared return type. If the call
 * cannot be resolved, it holds an unresolved marker instead. The class of the result type is also
 * recorded in the shared inherit-class cache. toString prints the text, element class and children
 * alongside this summary.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.tordenix.intellij.qoder.linguist.enums.ResolvedTypeEnum;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiMethod;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiType;
import com.tordenix.intellij.qoder.linguist.util.CosyPsiUtils;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiTypesUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiMethodCallExpression extends CosyPsiElementBase {
    private static final Logger log = Logger.getInstance(CosyPsiMethodCallExpression.class);

    public static final int PARSE_TYPE_TIMEOUT = 20;

    // resolved information about the called method
    CosyPsiMethod cosyPsiMethod;

    public CosyPsiMethodCallExpression() {
        this.psiElementClass = PsiElementClassEnum.PSI_METHOD_CALL_EXPRESSION.getFullName();
    }

    /**
     * parse method
     * @param psiElement PsiElement
     */
    @Override
    public void parse(PsiElement psiElement) {
        // A fresh summary is made on every call. So an element that is not a method call ends up
        // with an empty summary whose resolvedType keeps its PSI_METHOD default.
        cosyPsiMethod = new CosyPsiMethod();
        // if the element is PSI_METHOD_CALL_EXPRESSION
        if (psiElement instanceof PsiMethodCallExpression) {
            PsiMethodCallExpression psiMethodCallExpression = ((PsiMethodCallExpression) psiElement);
            // 1. parse method call return type with parent fields and methods
            PsiType psiType = psiMethodCallExpression.getType();
            if (psiType != null) {
                CosyPsiType callerType = CosyPsiUtils.convertPsiType(psiType);
                // PsiTypesUtil.getPsiClass yields null for non-class types such as int. In that
                // case the cache and member lookup receive null.
                PsiClass originalClass = PsiTypesUtil.getPsiClass(psiType);
                // update inherit class cache
                CacheManager.getInheritClassCache().set(originalClass);
                // find parent methods and fields
                CosyPsiUtils.findMethodsFieldsFromPsiTypeWhenDot(callerType, originalClass, psiElement, false);
                cosyPsiMethod.setCallReturnType(callerType);
            }
            // 2. extract argumentList types from the expression
            PsiType[] args = psiMethodCallExpression.getArgumentList().getExpressionTypes();
            // Each argument type is converted in argument order. A call with no arguments gives an
            // empty array, not null.
            CosyPsiType[] cosyArgs = Arrays.stream(args).map(CosyPsiUtils::convertPsiType).collect(Collectors.toList()).toArray(new CosyPsiType[args.length]);
            cosyPsiMethod.setArgumentList(cosyArgs);
            // 3. parse method name and return type
            PsiMethod psiMethod = psiMethodCallExpression.resolveMethod();
            if (psiMethod != null) {
                cosyPsiMethod.setReturnType(CosyPsiUtils.convertPsiType(psiMethod.getReturnType()));
                cosyPsiMethod.setMethodName(psiMethod.getName());
            } else {
                // mark the method as unresolved
                cosyPsiMethod.setResolvedType(ResolvedTypeEnum.PSI_UNRESOLVED_METHOD.name());
            }
        }
    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", getText());
        b.add("psiElementClass", getPsiElementClass());
        b.add("children", getChildren());
        b.add("cosyPsiMethod", getCosyPsiMethod());
        return b.toString();
    }
}

/*
 * Turns PSI classes and types into model items for an available-members list. Members are included
 * only if they are visible from the class around the context element. A null origin becomes
 * "DEFAULT" and a null priority becomes 999. Every item from one call shares that origin and
 * priority.
 */
package com.tordenix.intellij.qoder.linguist.util;

import com.tordenix.intellij.qoder.linguist.model.ClassItem;
import com.tordenix.intellij.qoder.linguist.model.FieldItem;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.model.MethodItem;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AvailableListUtils {

    /**
     * A null class leaves the list unchanged. Otherwise all methods are appended first, then all
     * fields, to the caller's list.
     */
    static public void addPsiClassToAvailableList(List<ItemBase> availableList, PsiClass psiClass, PsiElement context, boolean onlyStatic, String origin, Integer priority) {
        if (psiClass != null) {
            origin = origin == null ? "DEFAULT" : origin;
            priority = priority == null ? 999 : priority;
            PsiClass contextClass = PsiUtils.getContainingClass(context);
            // Visibility is judged from the class that contains the context element, so the same
            // target class can yield different members at different call sites.
            Predicate<PsiModifierListOwner> predicator = PsiUtils.generateVisibilityPredicator(psiClass, contextClass);
            PsiMethod[] methods = PsiUtils.getMethodsFromPsiClass(psiClass, onlyStatic, "", predicator);
            PsiField[] fields = PsiUtils.getFieldsFromPsiClass(psiClass, onlyStatic, "", predicator);

            for (PsiMethod psiMethod : methods) {
                String methodName = psiMethod.getName();
                // Parameter types are kept in declaration order, each rendered through the
                // utility's type parsing.
                List<String> paramTypes = Arrays.stream(psiMethod.getParameterList().getParameters())
                        .map(p -> PsiUtils.parsePsiType(p.getType()))
                        .collect(Collectors.toList());
                // Constructors have a null return type, which is passed through the same parsing.
                String returnType = PsiUtils.parsePsiType(psiMethod.getReturnType());
                MethodItem methodItem = new MethodItem(methodName, paramTypes, returnType, origin, priority);
                availableList.add(methodItem);
            }
            for (PsiField psiField : fields) {
                String fieldName = psiField.getName();
                String fieldType = PsiUtils.parsePsiType(psiField.getType());
                FieldItem fieldItem = new FieldItem(fieldName, fieldType, origin, priority);
                availableList.add(fieldItem);
            }
        }
    }

    /**
     * Returns null for a null type. Otherwise it builds an item from the type's short presentable
     * text and its canonical text, for example "List<String>" and
     * "java.util.List<java.lang.String>".
     */
    static public ClassItem convertPsiTypeToClassItem(PsiType psiType, String origin, Integer priority) {
        if (psiType == null) {
            return null;
        }
        origin = origin == null ? "DEFAULT" : origin;
        priority = priority == null ? 999 : priority;
        return new ClassItem(psiType.getPresentableText(), psiType.getCanonicalText(), origin, priority);
    }
}

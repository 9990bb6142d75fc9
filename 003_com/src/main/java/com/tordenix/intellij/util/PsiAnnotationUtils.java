/*
 * Reads annotation attribute values from IntelliJ PSI as plain strings. getAnnotation finds an
 * annotation by qualified name on a modifier-list owner. The two attribute readers pass each
 * member value to the private getString, which handles literal values and references that resolve
 * to enum constants or to fields with a literal initializer. Any other form of value, such as a
 * concatenation or a class literal, becomes null, so callers must expect null results and null
 * list entries.
 */
package com.tordenix.intellij.util;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiReferenceExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PsiAnnotationUtils {


    /**
     * Returns null both for a null element and for an owner without a modifier list, so callers
     * need only one null check on the result.
     */
    public static PsiAnnotation getAnnotation(PsiModifierListOwner element, String fqn) {
        if (element == null) {
            return null;
        }
        PsiModifierList list = element.getModifierList();
        return list == null ? null : list.findAnnotation(fqn);
    }

    public static List<String> getStringArrayAttribute(PsiAnnotation annotation, String attribute) {
        // findAttributeValue also falls back to the default declared on the annotation type, so an
        // attribute left out in source can still yield values here.
        PsiAnnotationMemberValue memberValue = annotation.findAttributeValue(attribute);
        if (memberValue == null) {
            return new ArrayList<>();
        }
        List<String> values = new ArrayList<>();
        // Both the array form @A({"x", "y"}) and the single-value shorthand @A("x") are accepted:
        // an array gives one entry per element, a lone value a one-element list. Entries that
        // getString cannot read stay in the list as null, so the size matches the number of
        // written values.
        if (memberValue instanceof PsiArrayInitializerMemberValue) {
            PsiArrayInitializerMemberValue theMemberValue = (PsiArrayInitializerMemberValue) memberValue;
            PsiAnnotationMemberValue[] memberValues = theMemberValue.getInitializers();
            for (PsiAnnotationMemberValue value : memberValues) {
                String text = getString(value);
                values.add(text);
            }
        } else {
            String text = getString(memberValue);
            values.add(text);
        }
        return values;
    }

    /**
     * 获取属性值中的字符串值, 兼容常量模式
     */
    public static String getStringAttribute(PsiAnnotation annotation, String... attributeName) {
        // Only name-value pairs written in source are scanned, so declared defaults are not seen.
        // Pairs are visited in source order and the first whose name equals any of attributeName
        // wins: with names ("value", "path") and @A(path = "p", value = "v") the result is "p". A
        // match whose value cannot be read returns null at once, without trying later pairs.
        PsiNameValuePair[] attributes = annotation.getParameterList().getAttributes();
        for (PsiNameValuePair attribute : attributes) {
            for (String attr : attributeName) {
                if (Objects.equals(attribute.getAttributeName(), attr)) {
                    PsiAnnotationMemberValue psiAnnotationMemberValue = attribute.getValue();
                    return getString(psiAnnotationMemberValue);
                }
            }
        }
        return null;
    }

    private static String getString(PsiAnnotationMemberValue psiAnnotationMemberValue) {
        // Literal values are turned into text with toString, so @A(5) gives "5" and @A(true) gives
        // "true"; a literal whose value is null gives null.
        if (psiAnnotationMemberValue instanceof PsiLiteralExpression) {
            return ((PsiLiteralExpression) psiAnnotationMemberValue).getValue() != null ?
                    Objects.requireNonNull(((PsiLiteralExpression) psiAnnotationMemberValue).getValue()).toString() : null;
        } else if (psiAnnotationMemberValue instanceof PsiReferenceExpression) {
            // A reference such as Consts.NAME or Color.RED is resolved to its declaration; an
            // unresolved reference gives null.
            PsiElement resolvedElement = ((PsiReferenceExpression) psiAnnotationMemberValue).resolve();

            // An enum constant gives its own name, so Color.RED yields "RED".
            if (resolvedElement instanceof PsiEnumConstant) {
                return ((PsiEnumConstant) resolvedElement).getName();
            } else if (resolvedElement instanceof PsiField) {
                PsiField field = (PsiField) resolvedElement;
                PsiExpression initializer = field.getInitializer();
                // For a plain field only a direct literal initializer is read; a field set from
                // another constant or an expression gives null.
                if (initializer instanceof PsiLiteralExpression) {
                    return ((PsiLiteralExpression) initializer).getValue() != null ?
                            Objects.requireNonNull(((PsiLiteralExpression) initializer).getValue()).toString() : null;
                } else if (initializer instanceof PsiEnumConstant) {
                    return ((PsiEnumConstant) initializer).getName();
                }
            }
        }
        return null;
    }
}

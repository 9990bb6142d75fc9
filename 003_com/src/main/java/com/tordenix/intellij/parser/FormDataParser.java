/*
 * Flattens one Spring handler parameter into flat ParameterDetail entries for a form or query
 * location. Primitives and the boxed Integer, Long, Double, Float and Boolean become typed
 * entries, as do String and Character. Enums become string entries listing their constant names.
 * Any other resolvable class is expanded field by field, and nested names are joined with dots.
 * Arrays and any other java.* or javax.servlet type add nothing. Recursion uses a per-path set of
 * qualified class names so that self-referencing classes stop.
 */
package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.ParameterDetail;
import com.tordenix.intellij.util.PsiUtils;
import com.google.common.collect.ImmutableList;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.PsiClassReferenceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class FormDataParser {
    /**
     * Matched as a prefix of the canonical type text, so every type under javax.servlet is
     * skipped.
     */
    private static final List<String> DEFAULT_SKIP_CLASSES = ImmutableList.of("javax.servlet");

    public static void parsePsiParameterToFormData(Set<ParameterDetail> parameterDetailSet, String defaultIn,
            PsiParameter psiParameter) {
        // Passes null for required, which leaves it unset. Passing root as true makes the
        // top-level class's fields use bare field names.
        parse(parameterDetailSet, new HashSet<>(), psiParameter.getName(), defaultIn, psiParameter.getType(), null, true);
    }

    public static void parsePsiParameterToFormData(Set<ParameterDetail> parameterDetailSet, String defaultIn,
            PsiParameter psiParameter, String parameterName, Boolean required) {
        // A null or empty annotation name falls back to the Java parameter name.
        if (parameterName == null || parameterName.length() == 0) {
            parameterName = psiParameter.getName();
        }
        parse(parameterDetailSet, new HashSet<>(), parameterName, defaultIn, psiParameter.getType(), required, true);
    }

    /**
     * duplicateClassReference holds the classes being expanded on the current path. root is true
     * only for the call made directly from a public entry point. A primitive or simple type at the
     * root keeps the parameter name itself.
     */
    private static void parse(Set<ParameterDetail> parameterDetailSet, Set<String> duplicateClassReference, String name, String defaultIn, PsiType type, Boolean required, boolean root) {
        if (type instanceof PsiPrimitiveType) {
            ParameterDetail paramDetail = new ParameterDetail();
            paramDetail.setName(name);
            paramDetail.setIn(defaultIn);
            paramDetail.setRequired(required);
            // The switch is on presentable text. Primitive types not listed here, such as void,
            // hit default and add nothing.
            switch (type.getPresentableText()) {
                case "int":
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int32");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "byte":
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int8");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "short":
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int16");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "long":
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int64");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "double":
                    paramDetail.setType("number");
                    paramDetail.setFormat("double");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "float":
                    paramDetail.setType("number");
                    paramDetail.setFormat("float");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "boolean":
                    paramDetail.setType("boolean");
                    parameterDetailSet.add(paramDetail);
                    return;
                case "char":
                    // char has no string format, so only the type is set.
                    paramDetail.setType("string");
                    parameterDetailSet.add(paramDetail);
                    return;
                default:
                    return;
            }
        }

        // 数组类型，返回
        if (type instanceof PsiArrayType) {
            // Arrays add no entry at any depth, including arrays of primitives.
            return;
        }

        if (type instanceof PsiClassReferenceType) {
            //默认获取Servlet相关类型不处理
            Optional<String> any = DEFAULT_SKIP_CLASSES.stream().filter(skipClass -> type.getCanonicalText().startsWith(skipClass)).findAny();
            if (any.isPresent()) {
                return;
            }

            PsiClassReferenceType psiClassReferenceType = (PsiClassReferenceType) type;

            // 必要的JDK类型，返回
            boolean isJDKClass = psiClassReferenceType.getCanonicalText().startsWith("java.");
            // Inside this branch only the listed boxed types, String and Character add an entry.
            // Byte, Short, collections, maps and every other java.* class all return without
            // adding anything.
            if (isJDKClass) {
                ParameterDetail paramDetail = new ParameterDetail();
                paramDetail.setName(name);
                paramDetail.setIn(defaultIn);
                paramDetail.setRequired(required);

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Integer")) {
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int32");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Long")) {
                    paramDetail.setType("integer");
                    paramDetail.setFormat("int64");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Double")) {
                    paramDetail.setType("number");
                    paramDetail.setFormat("double");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Float")) {
                    paramDetail.setType("number");
                    paramDetail.setFormat("float");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Boolean")) {
                    paramDetail.setType("boolean");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                if (psiClassReferenceType.getCanonicalText().equals("java.lang.String")
                        || type.getCanonicalText().equals("java.lang.Character")) {
                    paramDetail.setType("string");
                    parameterDetailSet.add(paramDetail);
                    return;
                }

                // 如果是集合类型，返回
                if (PsiUtils.isJavaCollection(psiClassReferenceType)) {
                    return;
                }

                // 如果是Map类型，返回
                if (PsiUtils.isJavaMap(psiClassReferenceType)) {
                    return;
                }
                return;
            }

            PsiClass psiClass = psiClassReferenceType.resolve();
            if (psiClass == null) {
                // A class that cannot be resolved adds nothing.
                return;
            }

            // 防止出现无限层级的问题 - 出现重复引用，则返回
            if (duplicateClassReference.contains(psiClass.getQualifiedName())) {
                return;
            }

            // The required value is not applied to enum entries. The enums list holds the constant
            // names in the order getFields returns them.
            if (psiClass.isEnum()) {
                ParameterDetail paramDetail = new ParameterDetail();
                paramDetail.setName(name);
                paramDetail.setIn(defaultIn);
                paramDetail.setType("string");

                ArrayList<String> enums = new ArrayList<>();
                PsiField[] fields = psiClass.getFields();
                for (PsiField field : fields) {
                    if (field instanceof PsiEnumConstant) {
                        enums.add(field.getName());
                    }
                }
                paramDetail.setEnums(enums);
                parameterDetailSet.add(paramDetail);
                return;
            }

            // Copied per level so that siblings do not see each other's classes; only ancestors
            // block recursion.
            HashSet<String> nextDuplicateClassReference = new HashSet<>(duplicateClassReference);
            nextDuplicateClassReference.add(psiClass.getQualifiedName());

            // getAllFields includes inherited and static fields. Nested fields are parsed with
            // required left null.
            PsiField[] feilds = psiClass.getAllFields();
            for (PsiField feild : feilds) {
                String feildName = feild.getName();
                PsiType feildType = feild.getType();

                // For parameter user of class User with a field addr of type Address holding city,
                // the root level names the entry "addr". The next level then names it "addr.city".
                // The parameter's own name is never used as a prefix.
                String nextName = root ? feildName : name + "." + feildName;
                parse(parameterDetailSet, nextDuplicateClassReference, nextName, defaultIn, feildType, null, false);
            }
        }
    }
}

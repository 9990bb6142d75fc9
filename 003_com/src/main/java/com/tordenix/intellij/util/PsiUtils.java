/*
 * Derives text keys and coarse type categories from PSI classes, methods and types. Class names
 * and method signatures are built from qualified or canonical names passed through
 * PsiGenericUtils.removeGenericParameters. The type predicates resolve class types and compare
 * qualified or canonical names. One accepts primitives, a few wrapper types and String. One
 * accepts resolved non-enum classes outside the java. packages. Two look for Collection or Map by
 * name prefix on the type itself or on its direct supertypes.
 */
package com.tordenix.intellij.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.MethodSignature;

public class PsiUtils {

    /**
     * 获取class name.
     */
    public static String generateClassName(PsiClass psiClass) {
        // getQualifiedName can be null for anonymous or local classes, and that null is handed on
        // as is.
        return PsiGenericUtils.removeGenericParameters(psiClass.getQualifiedName());
    }

    /**
     * 方法签名
     */
    public static String generateMethodSignature(PsiMethod psiMethod) {
        // A null method gives an empty string rather than an exception.
        if (psiMethod == null) {
            return "";
        }
        // PsiSubstitutor.EMPTY keeps parameter types as declared, with no type arguments filled
        // in. The result is the name, then each parameter's canonical text in parentheses: a
        // method foo(int a, long b) gives "foo(int, long)", and a method without parameters gives
        // "foo()".
        MethodSignature methodSignature = psiMethod.getSignature(PsiSubstitutor.EMPTY);
        StringBuilder sb = new StringBuilder();
        sb.append(methodSignature.getName());
        sb.append("(");
        for (int i = 0; i < methodSignature.getParameterTypes().length; i++) {
            // The last parameter is appended without the ", " separator; otherwise both branches
            // add the same type text.
            if (i == methodSignature.getParameterTypes().length - 1) {
                sb.append(PsiGenericUtils.removeGenericParameters(methodSignature.getParameterTypes()[i].getCanonicalText()));
            } else {
                sb.append(PsiGenericUtils.removeGenericParameters(methodSignature.getParameterTypes()[i].getCanonicalText()));
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 是否是基本类型
     */
    public static boolean isPrimitiveType(PsiType type) {
        // Primitive types always count as simple.
        if(type instanceof PsiPrimitiveType){
            return true;
        }
        // Any other type must be a class type that resolves to a class whose qualified name starts
        // with "java.". resolve() is called up to three times, and the check fails if any call
        // gives no class or no qualified name.
        final boolean isJavaType = type instanceof PsiClassType && ((PsiClassType)type).resolve() != null && ((PsiClassType)type).resolve().getQualifiedName() != null &&
                ((PsiClassType)type).resolve().getQualifiedName().startsWith("java.");
        if(isJavaType){
            // Only an exact canonical text match counts, so Short, Byte, Character and BigDecimal
            // give false.
            if (type.getCanonicalText().equals("java.lang.Integer")) {
                return true;
            }
            if (type.getCanonicalText().equals("java.lang.Long")) {
                return true;
            }
            if (type.getCanonicalText().equals("java.lang.Double")) {
                return true;
            }
            if (type.getCanonicalText().equals("java.lang.Float")) {
                return true;
            }
            if (type.getCanonicalText().equals("java.lang.Boolean")) {
                return true;
            }
            if (type.getCanonicalText().equals("java.lang.String")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是引用类型
     */
    public static boolean isReferenceType(PsiType type) {

        // True only for resolved, named, non-enum classes outside the java. packages: a project
        // class Order gives true, while String, List, an enum, a type parameter T (no qualified
        // name), a primitive or an array type give false.
        if (type instanceof PsiClassType) {
            PsiClass psiClass = ((PsiClassType)type).resolve();
            if(psiClass==null){
                return false;
            }
            if(psiClass.getQualifiedName() == null){
                return false;
            }
            if (psiClass.isEnum()) {
                return false;
            }
            if (psiClass.getQualifiedName().startsWith("java.")){
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * 是否引入了 java.util.Collection
     */
    public static boolean isJavaCollection(PsiType type) {

            // A prefix match on the canonical text, so java.util.Collection<String> matches at
            // once.
            if(type.getCanonicalText().startsWith("java.util.Collection")){
                return true;
            }

            PsiClassType classType = (PsiClassType) type;
            // 将PsiClassType转换为PsiClass
            PsiClass resolvedClass = classType.resolve();

            // Each type from getSuperTypes is tested with the same prefix; their own supertypes
            // are not walked. So List<String> matches through its direct supertype Collection.
            if (resolvedClass != null) {
                for (PsiClassType superType : resolvedClass.getSuperTypes()) {
                    if (superType.getCanonicalText().startsWith("java.util.Collection")) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * 是否引入了 java.util.Map
     */
    public static boolean isJavaMap(PsiType type) {

        // Same two-step test as isJavaCollection, with java.util.Map as the prefix: a declared
        // Map<String, Integer> matches by its own text, and SortedMap matches through its direct
        // supertype Map.
        if(type.getCanonicalText().startsWith("java.util.Map")){
            return true;
        }

        PsiClassType classType = (PsiClassType) type;
        // 将PsiClassType转换为PsiClass
        PsiClass resolvedClass = classType.resolve();

        if (resolvedClass != null) {
            for (PsiClassType superType : resolvedClass.getSuperTypes()) {
                if (superType.getCanonicalText().startsWith("java.util.Map")) {
                    return true;
                }
            }
        }
        return false;
    }
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiClass extends PsiMember, PsiNameIdentifierOwner {
    String getQualifiedName();

    PsiMethod[] getMethods();

    PsiField[] getFields();

    PsiMethod[] getConstructors();

    PsiClass[] getSupers();

    boolean isInheritor(PsiClass baseClass, boolean checkDeep);

    boolean isInterface();

    boolean isEnum();

    /**
     * This stub gives only the class's own fields; the platform also includes inherited ones.
     */
    default PsiField[] getAllFields() {
        return getFields();
    }

    default PsiClassType[] getSuperTypes() {
        return new PsiClassType[0];
    }

    default PsiTypeParameter[] getTypeParameters() {
        return new PsiTypeParameter[0];
    }

    default com.intellij.lang.jvm.JvmClassKind getClassKind() {
        return isInterface() ? com.intellij.lang.jvm.JvmClassKind.INTERFACE
                : isEnum() ? com.intellij.lang.jvm.JvmClassKind.ENUM : com.intellij.lang.jvm.JvmClassKind.CLASS;
    }

    default boolean isAnnotationType() {
        return false;
    }

    default PsiClass[] getInnerClasses() {
        return new PsiClass[0];
    }

    default PsiTypeParameterList getTypeParameterList() {
        return null;
    }

    default PsiClassType[] getExtendsListTypes() {
        return new PsiClassType[0];
    }

    default PsiClassType[] getImplementsListTypes() {
        return new PsiClassType[0];
    }

    /**
     * checkBases is ignored in this stub; the platform also searches the supers when it is true.
     */
    default PsiMethod[] findMethodsByName(String name, boolean checkBases) {
        return java.util.Arrays.stream(getMethods()).filter(m -> name.equals(m.getName())).toArray(PsiMethod[]::new);
    }
}

package com.tordenix.intellij.util;

/** Type names with generic arguments, as Java writes them ("Result<java.util.List<User>>"). */
public final class PsiGenericUtils {
    private PsiGenericUtils() {
    }

    /** The erased name: "java.util.List<String>" gives "java.util.List". */
    public static String removeGenericParameters(String type) {
        if (type == null) {
            return null;
        }
        int lt = type.indexOf('<');
        return lt < 0 ? type : type.substring(0, lt);
    }

    /** The erased name and its type arguments: "Map<K, V>" gives ["Map", "K, V"]; none gives ["Map", ""]. */
    public static String[] splitTypeAndGenericPair(String type) {
        int lt = type.indexOf('<');
        if (lt < 0 || !type.endsWith(">")) {
            return new String[]{type, ""};
        }
        return new String[]{type.substring(0, lt), type.substring(lt + 1, type.length() - 1).trim()};
    }

    /**
     * A name for a generic type that an OpenAPI definition reference can hold: the angle brackets
     * become guillemets, "Result<User>" gives "Result«User»".
     */
    public static String getTypeWithGenericType(String type) {
        return type.replace('<', '«').replace('>', '»').replace(" ", "");
    }
}

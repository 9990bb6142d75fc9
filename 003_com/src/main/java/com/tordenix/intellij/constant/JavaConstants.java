/*
 * Fully qualified names of JDK and javax.validation types kept as strings, for comparing against
 * type names held as text rather than against loaded classes.
 */
package com.tordenix.intellij.constant;

public class JavaConstants {
    /**
     * Built with String.format, giving "java.lang.Class<java.lang.Object>". A method call is not a
     * constant expression, so this field is set at class initialization and, unlike the others,
     * cannot serve as a switch case label.
     */
    public static final String ClazzObject = String.format("%s<%s>", "java.lang.Class", "java.lang.Object");
    public static final String Clazz = "java.lang.Class";
    public static final String Object = "java.lang.Object";
    public static final String NotNull = "javax.validation.constraints.NotNull";
    public static final String NotEmpty = "javax.validation.constraints.NotEmpty";
    public static final String NotBlank = "javax.validation.constraints.NotBlank";
    public static final String Deprecate = "java.lang.Deprecated";
    public static final String Enum = "java.lang.Enum";
    public static final String Map = "java.util.Map";
    public static final String Collection = "java.util.Collection";
    public static final String Integer = "java.lang.Integer";
    public static final String Long = "java.lang.Long";
    public static final String Float = "java.lang.Float";
    public static final String Double = "java.lang.Double";
    public static final String Boolean = "java.lang.Boolean";
    public static final String List = "java.util.List";
    public static final String STRING = "java.lang.String";
    public static final String Character = "java.lang.Character";
}

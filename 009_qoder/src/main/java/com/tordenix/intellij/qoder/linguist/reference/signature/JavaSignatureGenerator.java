/*
 * Renders IntelliJ PSI Java elements as skeleton source text: package line, imports, class
 * headers, field declarations and method signatures without bodies. generateSignature picks a path
 * by element type (file, class or method), and any failure or other element type falls back to the
 * element's raw text. A Context object is threaded through the recursive class and method
 * rendering. It carries the current indent level, the file's package name and the set of qualified
 * names that become import lines. Only the file path prints that set. Config controls raw-text
 * passthrough, line breaks and indent width.
 */
package com.tordenix.intellij.qoder.linguist.reference.signature;

import com.intellij.lang.jvm.JvmClassKind;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiCompiledElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaSignatureGenerator implements SignatureGenerator {
    /**
     * Rendering options fixed at construction and read by every formatting helper through the
     * generator's config field.
     */
    public static class Config {
        private final boolean rawTextIfNotCompiled;
        private final boolean newBlankLine;
        private final int indentLength;

        /**
         * Defaults: generate signatures even for source elements, break lines, and indent four
         * spaces per level.
         */
        Config() {
            this.rawTextIfNotCompiled = false;
            this.newBlankLine = true;
            this.indentLength = 4;
        }

        /**
         * Indent width is clamped to the range 0..8, so 12 becomes 8 and -3 becomes 0.
         */
        Config(boolean rawTextIfNotCompiled, boolean newBlankLine, int indentLength) {
            this.rawTextIfNotCompiled = rawTextIfNotCompiled;
            this.newBlankLine = newBlankLine;
            if (indentLength < 0) indentLength = 0;
            if (indentLength > 8) indentLength = 8;
            this.indentLength = indentLength;
        }
    }

    /**
     * Mutable state for one rendering run; callers raise indentLevel before nested members and
     * lower it afterwards, and every type or annotation seen is offered to
     * referenceQualifiedNameSet as an import candidate.
     */
    private static class Context {
        int indentLevel = 0;
        String packageName = "";
        Set<String> referenceQualifiedNameSet = new HashSet<>();

        Context() {
        }

        private void addTypeToSet(PsiType type) {
            addTypeToSet(type, true, true);
        }

        /**
         * Only a class type that resolves contributes; primitives, arrays and unresolved types are
         * ignored, and for a generic type only the resolved outer class is recorded, so List<Foo>
         * adds java.util.List but not Foo.
         */
        private void addTypeToSet(PsiType type, boolean skipDefault, boolean skipInPackage) {
            if (!(type instanceof PsiClassType)) {
                return;
            }
            PsiClass aClass = ((PsiClassType) type).resolve();
            if (aClass == null) {
                return;
            }
            String qualifiedName = aClass.getQualifiedName();
            addQualifiedNameToSet(qualifiedName, skipDefault, skipInPackage);
        }

        private void addQualifiedNameToSet(@Nullable String qualifiedName) {
            addQualifiedNameToSet(qualifiedName, true, true);
        }

        /**
         * Filters run in order (null, default package, same package); the set removes duplicates,
         * so a type referenced many times yields one import.
         */
        private void addQualifiedNameToSet(@Nullable String qualifiedName, boolean skipDefault, boolean skipInPackage) {
            if (qualifiedName == null) return;
            if (skipDefault && isDefaultPackage(qualifiedName)) return;
            if (skipInPackage && isInPackage(packageName, qualifiedName)) return;
            referenceQualifiedNameSet.add(qualifiedName);
        }

        private String[] getReferenceQualifiedNames() {
            return referenceQualifiedNameSet.toArray(new String[0]);
        }

        private static final List<String> DEFAULT_PACKAGES = List.of("java.lang.");
        private static final String JAVA_IDENTIFIER_REGEX = "^[A-Za-z_$][A-Za-z0-9_$]*$";

        /**
         * This is a prefix test, so classes in subpackages such as java.lang.reflect are also
         * treated as default and get no import.
         */
        private static boolean isDefaultPackage(String fullClassName) {
            for (String defaultPackage : DEFAULT_PACKAGES) {
                if (fullClassName.startsWith(defaultPackage)) {
                    return true;
                }
            }
            return false;
        }

        private static final Pattern JAVA_IDENTIFIER_PATTERN = Pattern.compile(JAVA_IDENTIFIER_REGEX);

        /**
         * Matches a single Java identifier, so any name containing a dot is rejected.
         */
        public static boolean isValidClassName(String className) {
            return className != null && !className.isEmpty() && JAVA_IDENTIFIER_PATTERN.matcher(className).matches();
        }

        /**
         * With package com.a, com.a.Foo leaves Foo, which is valid, so it is skipped;
         * com.a.Foo.Bar leaves Foo.Bar and com.a.b.Baz leaves b.Baz, and both fail and are
         * imported. With an empty package the prefix is ".", so default-package names pass through
         * here.
         */
        private static boolean isInPackage(String packageName, String fullClassName) {
            if (!fullClassName.startsWith(packageName + ".")) {
                return false;
            }
            String className = fullClassName.substring(packageName.length() + 1);
            // 排除内部类的情况
            return isValidClassName(className);
        }
    }

    private final static Logger logger = Logger.getInstance(JavaSignatureGenerator.class);

    private final Config config;

    public JavaSignatureGenerator(Config cfg) {
        config = cfg;
    }

    public JavaSignatureGenerator() {
        config = new Config();
    }

    @Override
    public @NotNull String generateSignature(@NotNull PsiElement element) {
        // When raw passthrough is on, only compiled elements are rendered; source elements are
        // returned as their text unchanged.
        if (config.rawTextIfNotCompiled && !(element instanceof PsiCompiledElement)) {
            logger.info("psi element is not compiled, raw text will return");
            return element.getText();
        }

        // Exceptions such as the one from formatClassKind are logged, and the method then falls
        // through to the raw-text fallback below.
        try {
            if (element instanceof PsiJavaFile) {
                return generateFileSignature((PsiJavaFile) element);
            } else if (element instanceof PsiClass) {
                return generateClassSignature((PsiClass) element);
            } else if (element instanceof PsiMethod) {
                return generateMethodSignature((PsiMethod) element);
            }
            logger.info(String.format("unsupported psi element[%s]", element.getClass()));
        } catch (Exception e) {
            logger.info(e);
        }

        logger.info(String.format("fallback to get raw text of psi element[%s], which might be extremely slow", element.getClass()));
        return element.getText();
    }

    /**
     * Classes are rendered into a separate buffer first because the import set is only complete
     * after every class, member and inner class has been visited; imports are then written before
     * the class text.
     */
    private @NotNull String generateFileSignature(@NotNull PsiJavaFile aFile) throws Exception {
        Context ctx = new Context();
        StringBuilder sb = new StringBuilder();

        String packageName = aFile.getPackageName();
        ctx.packageName = packageName;
        if (!packageName.isBlank()) {
            sb.append("package ").append(packageName).append(";");
            // Two newlines leave a blank line after the package statement; with newBlankLine off,
            // both calls add nothing.
            addBlankLineIfNeeded(sb);
            addBlankLineIfNeeded(sb);
        }

        StringBuilder sbc = new StringBuilder();
        for (PsiClass aClass : aFile.getClasses()) {
            sbc.append(generateClassSignature(ctx, aClass));
            addBlankLineIfNeeded(sbc);
        }

        String[] referenceQualifiedNames = ctx.getReferenceQualifiedNames();
        // The set has no order, so sorting makes the import block deterministic and alphabetical.
        Arrays.sort(referenceQualifiedNames);
        for (String qualifiedName : referenceQualifiedNames) {
            sb.append("import ").append(qualifiedName).append(";");
            addBlankLineIfNeeded(sb);
        }
        if (referenceQualifiedNames.length > 0) addBlankLineIfNeeded(sb);

        sb.append(sbc);

        return sb.toString();
    }

    /**
     * Uses a fresh context for a class rendered on its own; the names it collects are discarded
     * because no import block is printed.
     */
    private @NotNull String generateClassSignature(@NotNull PsiClass aClass) throws Exception {
        Context ctx = new Context();
        return generateClassSignature(ctx, aClass);
    }

    /**
     * Header order is annotations, modifiers, kind keyword, name, type parameters, extends,
     * implements, then the body: enum constants, fields, methods, inner classes and the closing
     * brace at the class's own indent.
     */
    private @NotNull String generateClassSignature(@NotNull Context ctx, @NotNull PsiClass aClass) throws Exception {
        StringBuilder sb = new StringBuilder();
        appendAnnotations(ctx.indentLevel, config.newBlankLine, sb, aClass.getAnnotations());
        for (PsiAnnotation annotation : aClass.getAnnotations()) {
            // Class annotations go through the same default-package and same-package filters as
            // types.
            ctx.addQualifiedNameToSet(annotation.getQualifiedName());
        }
        appendModifierList(ctx.indentLevel, sb, aClass.getModifierList());
        sb.append(formatClassKind(aClass.getClassKind())).append(' ');
        sb.append(aClass.getName());
        sb.append(' ');
        appendTypeParameterList(sb, aClass.getTypeParameterList());

        // Add extend/implements
        if (!aClass.isEnum() && !aClass.isAnnotationType()) {
            // Enums and annotation types print no extends clause; an interface lists its
            // super-interfaces here, because interfaces have no implements clause.
            PsiClassType[] extendsListTypes = aClass.getExtendsListTypes();
            if (extendsListTypes.length > 0) {
                sb.append("extends ");
                for (int i = 0; i < extendsListTypes.length; i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(extendsListTypes[i].getPresentableText());
                    ctx.addTypeToSet(extendsListTypes[i]);
                }
                sb.append(' ');
            }
        }
        // Only plain classes reach the implements clause.
        if (!aClass.isEnum() && !aClass.isInterface() && !aClass.isAnnotationType()) {
            PsiClassType[] implementsListTypes = aClass.getImplementsListTypes();
            if (implementsListTypes.length > 0) {
                sb.append("implements ");
                for (int i = 0; i < implementsListTypes.length; i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(implementsListTypes[i].getPresentableText());
                    ctx.addTypeToSet(implementsListTypes[i]);
                }
                sb.append(' ');
            }
        }

        sb.append("{");
        addBlankLineIfNeeded(sb);

        // Fields are split so that enum constants print before ordinary fields, and every field's
        // type, enum constants included, is offered for import.
        List<PsiEnumConstant> enumFields = new ArrayList<>();
        List<PsiField> normalFields = new ArrayList<>();
        for (PsiField field : aClass.getFields()) {
            ctx.addTypeToSet(field.getType());
            if (field instanceof PsiEnumConstant) {
                enumFields.add((PsiEnumConstant) field);
            } else {
                normalFields.add(field);
            }
        }

        // Add enum constant field
        if (!enumFields.isEmpty()) {
            // Constants are comma-separated and the last ends with ";", so A, B, C become "A,"
            // "B," "C;"; indentation is applied only when line breaks are on.
            for (int i = 0; i < enumFields.size(); i++) {
                String enumConstantText = formatEnumConstant(enumFields.get(i));
                if (!enumConstantText.isBlank()) {
                    if (config.newBlankLine) {
                        appendWithIndent(ctx.indentLevel + 1, sb, enumConstantText);
                    } else {
                        sb.append(enumConstantText);
                    }
                    if (i < enumFields.size() - 1) {
                        sb.append(",");
                    } else {
                        sb.append(";");
                    }
                    addBlankLineIfNeeded(sb);
                }
            }
            // Adds an extra newline to leave a blank line between the constant block and the
            // fields.
            addBlankLineIfNeeded(sb);
        }

        // Add normal field
        if (!normalFields.isEmpty()) {
            // Fields sit one indent level below the class header and are restored afterwards so
            // methods start from the same base.
            ctx.indentLevel++;
            for (PsiField field : normalFields) {
                sb.append(formatField(ctx, field));
                sb.append(";");
                addBlankLineIfNeeded(sb);
            }
            ctx.indentLevel--;
        }

        // Add methods
        ctx.indentLevel++;
        // Each method is rendered with the shared context, so its return, parameter and thrown
        // types join the same import set as the class.
        for (PsiMethod method : aClass.getMethods()) {
            sb.append(generateMethodSignature(ctx, method));
            // Constructor need empty body in java.
            if (method.isConstructor()) {
                sb.append(" {}");
            } else {
                sb.append(";");
            }
            addBlankLineIfNeeded(sb);
        }
        ctx.indentLevel--;

        // Add inner class
        ctx.indentLevel++;
        // Inner classes recurse with the same context, so their imports merge into the enclosing
        // file's set and their bodies indent one level deeper.
        for (PsiClass innerClass : aClass.getInnerClasses()) {
            sb.append(generateClassSignature(ctx, innerClass));
        }
        ctx.indentLevel--;

        // Add end }
        appendWithIndent(ctx.indentLevel, sb, "}");
        addBlankLineIfNeeded(sb);

        return sb.toString();
    }

    private @NotNull String generateMethodSignature(@NotNull PsiMethod aMethod) {
        Context ctx = new Context();
        return generateMethodSignature(ctx, aMethod);
    }

    /**
     * Annotations that appear both on the method and on its return type are matched by qualified
     * name and printed once, beside the return type. Only the branch with a return type records
     * method annotations for import; constructors, which have no return type, print theirs without
     * recording them.
     */
    private @NotNull String generateMethodSignature(@NotNull Context ctx, @NotNull PsiMethod aMethod) {
        StringBuilder sb = new StringBuilder();

        PsiType returnType = aMethod.getReturnType();
        ctx.addTypeToSet(returnType);

        List<PsiAnnotation> methodAnnotations = new ArrayList<>();
        if (returnType != null) {
            Set<String> returnTypeAnnotationSet = new HashSet<>();
            for (PsiAnnotation aAnnotation : returnType.getAnnotations()) {
                returnTypeAnnotationSet.add(aAnnotation.getQualifiedName());
            }
            for (PsiAnnotation aAnnotation : aMethod.getAnnotations()) {
                if (!returnTypeAnnotationSet.contains(aAnnotation.getQualifiedName())) {
                    methodAnnotations.add(aAnnotation);
                }
                ctx.addQualifiedNameToSet(aAnnotation.getQualifiedName());
            }
        } else {
            methodAnnotations.addAll(List.of(aMethod.getAnnotations()));
        }
        appendAnnotations(ctx.indentLevel, config.newBlankLine, sb, methodAnnotations.toArray(PsiAnnotation.EMPTY_ARRAY));

        appendModifierList(ctx.indentLevel, sb, aMethod.getModifierList());

        // Method type parameters are printed only for static methods; generic instance methods are
        // rendered without them.
        if (aMethod.hasModifierProperty(PsiModifier.STATIC)) {
            appendTypeParameterList(sb, aMethod.getTypeParameterList());
        }

        if (returnType != null) {
            // Return-type annotations are written inline with no indent, followed by a single
            // space before the type.
            appendAnnotations(0, false, sb, returnType.getAnnotations());
            sb.append(returnType.getPresentableText());
            sb.append(' ');
        }
        sb.append(aMethod.getName());
        sb.append('(');
        // Each parameter is rendered as inline annotations, presentable type and name, and its
        // type is offered for import.
        PsiParameter[] parameters = aMethod.getParameterList().getParameters();
        if (parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                PsiParameter parameter = parameters[i];
                ctx.addTypeToSet(parameter.getType());
                appendAnnotations(0, false, sb, parameter.getAnnotations());
                sb.append(parameters[i].getType().getPresentableText()).append(' ').append(parameters[i].getName());
            }
        }
        sb.append(')');
        // Thrown types are listed after the parameter list and each is offered for import.
        PsiClassType[] thrownTypes = aMethod.getThrowsList().getReferencedTypes();
        if (thrownTypes.length > 0) {
            sb.append(" throws ");
            for (int i = 0; i < thrownTypes.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                ctx.addTypeToSet(thrownTypes[i]);
                sb.append(thrownTypes[i].getPresentableText());
            }
        }
        return sb.toString();
    }

    /**
     * Renders annotations, modifiers, type and name only; initializers are omitted, and the caller
     * appends the terminating ";".
     */
    private @NotNull String formatField(@NotNull Context ctx, @NotNull PsiField aField) {
        StringBuilder sb = new StringBuilder();
        appendAnnotations(ctx.indentLevel, config.newBlankLine, sb, aField.getAnnotations());
        appendModifierList(ctx.indentLevel, sb, aField.getModifierList());
        sb.append(aField.getType().getPresentableText()).append(' ');
        sb.append(aField.getName());
        return sb.toString();
    }

    /**
     * Only the constant's name is kept; constructor arguments and constant bodies are not
     * rendered.
     */
    private @NotNull String formatEnumConstant(@NotNull PsiEnumConstant aEnumConstant) {
        StringBuilder sb = new StringBuilder();
        sb.append(aEnumConstant.getName());
        return sb.toString();
    }

    /**
     * Modifiers are emitted in the order of PsiModifier.MODIFIERS rather than source order, and
     * abstract is always left out, so abstract classes and methods appear without it.
     */
    private @NotNull String formatModifierList(@NotNull PsiModifierList aModifierList) {
        StringBuilder sb = new StringBuilder();
        List<String> explicitModifierList = new ArrayList<>();
        for (String modifier : PsiModifier.MODIFIERS) {
            if (Objects.equals(modifier, PsiModifier.ABSTRACT)) {
                continue;
            }
            if (aModifierList.hasModifierProperty(modifier)) {
                explicitModifierList.add(modifier);
            }
        }
        if (!explicitModifierList.isEmpty()) {
            sb.append(String.join(" ", explicitModifierList));
        }
        return sb.toString();
    }

    /**
     * A separator follows each name and the final one is trimmed, so T and U give "<T, U, " and
     * then "<T, U>"; bounds are not printed.
     */
    private @NotNull String formatTypeParameterList(@NotNull PsiTypeParameterList aTypeParameterList) {
        StringBuilder sb = new StringBuilder();
        PsiTypeParameter[] typeParameters = aTypeParameterList.getTypeParameters();
        if (typeParameters.length > 0) {
            sb.append("<");
            for (PsiTypeParameter typeParameter : typeParameters) {
                sb.append(typeParameter.getName()).append(", ");
            }
            sb.delete(sb.length() - 2, sb.length());
            sb.append(">");
        }
        return sb.toString();
    }

    /**
     * Any kind other than the four handled throws a checked exception, which makes
     * generateSignature fall back to raw text.
     */
    private @NotNull String formatClassKind(JvmClassKind aClassKind) throws Exception {
        if (aClassKind == JvmClassKind.CLASS) {
            return "class";
        } else if (aClassKind == JvmClassKind.INTERFACE) {
            return "interface";
        } else if (aClassKind == JvmClassKind.ENUM) {
            return "enum";
        } else if (aClassKind == JvmClassKind.ANNOTATION) {
            return "@interface";
        }
        throw new Exception("invalid class kind: " + aClassKind);
    }

    private @NotNull String formatAnnotation(@NotNull PsiAnnotation aAnnotation) {
        StringBuilder sb = new StringBuilder();
        PsiJavaCodeReferenceElement ref = aAnnotation.getNameReferenceElement();
        if (ref == null) return "";
        sb.append("@");
        sb.append(ref.getReferenceName());
        return sb.toString();
    }

    private @NotNull String formatAnnotations(int indentLevel, boolean newBlankLine, @NotNull PsiAnnotation[] annotations) {
        StringBuilder sb = new StringBuilder();
        for (PsiAnnotation annotation : annotations) {
            String annotationText = formatAnnotation(annotation);
            if (!annotationText.isBlank()) {
                if (newBlankLine) {
                    appendWithIndent(indentLevel, sb, annotationText);
                    sb.append('\n');
                } else {
                    sb.append(annotationText);
                }
            }
        }
        if (annotations.length > 0 && !newBlankLine) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * A null array is ignored, and blank results are not appended.
     */
    private void appendAnnotations(int indentLevel, boolean newBlankLine, @NotNull StringBuilder sb, @Nullable PsiAnnotation[] annotations) {
        if (annotations == null) return;
        String annotationsText = formatAnnotations(indentLevel, newBlankLine, annotations);
        if (!annotationsText.isBlank()) {
            sb.append(annotationsText);
        }
    }

    /**
     * The indent is written even when there are no modifiers, so the kind keyword, type or name
     * that follows still starts at the correct column.
     */
    private void appendModifierList(int indentLevel, @NotNull StringBuilder sb, @Nullable PsiModifierList aModifierList) {
        String modifierListText = "";
        if (aModifierList != null) {
            modifierListText = formatModifierList(aModifierList);
            if (modifierListText.isBlank()) modifierListText = "";
        }
        appendWithIndent(indentLevel, sb, modifierListText);
        if (!modifierListText.isEmpty()) {
            sb.append(' ');
        }
    }

    /**
     * A trailing space is added only when something was printed, so classes and methods without
     * type parameters get no extra space.
     */
    private void appendTypeParameterList(@NotNull StringBuilder sb, @Nullable PsiTypeParameterList aTypeParameterList) {
        if (aTypeParameterList == null) return;
        String typeParameterListText = formatTypeParameterList(aTypeParameterList);
        sb.append(typeParameterListText);
        if (!typeParameterListText.isBlank()) {
            sb.append(' ');
        }
    }

    /**
     * Appends one newline, and only when line breaks are enabled; two calls are needed for a
     * visible blank line.
     */
    private void addBlankLineIfNeeded(@NotNull StringBuilder sb) {
        if (config.newBlankLine) {
            sb.append('\n');
        }
    }

    /**
     * The number of spaces is level times indent width, so level 2 with width 4 gives 8 spaces.
     */
    private void appendWithIndent(int indentLevel, @NotNull StringBuilder sb, @NotNull String str) {
        int spaceLength = indentLevel * config.indentLength;
        sb.append(" ".repeat(Math.max(0, spaceLength)));
        sb.append(str);
    }
}

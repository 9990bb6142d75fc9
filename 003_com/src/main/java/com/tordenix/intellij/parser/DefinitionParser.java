/*
 * Turns the parameter and return types of API methods into a list of Definition models. parse
 * first widens the given types into one set. For each type it takes the unwrapped return class,
 * every generic type argument at any depth, and the field types reached recursively up to a depth
 * limit. Then each reference type in that set becomes a Definition: "enum" or "object", named from
 * its generic-aware text. Its properties are built from the class's own fields, with type
 * parameters replaced by the actual type arguments.
 */
package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.Definition;
import com.tordenix.intellij.model.edas.openapi.ParameterDetail;
import com.tordenix.intellij.util.PsiGenericUtils;
import com.tordenix.intellij.util.PsiUtils;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefinitionParser {

    /**
     * 最大递归层级
     */
    public static final int MAX_RECURSION_DEPTH = 5;

    public static List<Definition> parse(Set<PsiType> definitions) {
        //包括顶层类&所有嵌套子类的类型集合
        Set<PsiType> definitionSet = new HashSet<>();
        fillDefinitions(definitions, definitionSet);
        List<Definition> list = new ArrayList<>();
        for (PsiType definitionType : definitionSet) {
            // Only types that pass PsiUtils.isReferenceType get a Definition.
            if (!PsiUtils.isReferenceType(definitionType)) {
                continue;
            }
            list.add(processDefinition(definitionType));
        }
        return list;
    }

    /**
     * 填充包括父类&所有嵌套子类的类型集合
     *
     * @param definitions    顶层类集合,包含方法参数和返参
     * @param DEFINITION_SET 包括顶层类&所有嵌套子类的类型集合
     */
    private static void fillDefinitions(Set<PsiType> definitions, Set<PsiType> DEFINITION_SET) {
        for (PsiType psiType : definitions) {
            // When an unwrapped class is found, it is added and also replaces psiType for both
            // scans below. Otherwise the original type is scanned.
            if (ParameterDetailParser.getUnwrappedReturnClass(psiType) != null) {
                psiType = ParameterDetailParser.getUnwrappedReturnClass(psiType);
                if (PsiUtils.isReferenceType(psiType)) {
                    DEFINITION_SET.add(psiType);
                }
            }
            // For List<Map<String, Foo>> the generic scan visits String and Foo, then Map<String,
            // Foo>, then the List itself. Each of these that passes isReferenceType is added.
            parseGenericType(psiType, DEFINITION_SET);
            parseInnerType(psiType, 0, DEFINITION_SET);
        }
    }

    /**
     * 递归获取模型中所有包含的复杂类型
     *
     * @param psiType        类型
     * @param depth          当前递归深度
     * @param DEFINITION_SET 嵌套类型集合
     */
    private static void parseInnerType(PsiType psiType, int depth,
        Set<PsiType> DEFINITION_SET) {
        // 基础类型不处理
        if (depth > MAX_RECURSION_DEPTH || !PsiUtils.isReferenceType(psiType)) {
            return;
        }
        if (psiType instanceof PsiClassType) {
            PsiClassType classType = (PsiClassType) psiType;
            // 将PsiClassType转为PsiClass
            PsiClass psiClass = classType.resolve();
            if (psiClass != null) {
                // 获取类的所有属性
                PsiField[] fields = psiClass.getAllFields();
                for (PsiField field : fields) {
                    PsiType fieldType = field.getType();
                    parseInnerType(fieldType, depth + 1, DEFINITION_SET);
                }
                // A class is added after its fields have been scanned, and only if it resolves, so
                // unresolvable class types never enter the set here.
                if (PsiUtils.isReferenceType(psiType)) {
                    DEFINITION_SET.add(psiType);
                }

            }
        } else if (psiType instanceof PsiArrayType) {
            // Arrays are not added themselves. Only their component type is scanned, one level
            // deeper.
            parseInnerType(((PsiArrayType) psiType).getComponentType(), depth + 1, DEFINITION_SET);
        }
    }

    /**
     * 递归解析泛型
     *
     * @param psiType        类型
     * @param DEFINITION_SET 解析出的类型集合
     */
    private static void parseGenericType(PsiType psiType, Set<PsiType> DEFINITION_SET) {
        if (psiType instanceof PsiClassType) {
            PsiClassType classType = (PsiClassType) psiType;
            // Recurses into every type argument before adding the type itself. Depth is bounded
            // only by how deeply the type text nests.
            PsiType[] parameters = classType.getParameters();
            for (PsiType parameter : parameters) {
                parseGenericType(parameter, DEFINITION_SET);
            }
            if (PsiUtils.isReferenceType(psiType)) {
                DEFINITION_SET.add(psiType);
            }
        } else if (psiType instanceof PsiArrayType) {
            PsiArrayType classType = (PsiArrayType) psiType;
            parseGenericType(classType.getComponentType(), DEFINITION_SET);
        }
    }

    /**
     * 转义目标类型元信息
     *
     * @param definitionType 目标类型
     */
    private static Definition processDefinition(PsiType definitionType) {
        Definition definition = new Definition();
        // The title repeats the name, so both hold the generic-aware display text.
        definition.setName(PsiGenericUtils.getTypeWithGenericType(definitionType.getPresentableText()));
        definition.setTitle(definition.getName());
        //判断是否为枚举
        PsiClassType classType = (PsiClassType) definitionType;
        PsiClass definitionClass = classType.resolve();
        if (definitionClass.isEnum()) {
            definition.setType("enum");
        } else {
            definition.setType("object");
        }
        //转义子类
        definition.setProperties(processDefinitionClass(definitionType, definitionClass));
        return definition;
    }

    /**
     * 转义子类
     *
     * @param definitionType  目标类型
     * @param definitionClass 目标类
     */
    private static Map<String, ParameterDetail> processDefinitionClass(PsiType definitionType,
        PsiClass definitionClass) {
        Map<String, ParameterDetail> properties = new HashMap<>();
        Map<String, PsiType> genericMap = getGenericMap(definitionType, definitionClass);
        // getFields returns only the class's own fields, not inherited ones, unlike the field scan
        // above. Enum constants are static, so they reach the else branch. Other static fields are
        // dropped.
        for (PsiField field : definitionClass.getFields()) {
            //不需要static字段
            if (!field.hasModifierProperty(PsiModifier.STATIC)) {
                // Substitution matches the field's type text exactly. In Page<User> with a field
                // "T data", "T" maps to User, so data is parsed as User. A field typed List<T> has
                // the text "List<T>" and is parsed unchanged.
                PsiType fieldType = genericMap.containsKey(field.getType().getPresentableText())
                    ? genericMap.get(field.getType().getPresentableText())
                    : field.getType();
                properties.put(field.getName(), ParameterDetailParser.parse(fieldType));
            } else if (field instanceof PsiEnumConstant) {
                ParameterDetail parameterDetail = new ParameterDetail();
                parameterDetail.setType("enum");
                properties.put(field.getName(), parameterDetail);
            }
        }
        // A class with no kept fields gets null properties rather than an empty map.
        return properties.isEmpty() ? null : properties;
    }

    /**
     * 获取泛型类参数映射
     *
     * @param definitionType  目标类型
     * @param definitionClass 目标类
     */
    private static Map<String, PsiType> getGenericMap(PsiType definitionType, PsiClass definitionClass) {
        Map<String, PsiType> genericMap = new HashMap<>();
        // Raw or non-generic types, whose text has no angle brackets, give an empty map, so their
        // fields keep their declared types.
        if (definitionType.getPresentableText().contains("<") && definitionType.getPresentableText().contains(">")) {
            PsiClassType genericType = (PsiClassType) definitionType;
            PsiType[] typeArguments = genericType.getParameters();
            PsiTypeParameter[] parameters = definitionClass.getTypeParameters();
            // Pairs the i-th declared type parameter, keyed by its source text, with the i-th
            // actual argument. Result<K, V> used as Result<String, Long> gives K to String and V
            // to Long.
            for (int i = 0; i < parameters.length; i++) {
                String key = parameters[i].getText();
                PsiType value = typeArguments[i];
                genericMap.put(key, value);
            }
        }
        return genericMap;
    }
}

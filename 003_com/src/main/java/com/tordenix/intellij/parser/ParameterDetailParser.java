/*
 * Maps an IntelliJ PSI type to a ParameterDetail schema node that uses OpenAPI-style type, format,
 * items, additionalProperties, enum and $ref fields. parse is the entry point and dispatches by
 * kind of type: primitives and JDK boxed types get a fixed type and format, arrays and JDK
 * collections recurse into their element type, JDK maps recurse into their value type, enums list
 * their constant names, and other classes become a reference under "#/definitions/". Spring and
 * async return wrappers listed in DEFAULT_UNWRAPPED_RETURN_CLASSES are stripped first through
 * getUnwrappedReturnClass, so only their first type argument is described. The helpers call back
 * into parse, which lets nested generics resolve fully.
 */
package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.ParameterDetail;
import com.tordenix.intellij.util.PsiGenericUtils;
import com.tordenix.intellij.util.PsiUtils;
import com.google.common.collect.ImmutableList;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.source.PsiClassReferenceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 参数解析类
 */
public class ParameterDetailParser {

    //when parse controller method returnType,unwrap spring/java return class
    //so metadata can write true simple json response.
    private static final List<String> DEFAULT_UNWRAPPED_RETURN_CLASSES = ImmutableList.of("org.springframework.http.ResponseEntity",
        "reactor.core.publisher.Flux", "reactor.core.publisher.Mono",
        "java.util.concurrent.Callable", "org.springframework.web.context.request.async.DeferredResult",
        "org.springframework.web.context.request.async.WebAsyncTask", "java.util.concurrent.Future",
        "java.util.concurrent.CompletableFuture");

    /**
     * Builds a fresh node on each call and keeps no state, so recursion through the helpers is
     * only bounded by how deeply the type is nested.
     */
    public static ParameterDetail parse(PsiType type) {
        ParameterDetail parameterDetail = new ParameterDetail();
        //初级类型处理
        if (type instanceof PsiPrimitiveType) {
            // Matches on the primitive's source text; any other primitive text falls through to
            // "object".
            switch (type.getPresentableText()) {
                case "int":
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int32");
                    break;
                case "byte":
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int8");
                    break;
                case "short":
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int16");
                    break;
                case "long":
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int64");
                    break;
                case "double":
                    parameterDetail.setType("number");
                    parameterDetail.setFormat("double");
                    break;
                case "float":
                    parameterDetail.setType("number");
                    parameterDetail.setFormat("float");
                    break;
                case "boolean":
                    parameterDetail.setType("boolean");
                    break;
                case "char":
                    // A single char is described as a JSON string with no format.
                    parameterDetail.setType("string");
                    break;
                default:
                    parameterDetail.setType("object");
                    break;
            }
            // Primitives never reach the wrapper, enum or reference logic below.
            return parameterDetail;
        }

        if (type instanceof PsiArrayType) {
            PsiArrayType psiArrayType = (PsiArrayType)type;
            // Arrays are handled before class references, so int[] gives an array whose items are
            // integer/int32.
            return parseArray(psiArrayType);
        }

        //先进行定制化的拆包,
        if (type instanceof PsiClassReferenceType) {
            //check is wrapped return class;
            if (getUnwrappedReturnClass(type) != null) {
                // Recursion lets nested wrappers unwrap fully: ResponseEntity<Mono<Foo>> first
                // becomes Mono<Foo>, then Foo, and only Foo is described.
                return parse(getUnwrappedReturnClass(type));
            }

            PsiClassReferenceType psiClassReferenceType = (PsiClassReferenceType)type;
            //初级类型处理

            boolean isJDKClass = psiClassReferenceType.getCanonicalText().startsWith("java.");

            // Any canonical name under "java." is kept out of the enum and $ref paths, so JDK
            // types never produce a definition reference.
            if (isJDKClass) {
                if (psiClassReferenceType.getCanonicalText().equals("java.lang.Integer")) {
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int32");
                } else if (psiClassReferenceType.getCanonicalText().equals("java.lang.Long")) {
                    parameterDetail.setType("integer");
                    parameterDetail.setFormat("int64");
                } else if (psiClassReferenceType.getCanonicalText().equals("java.lang.Double")) {
                    parameterDetail.setType("number");
                    parameterDetail.setFormat("double");
                } else if (psiClassReferenceType.getCanonicalText().equals("java.lang.Float")) {
                    parameterDetail.setType("number");
                    parameterDetail.setFormat("float");
                } else if (psiClassReferenceType.getCanonicalText().equals("java.lang.Boolean")) {
                    parameterDetail.setType("boolean");
                } else if (psiClassReferenceType.getCanonicalText().equals("java.lang.String") || type.getCanonicalText().equals(
                    "java.lang.Character")) {
                    parameterDetail.setType("string");
                } else {
                    if (PsiUtils.isJavaCollection(psiClassReferenceType)) {
                        // Example: List<Long> returns type "array" with items of type integer,
                        // format int64.
                        return parseCollection(psiClassReferenceType);
                    }

                    if (PsiUtils.isJavaMap(psiClassReferenceType)) {
                        // Example: Map<String, Integer> returns type "object" whose
                        // additionalProperties is integer/int32; the key type is not described.
                        return parseMap(psiClassReferenceType);
                    }

                    // Other JDK classes, for example java.util.Date, become a plain object with no
                    // reference.
                    parameterDetail.setType("object");
                }
                return parameterDetail;
            }

            // resolve can give null when the class is not found; in that case the enum check is
            // skipped and the code falls through to the reference.
            PsiClass psiClass = psiClassReferenceType.resolve();

            //解析枚举
            if (psiClass != null && psiClass.isEnum()) {
                ParameterDetail paramDetail = new ParameterDetail();
                paramDetail.setType("string");
                ArrayList<String> enums = new ArrayList<>();
                PsiField[] fields = psiClass.getFields();
                for (PsiField field : fields) {
                    // Only enum constants are collected; ordinary fields declared in the enum body
                    // are skipped.
                    if (field instanceof PsiEnumConstant) {
                        enums.add(field.getName());
                    }
                }
                paramDetail.setEnums(enums);
                return paramDetail;
            }

            //解析自定义类型
            parameterDetail.setRef("#/definitions/" + PsiGenericUtils.getTypeWithGenericType(psiClassReferenceType
                .getPresentableText()));
        }

        // A type that is neither primitive, array nor class reference comes back with no fields
        // set.
        return parameterDetail;
    }

    private static ParameterDetail parseCollection(PsiClassReferenceType psiClassReferenceType) {

        ParameterDetail parameterDetail = new ParameterDetail();
        parameterDetail.setType("array");

        // A raw collection, or one whose type argument count is not exactly one, gets untyped
        // "object" items instead of a recursive parse.
        if (psiClassReferenceType.getParameterCount() != 1) {
            ParameterDetail items = new ParameterDetail();
            items.setType("object");
            parameterDetail.setItems(items);
            return parameterDetail;
        }

        PsiType psiType = psiClassReferenceType.getParameters()[0];
        parameterDetail.setItems(parse(psiType));
        return parameterDetail;
    }


    private static ParameterDetail parseArray(PsiArrayType psiArrayType) {
        PsiType componentType = psiArrayType.getComponentType();

        ParameterDetail parameterDetail = new ParameterDetail();
        parameterDetail.setType("array");
        parameterDetail.setItems(parse(componentType));

        return parameterDetail;
    }


    private static ParameterDetail parseMap(PsiClassReferenceType psiClassReferenceType) {

        ParameterDetail parameterDetail = new ParameterDetail();

        // Maps need both key and value arguments; with any other count only a bare "object" is
        // returned.
        if (psiClassReferenceType.getParameterCount() != 2) {
            parameterDetail.setType("object");
            return parameterDetail;
        }

        parameterDetail.setType("object");
        // Index 1 is the value type, which describes every property value.
        parameterDetail.setAdditionalProperties(parse(psiClassReferenceType.getParameters()[1]));
        return parameterDetail;

    }

    /**
     * Returns the first type argument of a listed wrapper type, for example Foo for
     * CompletableFuture<Foo>; returns null for any type not in the list.
     */
    public static PsiType getUnwrappedReturnClass(PsiType type) {

        String[] types = PsiGenericUtils.splitTypeAndGenericPair(type.getCanonicalText());
        //先进行定制化的拆包,
        Optional<String> unwrapOpt = DEFAULT_UNWRAPPED_RETURN_CLASSES.stream().filter(t -> {
            // The whole first part of the split canonical text must equal a listed name exactly,
            // so subclasses of a listed wrapper are not unwrapped.
            return t.equals(types[0]);
        }).findAny();
        if (unwrapOpt.isPresent()) {
            PsiClassType classType = (PsiClassType)type;
            PsiType[] typeArguments = classType.getParameters();
            return typeArguments[0];
        }

        return null;
    }

}

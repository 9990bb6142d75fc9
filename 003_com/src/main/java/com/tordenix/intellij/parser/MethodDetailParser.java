package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.Api;
import com.tordenix.intellij.model.edas.openapi.CodeStatus;
import com.tordenix.intellij.model.edas.openapi.MethodDetail;
import com.tordenix.intellij.model.edas.openapi.ParameterDetail;
import com.tordenix.intellij.model.edas.openapi.ReturnType;
import com.tordenix.intellij.util.PsiAnnotationUtils;
import com.tordenix.intellij.util.StringUtilsExt;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MethodDetailParser {
    public static MethodDetail parse(Api api) {
        MethodDetail methodDetail = new MethodDetail();
        // Splitting on dots leaves the simple class name as the last part, e.g. "UserController"
        // from a fully qualified name.
        String[] classParts = api.getClassName().split("\\.");
        methodDetail.setTags(List.of(
                StringUtilsExt.camelToLine(classParts[classParts.length - 1], "")));
        methodDetail.setSummary(api.getName());
        methodDetail.setOperationId(api.getOperationId());
        methodDetail.setProduces(api.getProduces().isEmpty() ? List.of("*/*") : api.getProduces());
        // Only a POST with no declared consumes is inferred: JSON if any parameter has
        // @RequestBody, otherwise urlencoded. The result is written back into api, so later reads
        // of api.getConsumes see it. Other methods keep an empty list.
        if (api.getConsumes().isEmpty() && "POST".equals(api.getHttpMethod())) {
            for (PsiParameter parameter : api.getParameters().getParameters()) {
                if (PsiAnnotationUtils.getAnnotation(parameter, "org.springframework.web.bind.annotation.RequestBody")
                    != null) {
                    api.setConsumes(List.of("application/json"));
                    break;
                }
            }

            if (api.getConsumes().isEmpty()) {
                api.setConsumes(List.of("application/x-www-form-urlencoded"));
            }

        }
        methodDetail.setConsumes(api.getConsumes());
        // With no parameters, setParameters is never called.
        if (!api.getParameters().isEmpty()) {
            methodDetail.setParameters(convertParametersToDetails(methodDetail.getConsumes(), api.getHttpMethod(),
                    api.getParameters()));
        }
        methodDetail.setResponse(convertReturnTypeToResponse(api.getReturnType()));
        return methodDetail;
    }

    private static ReturnType convertReturnTypeToResponse(PsiType returnType) {
        ReturnType response = new ReturnType();
        Map<String, CodeStatus> map = new HashMap<>();
        // The response has a single "200" entry described "OK", whose schema comes from
        // ParameterDetailParser.
        map.put("200", new CodeStatus("OK", ParameterDetailParser.parse(returnType)));
        response.setDetails(map);
        return response;
    }

    private static List<ParameterDetail> convertParametersToDetails(List<String> consumes, String httpMethod,
                                                                    PsiParameterList parameters) {
        // The set removes entries equal under ParameterDetail's equality. The returned list
        // follows HashSet iteration order, not declaration order.
        Set<ParameterDetail> results = new HashSet<>();
        for (PsiParameter parameter : parameters.getParameters()) {
            parseParameter(results, parameter, consumes, httpMethod);
        }
        return new ArrayList<>(results);
    }

    /**
     * Annotations are tried in a fixed order, and the first match wins: RequestBody,
     * RequestHeader, PathVariable, then RequestParam or RequestAttribute. A parameter with two of
     * them is handled only by the earlier one.
     */
    private static void parseParameter(Set<ParameterDetail> results, PsiParameter parameter, List<String> consumes, String httpMethod) {
        PsiAnnotation requestBodyAnnotation = PsiAnnotationUtils.getAnnotation(parameter, "org.springframework.web.bind.annotation.RequestBody");
        if (requestBodyAnnotation != null) {
            ParameterDetail parameterDetail = new ParameterDetail();
            parameterDetail.setName(parameter.getName());
            parameterDetail.setIn("body");
            // A body entry keeps the Java parameter name and nests the type's schema under it
            // rather than flattening fields.
            parameterDetail.setSchema(ParameterDetailParser.parse(parameter.getType()));
            results.add(parameterDetail);
            return;
        }

        PsiAnnotation requestHeaderAnnotation = PsiAnnotationUtils.getAnnotation(parameter, "org.springframework.web.bind.annotation.RequestHeader");

        if (requestHeaderAnnotation != null) {
            ParameterDetail parameterDetail = ParameterDetailParser.parse(parameter.getType());
            // The header name is looked up under the "name" and "value" attributes, and an empty
            // result falls back to the Java name. Path variables below follow the same rule.
            String name = PsiAnnotationUtils.getStringAttribute(requestHeaderAnnotation, "name", "value");
            if (name != null && name.length() > 0) {
                parameterDetail.setName(name);
            } else {
                parameterDetail.setName(parameter.getName());
            }
            parameterDetail.setIn("header");
            results.add(parameterDetail);
            return;
        }

        PsiAnnotation pathVariableAnnotation =
            PsiAnnotationUtils.getAnnotation(parameter, "org.springframework.web.bind.annotation.PathVariable");

        if (pathVariableAnnotation != null) {
            ParameterDetail parameterDetail = ParameterDetailParser.parse(parameter.getType());
            String name = PsiAnnotationUtils.getStringAttribute(pathVariableAnnotation, "name", "value");
            if (name != null && name.length() > 0) {
                parameterDetail.setName(name);
            } else {
                parameterDetail.setName(parameter.getName());
            }
            parameterDetail.setIn("path");
            results.add(parameterDetail);
            return;
        }

        PsiAnnotation requestParam =
                PsiAnnotationUtils.getAnnotation(parameter, "org.springframework.web.bind.annotation.RequestParam");

        if (requestParam == null) {
            // RequestAttribute is treated exactly like RequestParam.
            requestParam = PsiAnnotationUtils.getAnnotation(
                    parameter, "org.springframework.web.bind.annotation.RequestAttribute");
        }

        if (requestParam != null) {
            String name = PsiAnnotationUtils.getStringAttribute(requestParam, "name", "value");
            if (name == null || name.length() == 0) {
                name = parameter.getName();
            }

            Boolean required = null;
            String requiredStr = PsiAnnotationUtils.getStringAttribute(requestParam, "required");
            // Boolean.parseBoolean turns any text other than "true" (any case) into false. Without
            // the attribute, required stays null.
            if (requiredStr != null && requiredStr.length() != 0) {
                required = Boolean.parseBoolean(requiredStr);
            }
            // A POST with no consumes or a form content type gives formData entries; a POST
            // declaring only application/json, or any non-POST method, gives query entries.
            if ("POST".equals(httpMethod) && (consumes == null || consumes.isEmpty() || consumes.contains("multipart/form-data") || consumes.contains("application/x-www-form-urlencoded"))) {
                FormDataParser.parsePsiParameterToFormData(results, "formData", parameter, name, required);
                return;
            }

            FormDataParser.parsePsiParameterToFormData(results, "query", parameter, name, required);
            return;
        }

        // Unannotated parameters follow the same formData or query rule, but use the Java name and
        // leave required unset.
        if ("POST".equals(httpMethod) && (consumes == null || consumes.isEmpty() || consumes.contains("multipart/form-data") || consumes.contains("application/x-www-form-urlencoded"))) {
            FormDataParser.parsePsiParameterToFormData(results, "formData", parameter);
            return;
        }

        FormDataParser.parsePsiParameterToFormData(results, "query", parameter);
    }

    /**
     * Returns the first attribute whose value is a string literal, whatever the attribute's name,
     * or "" when none is.
     */
    private static String getNameFromAnnotation(PsiAnnotation annotation) {
        PsiNameValuePair[] attributes = annotation.getParameterList().getAttributes();
        for (PsiNameValuePair attribute : attributes) {
            PsiAnnotationMemberValue valueElement = attribute.getValue();
            if (valueElement instanceof PsiLiteralExpression) {
                Object value = ((PsiLiteralExpression) valueElement).getValue();
                if (value instanceof String) {
                    return (String) value;
                }
            }
        }
        return "";
    }
}

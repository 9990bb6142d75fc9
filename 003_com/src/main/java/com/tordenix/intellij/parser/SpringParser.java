/*
 * Builds ControllerMethodMetadata for a Spring controller method from its mapping annotation.
 * parseMethod looks for @RequestMapping first and, only if it is absent, for the shortcut
 * annotations in simpleMappings. It then hands the found annotation to
 * parseRequestMappingAnnotation or parseSimpleMappingAnnotation. Both parsers read paths through
 * getPaths and copy produces, consumes and headers unchanged. A method with none of these
 * annotations yields null.
 */
package com.tordenix.intellij.parser;

import com.tordenix.intellij.model.edas.openapi.metadata.ControllerMethodMetadata;
import com.tordenix.intellij.model.edas.openapi.metadata.RequestMappingMetadata;
import com.tordenix.intellij.util.PsiAnnotationUtils;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;

public class SpringParser {

    /**
     * Maps an HTTP method name to its shortcut annotation. The insertion order GET, POST, PUT,
     * DELETE, PATCH decides which annotation wins when a method carries several.
     */
    private static final Map<String, String> simpleMappings = new LinkedHashMap<>();

    static {
        simpleMappings.put("GET", "org.springframework.web.bind.annotation.GetMapping");
        simpleMappings.put("POST", "org.springframework.web.bind.annotation.PostMapping");
        simpleMappings.put("PUT", "org.springframework.web.bind.annotation.PutMapping");
        simpleMappings.put("DELETE", "org.springframework.web.bind.annotation.DeleteMapping");
        simpleMappings.put("PATCH", "org.springframework.web.bind.annotation.PatchMapping");
    }

    public static ControllerMethodMetadata parseMethod(PsiMethod psiMethod) {
        ControllerMethodMetadata methodMetadata = new ControllerMethodMetadata();
        methodMetadata.setPsiMethod(psiMethod);
        methodMetadata.setName(psiMethod.getName());

        PsiAnnotation requestMapping = PsiAnnotationUtils.getAnnotation(psiMethod,
            "org.springframework.web.bind.annotation.RequestMapping");
        // @RequestMapping takes precedence: if it is present, the shortcut annotations are never
        // consulted.
        if (requestMapping == null) {

            // The filter keeps only the map entry, so the matching annotation is looked up again
            // below to get the PsiAnnotation itself.
            Optional<Map.Entry<String, String>> optional = simpleMappings.entrySet().stream().filter(item -> {
                PsiAnnotation psiAnnotation = PsiAnnotationUtils.getAnnotation(psiMethod, item.getValue());
                return psiAnnotation != null;
            }).findFirst();

            if (optional.isPresent()) {
                Map.Entry<String, String> item = optional.get();
                PsiAnnotation psiAnnotation = PsiAnnotationUtils.getAnnotation(psiMethod, item.getValue());
                RequestMappingMetadata requestMappingMetadata = parseSimpleMappingAnnotation(item.getKey(),
                    psiAnnotation);
                methodMetadata.setRequestMapping(requestMappingMetadata);
            }

        } else {
            RequestMappingMetadata requestMappingMetadata = parseRequestMappingAnnotation(requestMapping);
            methodMetadata.setRequestMapping(requestMappingMetadata);
        }

        // Callers get null for methods that are not request handlers and must check for it.
        if (methodMetadata.getRequestMapping() == null) {
            return null;
        } else {
            return methodMetadata;
        }

    }

    public static RequestMappingMetadata parseRequestMappingAnnotation(PsiAnnotation annotation) {
        RequestMappingMetadata requestMapping = new RequestMappingMetadata();

        requestMapping.setPath(getPaths(annotation));

        List<String> method = PsiAnnotationUtils.getStringArrayAttribute(annotation, "method");
        // Without a method attribute the mapping is recorded as GET and POST only, not as every
        // HTTP method.
        if (CollectionUtils.isEmpty(method)) {
            requestMapping.setMethod(Arrays.asList("GET", "POST"));
        } else {
            requestMapping.setMethod(method);
        }

        requestMapping.setProduces(PsiAnnotationUtils.getStringArrayAttribute(annotation, "produces"));
        requestMapping.setConsumes(PsiAnnotationUtils.getStringArrayAttribute(annotation, "consumes"));
        requestMapping.setHeaders(PsiAnnotationUtils.getStringArrayAttribute(annotation, "headers"));

        return requestMapping;
    }

    public static RequestMappingMetadata parseSimpleMappingAnnotation(String method, PsiAnnotation annotation) {
        RequestMappingMetadata requestMapping = new RequestMappingMetadata();

        requestMapping.setPath(getPaths(annotation));

        // The HTTP method comes from the simpleMappings key, for example "PATCH" for
        // @PatchMapping.
        requestMapping.setMethod(List.of(method));
        requestMapping.setProduces(PsiAnnotationUtils.getStringArrayAttribute(annotation, "produces"));
        requestMapping.setConsumes(PsiAnnotationUtils.getStringArrayAttribute(annotation, "consumes"));
        requestMapping.setHeaders(PsiAnnotationUtils.getStringArrayAttribute(annotation, "headers"));

        return requestMapping;

    }


    /**
     * Returns the paths as configured for the given request mapping
     * annotation. Results may come from {@code value} or from {@code path}.
     */
    private static List<String> getPaths(PsiAnnotation annotation) {
        // The path attribute is read before value, so when both are set, path is used.
        List<String> paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "path");
        if (paths.isEmpty()) {
            paths = PsiAnnotationUtils.getStringArrayAttribute(annotation, "value");
        }
        // An annotation with neither attribute, such as a bare @GetMapping, maps to the root path
        // "/".
        if (paths.isEmpty()) {
            paths.add("/");
        }
        return paths;
    }

}

/*
 * Describes one RPC method by name, its parameter type list and the raw parameter-type string.
 * equals uses the name and the raw string, while toString builds a short signature from the list,
 * trimming package prefixes from each type through stripPathPrefix. SELECT_TIPS is a placeholder
 * whose label is just the prompt.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

public class EdasDubboMethodModel implements EdasRpcMethodModel {

    /**
     * Matches runs of letters, digits, $, dot and underscore, that is plain or qualified Java type
     * names, leaving brackets, generics and commas as separators.
     */
    public static final Pattern CLASS_PACKAGE_NAME = Pattern.compile("[0-9a-zA-Z$._]+");
    public static final String TIPS_NAME = "Select a method";
    public static final EdasDubboMethodModel SELECT_TIPS = new EdasDubboMethodModel
            (TIPS_NAME, Collections.<String>emptyList(), "");
    private static final String PARAM_SPLITTER = ", ";
    private volatile String methodName;
    private volatile List<String> paramTypes;
    private volatile String originalParamTypesStr;

    public EdasDubboMethodModel() {
    }

    public EdasDubboMethodModel(String methodName, List<String> paramTypes, String originalParamTypesStr) {
        this.methodName = methodName;
        this.paramTypes = paramTypes;
        this.originalParamTypesStr = originalParamTypesStr;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EdasDubboMethodModel)) {
            return false;
        }
        EdasDubboMethodModel another = (EdasDubboMethodModel) obj;
        // paramTypes is not compared, so two models with the same name and raw string are equal
        // even if their lists differ.
        return ServiceTestUtils.equals(methodName, another.getMethodName()) &&
                ServiceTestUtils.equals(originalParamTypesStr, another.getOriginalParamTypesStr());
    }

    @Override
    public String toString() {
        // Checked first so the placeholder shows Select a method rather than Select a method ().
        if (TIPS_NAME.equals(methodName)) {
            return TIPS_NAME;
        }

        StringBuilder paramBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(paramTypes)) {
            boolean isFirst = true;
            // A null or empty list yields empty parentheses; a null entry comes back null from
            // stripPathPrefix and is appended as the text null.
            for (String paramType : paramTypes) {
                paramType = stripPathPrefix(paramType);
                if (isFirst) {
                    isFirst = false;
                    paramBuilder.append(paramType);
                } else {
                    paramBuilder.append(PARAM_SPLITTER);
                    paramBuilder.append(paramType);
                }
            }
        }
        // Example: query with [java.lang.String, java.util.List<com.x.Foo>] gives query (String,
        // List<Foo>).
        return String.format("%s (%s)", methodName, paramBuilder.toString());
    }

    private String stripPathPrefix(String paramType) {
        if (paramType == null) {
            return null;
        }
        Matcher matcher = CLASS_PACKAGE_NAME.matcher(paramType);
        List<String> classes = new ArrayList<String>();
        while (matcher.find()) {
            classes.add(matcher.group(0));
        }
        for (String clazz : classes) {
            // Names without a dot, such as int, are left unchanged.
            if (clazz.contains(".")) {
                // split takes a regex, so the dot is escaped; the last segment is the simple name,
                // so java.lang.String[] matches java.lang.String and becomes String[].
                String[] arr = clazz.split("\\.");
                paramType = paramType.replace(clazz, arr[arr.length - 1]);
            }
        }
        return paramType;
    }

    public String getMethodName() {
        return methodName;
    }

    public List<String> getParamTypes() {
        return paramTypes;
    }

    public String getOriginalParamTypesStr() {
        return originalParamTypesStr;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParamTypes(List<String> paramTypes) {
        this.paramTypes = paramTypes;
    }

    public void setOriginalParamTypesStr(String originalParamTypesStr) {
        this.originalParamTypesStr = originalParamTypesStr;
    }
}

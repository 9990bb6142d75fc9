/*
 * Describes one remote service method by its name and ordered parameter type names. It is built
 * either through the three-argument constructor or through the no-argument constructor plus
 * setters. toString gives the display form: the placeholder shows its text unchanged, and any
 * other method shows its name followed by every parameter type, shortened by stripPathPrefix,
 * inside parentheses. equals compares only the name and the text of the parameter list, so
 * originalParamTypesStr is carried along but never affects matching. SELECT_TIPS is a shared
 * placeholder that is recognised by its method name.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

public class EdasHsfMethodModel implements EdasRpcMethodModel {
    /**
     * Matches runs of letters, digits, '$', '.' and '_', so inside a generic or array type each
     * type name is found apart from the surrounding '<', ',', '>' or '[' characters.
     */
    public static final Pattern CLASS_PACKAGE_NAME = Pattern.compile("[0-9a-zA-Z$._]+");

    public static final String TIPS_NAME = "Select a method";
    /**
     * Shared placeholder entry; toString short-circuits on TIPS_NAME, so it shows only "Select a
     * method" with no parentheses.
     */
    public static final EdasHsfMethodModel SELECT_TIPS = new EdasHsfMethodModel(TIPS_NAME, Collections.emptyList(), "");

    private static final String PARAM_SPLITTER = ", ";

    private volatile String methodName;
    private volatile List<String> paramTypes;
    /**
     * Stored and returned as given; equals and toString do not read it.
     */
    private volatile String originalParamTypesStr;

    public EdasHsfMethodModel() {

    }

    public EdasHsfMethodModel(String methodName, List<String> paramTypes, String originalParamTypesStr) {
        this.methodName = methodName;
        this.paramTypes = paramTypes;
        this.originalParamTypesStr = originalParamTypesStr;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EdasHsfMethodModel)) {
            return false;
        }
        EdasHsfMethodModel another = (EdasHsfMethodModel) obj;
        // The lists are compared through their toString text, so two lists with equal elements in
        // the same order match. Both models need a non-null paramTypes for this comparison.
        return ServiceTestUtils.equals(methodName, another.getMethodName()) &&
                ServiceTestUtils.equals(paramTypes.toString(), another.getParamTypes().toString());
    }

    @Override
    public String toString() {
        if (TIPS_NAME.equals(methodName)) {
            return TIPS_NAME;
        }
        StringBuilder paramBuilder = new StringBuilder();
        // With a null or empty list the parentheses stay empty, giving for example "ping ()".
        if (CollectionUtils.isNotEmpty(paramTypes)) {
            boolean isFirst = true;
            for (String paramType : paramTypes) {
                paramType = stripPathPrefix(paramType);
                if (isFirst) {
                    isFirst = false;
                    paramBuilder.append(paramType);
                    continue;
                }
                paramBuilder.append(PARAM_SPLITTER);
                paramBuilder.append(paramType);

            }
        }
        // For the name "query" and the parameter types ["java.util.List<java.lang.String>",
        // "int"], the result is "query (List<String>, int)".
        return String.format("%s (%s)", methodName, paramBuilder.toString());
    }

    /**
     * Each match that holds a dot is replaced by its last dot-separated segment, and
     * String.replace swaps every occurrence of that text. For example,
     * "java.util.Map<java.lang.String, java.lang.Integer>" becomes "Map<String, Integer>". A null
     * value is returned as null.
     */
    private String stripPathPrefix(String paramType) {
        if (paramType == null) {
            return null;
        }
        Matcher matcher = CLASS_PACKAGE_NAME.matcher(paramType);
        List<String> classes = new ArrayList<>();
        while(matcher.find()) {
            classes.add(matcher.group(0));
        }
        for (String clazz : classes) {
            if (clazz.contains(".")) {
                String[] arr = clazz.split("\\.");
                paramType = paramType.replace(clazz, arr[arr.length-1]);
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

/*
 * Holds fixed Chinese hint text for HSF input: parameter values, parameter type names as a JSON
 * array, and key-value lines.
 */
package com.tordenix.intellij.runner.edas.serviceExam.hsf;

public class HsfTips {
    public static final String PARAMS_JSON_INPUT_TIPS = "请输入方法参数JSON数组，数组元素需跟方法参数一一对应，如 [100, \"Jack\", true]";
    public static final String PARAMS_TYPE_JSON_INPUT_TIPS = "请输入方法参数类型JSON数组，数组元素需跟方法参数类型一一对应，如 [\"java.lang.String\", \"com.alibaba.edas.User\"]";
    public static final String KEY_VALUE_INPUT_TIPS = "# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）";

}

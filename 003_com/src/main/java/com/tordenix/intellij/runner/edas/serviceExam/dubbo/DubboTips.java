/*
 * Holds fixed Chinese hint text shown for Dubbo method-parameter and key-value input.
 */
package com.tordenix.intellij.runner.edas.serviceExam.dubbo;

public class DubboTips {
    public static final String PARAMS_JSON_INPUT_TIPS = "请输入方法参数JSON数组，数组元素需跟方法参数一一对应，如 [100, \"Jack\", true]";
    public static final String KEY_VALUE_INPUT_TIPS = "# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）";

}

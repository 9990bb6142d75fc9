/*
 * Holds fixed Chinese hint text shown for each request body kind: key-value lines, JSON, XML and
 * plain text.
 */
package com.tordenix.intellij.runner.edas.serviceExam.springcloud;

public class SpringCloudTips {

    public static final String KEY_VALUE_INPUT_TIPS = "# 输入格式为 key: value ，例如 name: Jack 。（多键值对请分多行输入）";
    public static final String JSON_INPUT_TIPS = "请输入合法JSON";
    public static final String XML_INPUT_TIPS = "请输入合法XML";
    public static final String TEXT_INPUT_TIPS = "请输入任意文本";
}

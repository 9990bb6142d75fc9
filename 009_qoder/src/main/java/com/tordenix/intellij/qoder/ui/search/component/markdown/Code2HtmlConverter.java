package com.tordenix.intellij.qoder.ui.search.component.markdown;

/**
 * Turns a code snippet into HTML for display.
 */
public interface Code2HtmlConverter {
    /**
     * 将代码文本转化为html文本
     *
     * @param code     代码文本
     * @param language 该段代码的编程语言
     * @return 转化后的html文本
     */
    String convert(String code, String language);
}

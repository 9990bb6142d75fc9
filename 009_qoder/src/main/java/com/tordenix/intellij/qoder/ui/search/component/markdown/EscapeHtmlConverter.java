package com.tordenix.intellij.qoder.ui.search.component.markdown;

import org.apache.commons.text.StringEscapeUtils;

public class EscapeHtmlConverter implements Code2HtmlConverter {
    /**
     * 将代码文本转化为html文本
     *
     * @param code     代码文本
     * @param language 该段代码的编程语言
     * @return 转化后的html文本
     */
    @Override
    public String convert(String code, String language) {
        // Uses the HTML 3.2 entity set. The language is ignored, so no highlighting is added.
        String convertedCode = StringEscapeUtils.escapeHtml3(code);
        return convertedCode;
    }
}

/*
 * Holds the editor state sent with a chat request: the code and file it came from, the selected
 * range, the language, method and class details, comments, the session and the locale; Lombok
 * generates the accessors, constructors and builder.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ChatContext {
    /**
     * 源码
     */
    private String sourceCode;

    private String fileCode;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 选中代码范围
     */
    private Range range;

    /**
     * 文件语言类型
     */
    private String fileLanguage;

    /**
     * 方法级别完整代码
     */
    private String methodContent;

    private String className;

    /**
     * 所有注释
     */
    private String docContent;

    private String sessionId;

    @Builder.Default
    private boolean inputComplete = true;

    private String localeLanguage;
}

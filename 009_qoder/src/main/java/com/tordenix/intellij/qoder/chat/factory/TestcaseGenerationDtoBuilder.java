/*
 * Builds the test-generation payload, sending both the raw selection and the enclosing method,
 * which is wrapped in a class skeleton for languages that have a template. build gathers the
 * context fields, and formatTestcaseCode produces the wrapped code before fillBaseInfo adds the
 * shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.enums.FileLanguageEnum;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.task.dto.TestcaseGenerationDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

import java.util.HashMap;
import java.util.Map;

public class TestcaseGenerationDtoBuilder extends BaseChatContextDtoBuilder {
    /**
     * Keyed by language name, while lookups use the lowercased file language, so an entry matches
     * only if the FileLanguageEnum name is itself lowercase. The first placeholder takes the class
     * name and the second the method body.
     */
    private static final Map<String, String> LANGUAGE_CLASS_METHOD_TEMPLATE = new HashMap<String, String>() {
        private static final long serialVersionUID = 4595657320804394643L;

        {
            put(FileLanguageEnum.JAVA.getName(), "public class %s {\n   %s\n}");
            put(FileLanguageEnum.PYTHON.getName(), "class %s:\n   %s\n");
        }
    };

    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        String selectionCode = generateInput.getChatContext().getSourceCode();
        ChatContext chatContext = generateInput.getChatContext();
        TestcaseGenerationDto testcaseGenerationDto = TestcaseGenerationDto.builder()
                .code(formatTestcaseCode(chatContext)).selectionCode(selectionCode)
                .selectionRange(chatContext.getRange()).fileCode(chatContext.getFileCode())
                .language(generateInput.getChatContext().getFileLanguage().toLowerCase())
                .filePath(chatContext.getFilePath()).build();
        return fillBaseInfo(generateInput, testcaseGenerationDto);
    }

    /**
     * For example, with Java, a null class name and method body m, the result is a public
     * DemoClass declaration with m on an indented line inside it. A language without a template,
     * or a null language, returns the method content unchanged, which may itself be null.
     */
    private String formatTestcaseCode(ChatContext chatContext) {
        String methodContent = chatContext.getMethodContent();
        String className = chatContext.getClassName();
        if (className == null) {
            className = "DemoClass";
        }
        String language = chatContext.getFileLanguage();
        if (language != null && LANGUAGE_CLASS_METHOD_TEMPLATE.containsKey(language.toLowerCase())) {
            return String.format(LANGUAGE_CLASS_METHOD_TEMPLATE.get(language.toLowerCase()), className, methodContent);
        }
        return methodContent;
    }
}

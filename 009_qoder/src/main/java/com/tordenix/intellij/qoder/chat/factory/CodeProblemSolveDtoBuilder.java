/*
 * Builds the payload for solving a code problem from the problem-solve chat context, copying the
 * source, the whole file, the error messages with and without code lines, and the file path, then
 * adds the shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.CodeProblemSolveDto;
import com.tordenix.intellij.qoder.problem.model.CodeProblemSolveChatContext;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class CodeProblemSolveDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        // The cast relies on the factory sending only the problem-solve task here; any other
        // context type throws ClassCastException. The language is lowercased, so a null file
        // language throws NullPointerException.
        CodeProblemSolveChatContext chatContext = (CodeProblemSolveChatContext) generateInput.getChatContext();
        String code = chatContext.getSourceCode();
        CodeProblemSolveDto codeProblemSolveDto = CodeProblemSolveDto.builder().code(code)
                .language(chatContext.getFileLanguage().toLowerCase()).fileCode(chatContext.getFileCode())
                .errorMessages(chatContext.getErrorMessages())
                .errorMessageWithCodeLines(chatContext.getErrorMessageWithCodeLines())
                .filePath(chatContext.getFilePath()).build();
        return fillBaseInfo(generateInput, codeProblemSolveDto);
    }
}

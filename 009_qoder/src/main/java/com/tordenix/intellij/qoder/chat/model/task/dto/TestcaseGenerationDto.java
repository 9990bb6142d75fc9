package com.tordenix.intellij.qoder.chat.model.task.dto;

import com.tordenix.intellij.qoder.chat.model.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 生成测试用例的类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TestcaseGenerationDto extends BaseChatTaskDto {

    /**
     * 代码内容
     */
    private String code;

    /**
     * 选中的代码
     */
    private String selectionCode;

    /**
     * 代码的区间，如果有的话
     */
    private Range selectionRange;

    /**
     * 文件的代码内容
     */
    private String fileCode;

    /**
     * 语言
     */
    private String language;

    /**
     * 路径
     */
    private String filePath;
}

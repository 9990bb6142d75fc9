package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomCommandTaskDto {
    private String code;
    private String language;
}

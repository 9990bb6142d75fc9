package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.core.lsp.model.model.CustomCommand;
import com.tordenix.intellij.qoder.core.lsp.model.model.CustomContext;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The custom commands and context providers the user defined, and where to show them.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomCommandGetResult {
    private List<CustomCommand> commands;
    private List<CustomContext> contextProviders;
    private String commandShowPosition ;
}

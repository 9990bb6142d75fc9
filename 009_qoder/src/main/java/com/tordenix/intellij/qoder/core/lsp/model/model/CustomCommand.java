package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.core.lsp.model.CustomCommandRequiredContextProvider;

import java.util.List;

import lombok.Data;

/**
 * A slash command the user defined, with the context it needs before it runs.
 */
@Data
public class CustomCommand {
    private String identifier;

    private String name;

    private String displayName;

    private List<CustomCommandRequiredContext> requiredContextItems;

    private List<CustomCommandRequiredContextProvider> requiredContextProviders;

    private Boolean needClearContext;
}

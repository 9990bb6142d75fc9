package com.tordenix.intellij.cosy.core.lsp.model.params;

/**
 * Parameters of a custom command's context-item check; the check itself runs in the plugin.
 */
public class CustomCommandCheckContextItemsParams {
}

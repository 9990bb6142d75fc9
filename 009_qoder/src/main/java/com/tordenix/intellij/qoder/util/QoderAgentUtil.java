package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.intellij.openapi.project.Project;

/**
 * What the language server last told the project about itself.
 */
public class QoderAgentUtil {

    private QoderAgentUtil() {
    }

    /**
     * The endpoint the server uses, as it last announced it to the project, without asking it.
     */
    public static GlobalEndpointConfig getGlobalEndpointConfigDirectly(Project project) {
        return project == null ? null : project.getUserData(CosyCacheKeys.KEY_ENDPOINT_CONFIG);
    }
}

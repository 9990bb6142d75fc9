/*
 * Enumerates two flow-control kinds with no fields or behavior beyond their names.
 */
package com.tordenix.intellij.model.edas;

public enum EdasFlowControlType {
    /**
     * D路由(Dpath)
     */
    DPATH,
    /**
     * 泳道
     */
    SWIM_LANE,
}

/*
 * Lists the five named states a breakpoint can take; no transitions are defined here.
 */
package com.aliyun.ide.core.model

enum class BreakpointStateEnum {
    STATE_UNSPECIFIED,
    STATE_CANARY_PENDING_AGENTS,
    STATE_CANARY_ACTIVE,
    STATE_ROLLING_TO_ALL,
    STATE_IS_FINAL
}

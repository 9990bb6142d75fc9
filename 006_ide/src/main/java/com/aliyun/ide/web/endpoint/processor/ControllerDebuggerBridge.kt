/*
 * Shared in-process state that ties breakpoint hits to waiting callers: per-breakpoint queues of
 * hit tokens, wait-token and lock maps, and the last marked debuggee and breakpoint. offerHit adds
 * a hit token, and pollHit consumes the caller's token once it reaches the head.
 */
package com.aliyun.ide.web.endpoint.processor

import com.aliyun.ide.web.contract.dto.BreakpointDTO
import com.aliyun.ide.web.contract.dto.DebuggeeDTO
import io.vertx.core.shareddata.Lock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue

object ControllerDebuggerBridge {
    /**
     * Tokens come out in natural String order, not arrival order.
     */
    val breakpointHitTokens: MutableMap<String, PriorityBlockingQueue<String>> = ConcurrentHashMap()
    val waitBreakpointListTokens: MutableMap<String, String> = ConcurrentHashMap()
    val loopBreakpointLocks: MutableMap<String, Lock> = ConcurrentHashMap()

    var markDebuggee: DebuggeeDTO? = null
    var markBreakpoint: BreakpointDTO? = null

    fun offerHit(breakpointId: String, hitToken: String) {
        initQueue(breakpointId)
        breakpointHitTokens[breakpointId]!!.offer(hitToken)
    }

    /**
     * Example: queue [a, b] with waitToken a removes a and returns b. An empty queue returns null.
     */
    fun pollHit(breakpointId: String, waitToken: String): String? {
        initQueue(breakpointId)
        if (breakpointHitTokens[breakpointId]?.peek() == waitToken) {
            breakpointHitTokens[breakpointId]?.poll()
        }
        return breakpointHitTokens[breakpointId]?.peek()
    }

    /**
     * Creates an empty queue the first time a breakpoint id is seen.
     */
    private fun initQueue(breakpointId: String) {
        var hitQueue = breakpointHitTokens[breakpointId]
        if (hitQueue == null) {
            hitQueue = PriorityBlockingQueue()
            breakpointHitTokens[breakpointId] = hitQueue
        }
    }
}

/*
 * Serves the debugger's REST endpoints on Vert.x: listing debuggees, and setting, fetching,
 * deleting and listing breakpoints, plus a data wipe. Each handler reads path and query parameters
 * from the RoutingContext and calls a service with the shared SQLConnection and a callback. That
 * callback writes a 200 JSON response. Setting and deleting rotate a per-debuggee token in
 * ControllerDebuggerBridge and release that debuggee's lock. The list handler compares the
 * client's waitToken with the current token and answers with an empty list when they match, so a
 * list read depends on the last set or delete for that debuggee.
 */
package com.aliyun.ide.web.endpoint.processor

import com.aliyun.ide.common.ex
import com.aliyun.ide.common.logger
import com.aliyun.ide.common.now
import com.aliyun.ide.common.parseJson
import com.aliyun.ide.core.service.AgentService
import com.aliyun.ide.core.service.BreakpointService
import com.aliyun.ide.core.service.MetaService
import com.aliyun.ide.web.contract.DebuggerBreakpointsDeleteResp
import com.aliyun.ide.web.contract.DebuggerBreakpointsGetResp
import com.aliyun.ide.web.contract.DebuggerBreakpointsListResp
import com.aliyun.ide.web.contract.DebuggerBreakpointsSetReq
import com.aliyun.ide.web.contract.DebuggerBreakpointsSetResp
import com.aliyun.ide.web.contract.DebuggerDebuggeesListResp
import com.aliyun.ide.web.contract.dto.BreakpointDTO
import com.aliyun.ide.web.contract.dto.SourceLocationDTO
import io.vertx.core.impl.logging.Logger
import io.vertx.core.json.Json
import io.vertx.core.shareddata.Lock
import io.vertx.ext.sql.SQLConnection
import io.vertx.ext.web.RoutingContext
import org.apache.commons.lang3.RandomStringUtils

/**
 * Every handler passes this one connection to the services, so all requests handled by an instance
 * share it.
 */
class DebuggerRestProcessor(var conn: SQLConnection) {

    val logger: Logger by logger()
    var breakpointService = BreakpointService()
    var agentService = AgentService()
    fun listDebuggee(routingContext: RoutingContext) {
        // queryParam gives a list; firstOrNull yields null when the parameter is absent, and that
        // null goes to the service unchanged.
        val project = routingContext.queryParam("project").firstOrNull()
        val clientVersion = routingContext.queryParam("clientVersion").firstOrNull()
        agentService.listByProjectAndVersion(project, clientVersion, conn) { ar ->
            if (ar.failed()) {
                routingContext.fail(ar.cause())
            }
            val resp = DebuggerDebuggeesListResp().apply {
                debuggees = ar.result()
            }
            routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encode(resp))
        }
    }

    fun deleteDebuggeeBreakpoint(routingContext: RoutingContext) {
        // Both ids use !!, so a route that lacks either path parameter throws a
        // NullPointerException before any service call.
        val debuggeeId = routingContext.pathParam("debuggeeId")!!
        val breakpointId = routingContext.pathParam("breakpointId")!!
        val clientVersion = routingContext.queryParam("clientVersion").firstOrNull()
        breakpointService.delete(debuggeeId, breakpointId, clientVersion, conn) { ar ->
            if (ar.failed()) {
                routingContext.fail(ex("breakpointId: $breakpointId delete error", ar.cause()))
            }
            try {
                // Rotate the list token and wake up a waiting breakpoint list poll
                ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId] = RandomStringUtils.randomAlphanumeric(16)
                val loopLock: Lock? = ControllerDebuggerBridge.loopBreakpointLocks[debuggeeId]
                loopLock?.release()
            } catch (e: Exception) {
                routingContext.fail(ex(e))
            }
            // The delete response carries no breakpoint data; a 200 alone signals success.
            val resp = DebuggerBreakpointsDeleteResp()
            routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encode(resp))
        }
    }

    fun getDebuggeeBreakpoint(routingContext: RoutingContext) {
        val debuggeeId = routingContext.pathParam("debuggeeId")!!
        val breakpointId = routingContext.pathParam("breakpointId")!!
        val waitToken = routingContext.queryParam("waitToken").firstOrNull()
        // The result is a pair: the first element is the breakpoint and the second is the next
        // wait token.
        breakpointService.fetchHits(debuggeeId, breakpointId, waitToken, conn) { pointRst ->
            if (pointRst.failed()) {
                routingContext.fail(ex("get breakpoint $breakpointId error", pointRst.cause()))
            }
            val point = pointRst.result()?.first
            val nextToken = pointRst.result()?.second
            // When the service returns no next token, the client's own token is echoed back; for
            // example, a result of (bp, null) with waitToken "abc" answers with token "abc".
            val resp = DebuggerBreakpointsGetResp(point, nextToken ?: waitToken)
            routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(Json.encode(resp))
        }
    }

    fun debuggerListDebuggeeBreakpoints(routingContext: RoutingContext) {
        val debuggeeId = routingContext.pathParam("debuggeeId")
        val clientVersion: String? = routingContext.queryParam("clientVersion").firstOrNull()
        val action: String? = routingContext.queryParam("action.value").firstOrNull()
        val actionType: String? = routingContext.queryParam("action.type").firstOrNull()
        val waitToken: String? = routingContext.queryParam("waitToken").firstOrNull()
        // Null when the bridge holds no token for this debuggee, which forces the full-list branch
        // below.
        val currWaitToken: String? = ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId]

        // An unchanged token means the client already has the current list
        if (waitToken.isNullOrBlank() || currWaitToken == null || !waitToken.equals(currWaitToken)) {
            // Case trace: a client token "x" against a current "x" takes the else branch; a blank
            // client token, or no current token, reaches this query.
            breakpointService.list(debuggeeId, "TMP_USER", null, action, actionType, clientVersion, conn) { ar ->
                if (ar.failed()) {
                    routingContext.fail(ex("debugger list breakpoint error, debuggeeId $debuggeeId", ar.cause()))
                }

                // The current token is returned, possibly null, so the client can send it back on
                // its next poll.
                val resp = DebuggerBreakpointsListResp(ar.result(), currWaitToken)
                routingContext.response()
                    .setStatusCode(200)
                    .putHeader("content-type", "application/json; charset=utf-8")
                    .end(Json.encode(resp))
            }
        } else {
            // The client's own token is echoed so it keeps polling with the same value until a set
            // or delete rotates it.
            routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end(
                    Json.encode(
                        DebuggerBreakpointsListResp(ArrayList(), waitToken)
                    )
                )
        }
    }

    fun setDebuggeeBreakpoints(routingContext: RoutingContext) {
        val debuggeeId: String = routingContext.pathParam("debuggeeId")
        // The debuggee must be registered before a breakpoint can be set, so it is looked up
        // first.
        agentService.fetchByDebuggeeId(debuggeeId, conn) { ar ->
            if (ar.failed()) {
                routingContext.fail(ex("debuggeeId:$debuggeeId query error", ar.cause()))
            }
            val debuggeeDTO = ar.result()
            if (debuggeeDTO == null) {
                routingContext.fail(ex("debuggeeId:$debuggeeId not registered"))
            }

            // A body that does not parse, or parses to null, lands in the catch through the !!
            // NullPointerException.
            val req = try {
                val json = routingContext.bodyAsString
                parseJson(json, DebuggerBreakpointsSetReq::class.java)!!
            } catch (e: Exception) {
                routingContext.fail(ex(e))
            } as DebuggerBreakpointsSetReq

            // The existing breakpoint is looked up by debuggee, action, actionType, path and line;
            // action, location path and line are required, and !! throws if any is missing.
            breakpointService.fetchUk(
                debuggeeId,
                req.action!!,
                req.actionType,
                req.location!!.path!!,
                req.location!!.line!!,
                conn
            ) { pointAr ->
                if (pointAr.failed()) {
                    routingContext.fail(ex("fetch breakpoint by uk error", pointAr.cause()))
                }

                var breakpoint = pointAr.result()

                // No match builds a new breakpoint from the request; createTime falls back to
                // now() when the client sends none.
                if (breakpoint == null) {
                    breakpoint = BreakpointDTO()
                    // A val copy is used so that the nested callback below captures a
                    // non-reassignable reference to the new object.
                    val newBreakpoint = breakpoint
                    try {
                        newBreakpoint.createTime = req.createTime ?: now()
                        newBreakpoint.userEmail = req.userEmail
                        newBreakpoint.location = SourceLocationDTO()
                        newBreakpoint.location!!.path = req.location!!.path!!
                        newBreakpoint.location!!.line = req.location!!.line!!
                        newBreakpoint.action = req.action!!
                        newBreakpoint.actionType = req.actionType
                        newBreakpoint.condition = req.condition
                        newBreakpoint.expressions = req.expressions
                        newBreakpoint.logMessageFormat = req.logMessageFormat
                        newBreakpoint.logLevel = req.logLevel
                        newBreakpoint.isFinalState = req.isFinalState
                        newBreakpoint.finalTime = req.finalTime
                        newBreakpoint.labels = req.labels
                        newBreakpoint.status = req.status
                        newBreakpoint.state = req.state
                    } catch (e: Exception) {
                        routingContext.fail(ex(e))
                    }

                    // The breakpoint is stored against the looked-up debuggee; a null result is
                    // treated as a missing generated primary key.
                    breakpointService.add(conn, newBreakpoint, debuggeeDTO) { bkResult ->
                        if (bkResult.failed()) {
                            routingContext.fail(ex("create breakpoint:${newBreakpoint.location!!.path} error", bkResult.cause()))
                        }

                        if (bkResult.result() == null) {
                            routingContext.fail(ex("create breakpoint:${newBreakpoint.location!!.path} error, not generated pk"))
                        }

                        val resp = DebuggerBreakpointsSetResp().apply {
                            this.breakpoint = newBreakpoint
                        }
                        routingContext.response()
                            .setStatusCode(200)
                            .putHeader("content-type", "application/json; charset=utf-8")
                            .end(Json.encode(resp))
                    }
                } else {
                    // A match is returned as stored; the request's condition, expressions and
                    // other fields are not applied to it.
                    val resp = DebuggerBreakpointsSetResp(breakpoint)
                    routingContext.response()
                        .setStatusCode(200)
                        .putHeader("content-type", "application/json; charset=utf-8")
                        .end(Json.encode(resp))
                }

                // Rotate the list token and wake up a waiting breakpoint list poll
                ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId] = RandomStringUtils.randomAlphanumeric(16)
                val loopLock: Lock? = ControllerDebuggerBridge.loopBreakpointLocks[debuggeeId]
                loopLock?.release()
                // The bridge keeps the last debuggee and breakpoint touched by a set, for both new
                // and existing breakpoints.
                ControllerDebuggerBridge.markDebuggee = debuggeeDTO
                ControllerDebuggerBridge.markBreakpoint = breakpoint
            }
        }
    }

    fun clearAllData(routingContext: RoutingContext) {
        logger.info("clearAllData start")
        // withAgent counts as true only for "true" in any letter case; an absent or other value
        // passes false.
        val withAgent = routingContext.queryParam("withAgent").firstOrNull()
        MetaService.clearAllData(conn, "true".equals(withAgent, ignoreCase = true)) { ar ->
            logger.info("clearAllData end")
            // Both log lines are written in this callback, so "clearAllData end" is logged even
            // when the wipe fails.
            if (ar.failed()) {
                routingContext.fail(ex("clearAllData error", ar.cause()))
            }
            // The body is the plain string "clear success" rather than an encoded response object.
            routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
                .end("clear success")
        }
    }

}

/*
 * Serves the HTTP routes a debug agent calls to register a debuggee, report heartbeats, long-poll
 * for its breakpoint list and post an updated breakpoint. Each handler reads path, query or body
 * values from the RoutingContext and calls AgentService or BreakpointService with the shared
 * SQLConnection. Inside the service callback it writes a JSON reply. Breakpoint polling keeps a
 * per-debuggee wait token and local locks from SharedData in ControllerDebuggerBridge, so a
 * matching poll waits on a lock before it queries. Times arrive from the agent in UTC and are
 * turned into the stored common format, and they are turned back into UTC before breakpoints are
 * sent out.
 */
package com.aliyun.ide.web.endpoint.processor

import com.aliyun.ide.common.common2UtcDate
import com.aliyun.ide.common.ex
import com.aliyun.ide.common.now
import com.aliyun.ide.common.parseJson
import com.aliyun.ide.common.utc2CommonDate
import com.aliyun.ide.common.utc2CommonMsDate
import com.aliyun.ide.core.model.BreakpointStateEnum
import com.aliyun.ide.core.service.AgentService
import com.aliyun.ide.core.service.BreakpointService
import com.aliyun.ide.web.contract.ControllerBreakpointsListResp
import com.aliyun.ide.web.contract.ControllerBreakpointsUpdateReq
import com.aliyun.ide.web.contract.ControllerBreakpointsUpdateResp
import com.aliyun.ide.web.contract.ControllerRegisterReq
import com.aliyun.ide.web.contract.ControllerRegisterResp
import com.aliyun.ide.web.contract.dto.BreakpointDTO
import com.aliyun.ide.web.contract.dto.DebuggeeDTO
import io.vertx.core.json.Json
import io.vertx.core.shareddata.Lock
import io.vertx.core.shareddata.SharedData
import io.vertx.ext.sql.SQLConnection
import io.vertx.ext.web.RoutingContext
import java.util.stream.Collectors
import org.apache.commons.lang3.RandomStringUtils

/**
 * One instance works on a single SQL connection, and its SharedData supplies the named local locks
 * used to hold breakpoint polls.
 */
class ControllerRestProcessor(
    var conn: SQLConnection,
    // 并发控制需要
    var vertxSharedData: SharedData,
) {

    var breakpointService = BreakpointService()

    var agentService = AgentService()

    fun registerDebuggee(routingContext: RoutingContext) {
        // ------------------------------ 解析参数
        val bodyAsString = routingContext.bodyAsString
        val registerReq = parseJson(bodyAsString, ControllerRegisterReq::class.java)
        // The non-null assertions throw when the body cannot be parsed or has no debuggee object.
        val debuggee = registerReq!!.debuggee!!

        // 未设置inactive时默认为true
        debuggee.isInactive = debuggee.isInactive ?: true

        // ------------------------------ 存在性检查
        agentService.fetchByUk(debuggee.project!!, debuggee.uniquifier!!, conn) { ar ->
            if (ar.failed()) {
                routingContext.fail(
                    ex(
                        "fetch debuggee error when register, project: ${debuggee.project}, uniquifier: ${debuggee.uniquifier}",
                        ar.cause()
                    )
                )
            }
            // A non-null pair means project plus uniquifier is already registered: first is the
            // existing agent id and second the stored debuggee, which is returned instead of the
            // submitted one.
            val agentIdDebuggeePair: Pair<String, DebuggeeDTO>? = ar.result()
            if (agentIdDebuggeePair == null) {
                // agent不存在, 存储agent信息, 并返回
                agentService.add(conn, debuggee) { registerAr ->
                    if (registerAr.failed()) {
                        routingContext.fail(ex("register debuggee ${debuggee.uniquifier} error", registerAr.cause()))
                    }
                    // For a new debuggee the id produced by add is sent back together with the
                    // debuggee as submitted.
                    val agentId = registerAr.result()
                    val resp = ControllerRegisterResp(agentId, debuggee)
                    val response = routingContext.response()
                        .setStatusCode(200)
                        .putHeader("content-type", "application/json; charset=utf-8")
                    response.end(Json.encode(resp))
                }
            } else {
                // agent已存在, 直接返回
                val resp = ControllerRegisterResp(agentIdDebuggeePair.first, agentIdDebuggeePair.second)
                val response = routingContext.response()
                    .setStatusCode(200)
                    .putHeader("content-type", "application/json; charset=utf-8")
                response.end(Json.encode(resp))
            }

            // ------------------------------ 标记需要检查的debuggee
            ControllerDebuggerBridge.markDebuggee = debuggee
        }
    }

    /**
     * Only records the current time as the debuggee's last motion and then hands over to the next
     * route handler, so a later handler has to end the response.
     */
    fun controllerHeartbeatReport(routingContext: RoutingContext) {
        // ------------------------------ 解析参数
        val debuggeeId = routingContext.pathParam("debuggeeId")!!
        agentService.updateMotionTime(debuggeeId, now(), conn) { ar ->
            if (ar.failed()) {
                routingContext.fail(ex("controllerHeartbeatReport error, debuggeeId $debuggeeId", ar.cause()))
            }
            // ------------------------------ 返回结果
            routingContext.next()
        }
    }

    /**
     * A poll takes one of three paths. First, with no server token and waitToken "init", a token
     * is registered and an empty list comes back at once. Second, with a blank token or one that
     * differs from the server token, the list is queried right away. Third, with a matching token,
     * the request waits on the debuggee lock. Example: an agent sends "init", gets a 16-character
     * token, then sends that token on later polls and takes the waiting path.
     */
    fun controllerListDebuggeeBreakpoints(routingContext: RoutingContext) {
        // ------------------------------ 解析参数
        val debuggeeId = routingContext.pathParam("debuggeeId")
        val agentWaitToken = routingContext.queryParam("waitToken").firstOrNull()

        // ------------------------------ 本次请求并防重复
        val serverWaitToken = ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId]
        // When a token already exists, "init" does not match it and so goes the immediate-query
        // path without a new token being made.
        if (serverWaitToken == null && "init" == agentWaitToken) {
            // 首次, 进行登记
            ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId] = RandomStringUtils.randomAlphanumeric(16)
            // 直接返回登记的token
            val response = routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")

            // The empty list carries the newly registered token, and the flag is true.
            val obj = ControllerBreakpointsListResp(
                ArrayList(), ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId], true
            )
            response.end(Json.encode(obj))
            return
        } else if (agentWaitToken.isNullOrBlank() || agentWaitToken != serverWaitToken) {
            // 防重复
            controllerQueryBreakpointAndResponse(debuggeeId, routingContext, serverWaitToken)
            return
        }
        // The first 20 ms attempt takes the lock named by the debuggee id and stores it in
        // loopBreakpointLocks. This method never releases that lock, so the nested 40000 ms
        // request waits until the lock is released or the time runs out.
        vertxSharedData.getLocalLockWithTimeout(debuggeeId, 20) {
            // 加锁并登记锁, 超时时间20ms
            if (it.succeeded()) {
                val lock = it.result()!!
                ControllerDebuggerBridge.loopBreakpointLocks[debuggeeId] = lock
            }
            // 无论是否加锁成功, 还是得等待一段时间
            vertxSharedData.getLocalLockWithTimeout(debuggeeId, 40000) {
                if (it.succeeded()) {
                    // 拿到锁了, 可以处理了
                    val lock: Lock = it.result()
                    // The current registered token is sent back rather than the agent's own. The
                    // lock is released once the query has been started, not after the response is
                    // written.
                    controllerQueryBreakpointAndResponse(
                        debuggeeId, routingContext, ControllerDebuggerBridge.waitBreakpointListTokens[debuggeeId]
                    )
                    // 释放锁
                    lock.release()
                } else {
                    // 超时未拿到锁, 返回空列表
                    val response = routingContext.response()
                        .setStatusCode(200)
                        .putHeader("content-type", "application/json; charset=utf-8")

                    // On timeout the agent gets an empty list echoing its own token, with the flag
                    // true, as in the "init" reply.
                    val obj = ControllerBreakpointsListResp(
                        ArrayList(), agentWaitToken, true
                    )
                    response.end(Json.encode(obj))
                }
            }
        }
    }

    /**
     * Looks up the stored breakpoint by debuggee and breakpoint id, parses the agent's full
     * breakpoint from the body, and passes both to complete, which writes them together.
     */
    fun updateDebuggeeBreakpoint(routingContext: RoutingContext) {
        // ------------------------------ 解析参数
        val debuggeeId = routingContext.pathParam("debuggeeId")
        val breakpointId = routingContext.pathParam("breakpointId")

        // ------------------------------ 存在性检查 + 获取部分值
        breakpointService.fetchId(debuggeeId, breakpointId, conn) { pointAr ->
            if (pointAr.failed()) {
                routingContext.fail(ex("fetch breakpoint $breakpointId error", pointAr.cause()))
            }
            // flagPoint is the stored record that identifies the breakpoint, and complete receives
            // it alongside the parsed body.
            val flagPoint = pointAr.result()
            if (flagPoint == null) {
                routingContext.fail(ex("breakpoint $breakpointId not exist in system"))
            }

            val fullPoint = (try {
                val bodyAsString = routingContext.bodyAsString
                val updatedReq: ControllerBreakpointsUpdateReq? =
                    parseJson(bodyAsString, ControllerBreakpointsUpdateReq::class.java)
                val fullPoint = updatedReq!!.breakpoint!!

                // ----------------------------场景1: Agent传递UTC时间格式
                fullPoint.createTime = if (fullPoint.createTime == null) null else fullPoint.createTime!!.utc2CommonDate()
                fullPoint.finalTime = if (fullPoint.finalTime == null) null else fullPoint.finalTime!!.utc2CommonDate()
                fullPoint.canaryExpireTime =
                    if (fullPoint.canaryExpireTime == null) null else fullPoint.canaryExpireTime!!.utc2CommonDate()
                // 毫秒级别
                fullPoint.hits?.forEach {
                    it.hitTime = if (it.hitTime == null) null else it.hitTime!!.utc2CommonMsDate()
                }
                fullPoint
            } catch (e: Exception) {
                routingContext.fail(ex(e))
            }) as BreakpointDTO

            // ------------------------------ 所有信息聚合, 返回结果
            breakpointService.complete(debuggeeId, flagPoint!!, fullPoint, conn) { ar ->
                if (ar.failed()) {
                    routingContext.fail(ex("fill data to breakpoint $breakpointId error", ar.cause()))
                }
                // The reply body is an empty update response, and only the status tells the agent
                // the write succeeded.
                val resp = ControllerBreakpointsUpdateResp()
                val response = routingContext.response()
                    .setStatusCode(200)
                    .putHeader("content-type", "application/json; charset=utf-8")
                response.end(Json.encode(resp))

                // ------------------------------ 标记需要检查的breakpoint
                ControllerDebuggerBridge.markBreakpoint = fullPoint
            }
        }
    }

    // ---------------------------------------- 封装部分 -------------------------------------------------- //

    fun controllerQueryBreakpointAndResponse(
        debuggeeId: String, routingContext: RoutingContext, currWaitToken: String?,
    ) {
        // Lists every breakpoint of the debuggee under the fixed user "TMP_USER", with the four
        // optional filters left null.
        breakpointService.list(
            debuggeeId,
            "TMP_USER", // 默认tmp用户
            null,
            null,
            null,
            null, conn
        ) { ar ->
            if (ar.failed()) {
                routingContext.fail(ex("controller list breakpoint error, debuggeeId $debuggeeId", ar.cause()))
            }
            val resp: Any = try {
                // A breakpoint is dropped only when it is both final and has a CAPTURE action. For
                // example, a final LOG breakpoint and an active CAPTURE breakpoint both stay,
                // while a final CAPTURE breakpoint is removed.
                val breakpoints: List<BreakpointDTO> = ar.result()

                // ------------------------------ 如果状态为final且action为CAPTURE, 不返回
                val filterBreakpoints = breakpoints.stream()
                    .filter { bk -> (bk.state != BreakpointStateEnum.STATE_IS_FINAL.name || bk.action != "CAPTURE") }
                    .collect(Collectors.toList())

                // ------------------------------ 返回前转为UTC时间
                convert2ControllerTimeFormat(filterBreakpoints)

                // This listing sets the flag false, while the "init" and timeout replies set it
                // true.
                ControllerBreakpointsListResp(filterBreakpoints, currWaitToken, false)
            } catch (e: java.lang.Exception) {
                routingContext.fail(ex(e))
            }

            val response = routingContext.response()
                .setStatusCode(200)
                .putHeader("content-type", "application/json; charset=utf-8")
            response.end(Json.encode(resp))
        }
    }

    /**
     * Rewrites the given breakpoints in place and returns nothing, and a null list is ignored.
     * Only the three breakpoint times are turned back into UTC here, not hit times.
     */
    fun convert2ControllerTimeFormat(breakpoints: List<BreakpointDTO>?) {
        breakpoints?.forEach {
            it.createTime = if (it.createTime == null) null else it.createTime!!.common2UtcDate()
            it.finalTime = if (it.finalTime == null) null else it.finalTime!!.common2UtcDate()
            it.canaryExpireTime =
                if (it.canaryExpireTime == null) null else it.canaryExpireTime!!.common2UtcDate()
        }
    }

}

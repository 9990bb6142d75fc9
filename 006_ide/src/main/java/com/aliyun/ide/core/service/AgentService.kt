/*
 * Stores debuggee agents as rows and reads them back as DebuggeeDTO objects, passing results
 * through Vert.x callbacks on a connection the caller supplies. Registration builds a debuggee id
 * from the project and uniquifier and saves the whole DTO as JSON. Each lookup rebuilds the DTO
 * from that JSON and marks it inactive when its last motion time is too old. Heartbeats move that
 * time forward through updateMotionTime. Each DAO failure is passed to the caller's handler
 * unchanged.
 */
package com.aliyun.ide.core.service

import com.aliyun.ide.common.logger
import com.aliyun.ide.common.now
import com.aliyun.ide.common.parseJson
import com.aliyun.ide.common.secondsBetween
import com.aliyun.ide.common.sipHash24
import com.aliyun.ide.dal.dao.AgentDao
import com.aliyun.ide.dal.do_.AgentDO
import com.aliyun.ide.web.contract.dto.DebuggeeDTO

import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.json.Json
import io.vertx.ext.sql.SQLConnection

import java.util.ArrayList
import java.util.UUID

class AgentService {

    private val logger by logger()
    private val agentDao = AgentDao()

    /**
     * Staleness limit in seconds used by convert2DTO; the check is a strict greater-than, so a gap
     * of exactly 80 still counts as active.
     */
    private val OFFLINE_INTERVAL_SECONDS = 80

    companion object {
        /**
         * Prefix of every id built in add, so ids read as "dbg:<project hash>:<uniquifier
         * sipHash24>".
         */
        const val DUBUGGEE_ID_PREFIX = "dbg:"
    }

    fun add(conn: SQLConnection, debuggee: DebuggeeDTO, next: Handler<AsyncResult<String>>) {
        // Equal project and uniquifier always give the same id, so a re-registering agent gets the
        // same debuggee id. project and uniquifier must be non-null or the !! throws before
        // anything is written.
        val debuggeeId = DUBUGGEE_ID_PREFIX + debuggee.project!!.hashCode() + ":" + debuggee.uniquifier!!.sipHash24()
        // A fresh random agent id is made on every call, even for a debuggee id seen before.
        val agentId = UUID.randomUUID().toString()
        // Set before Json.encode below, so the stored JSON already carries the id and convert2DTO
        // gets it back.
        debuggee.id = debuggeeId
        val agentDO = AgentDO(
            null, now(), now(), "TMP_USER", 0,
            "active", now(), agentId, debuggee.project, debuggee.agentVersion,
            debuggee.project!!, debuggee.uniquifier!!, debuggee.id, Json.encode(debuggee)
        )

        agentDao.insert(agentDO, conn) {
            if (it.succeeded()) {
                next.handle(Future.succeededFuture(agentId))
            } else {
                next.handle(Future.failedFuture(it.cause()))
            }
        }

    }

    fun listByProjectAndVersion(
        project: String?, clientVersion: String?, conn: SQLConnection,
        next: Handler<AsyncResult<List<DebuggeeDTO>>>
    ) {
        agentDao.selectMulti(project, clientVersion, conn) {
            if (it.succeeded()) {
                val res = ArrayList<DebuggeeDTO>()
                it.result().forEach { r -> res.add(convert2DTO(r)) }
                next.handle(Future.succeededFuture(res))
            } else {
                next.handle(Future.failedFuture(it.cause()))
            }
        }
    }

    /**
     * A missing row is a success with a null result, not a failure, so callers must check for
     * null.
     */
    fun fetchByDebuggeeId(debuggeeId: String, conn: SQLConnection, next: Handler<AsyncResult<DebuggeeDTO>>) {
        agentDao.selectOneByDebuggeeId(debuggeeId, conn) {
            if (it.succeeded()) {
                val agentDO = it.result()
                if (agentDO == null) {
                    next.handle(Future.succeededFuture())
                } else {
                    val debuggeeDTO = convert2DTO(agentDO)
                    next.handle(Future.succeededFuture(debuggeeDTO))
                }
            } else {
                next.handle(Future.failedFuture(it.cause()))
            }
        }
    }

    /**
     * On a hit, the result pairs the stored agent id with the DTO; a miss succeeds with a null
     * result, as in fetchByDebuggeeId.
     */
    fun fetchByUk(
        project: String, uniquifier: String, conn: SQLConnection,
        next: Handler<AsyncResult<Pair<String, DebuggeeDTO>>>
    ) {
        agentDao.selectOneByUk(project, uniquifier, conn) {
            if (it.succeeded()) {

                val agentDO = it.result()
                if (agentDO == null) {
                    next.handle(Future.succeededFuture())
                } else {
                    val debuggeeDTO = convert2DTO(agentDO)
                    next.handle(Future.succeededFuture(Pair(agentDO.agentId!!, debuggeeDTO)))
                }

            } else {
                next.handle(Future.failedFuture(it.cause()))
            }
        }

    }

    private fun convert2DTO(agentDO: AgentDO): DebuggeeDTO {
        // The DTO is rebuilt only from the stored JSON column, so fields set in the row but not in
        // that JSON are not seen.
        val debuggeeDTO = parseJson(agentDO.debugeeContent!!, DebuggeeDTO::class.java)
        // Liveness is worked out on each read rather than stored: if secondsBetween gives 81 the
        // DTO is marked inactive, if it gives 80 it is not.
        debuggeeDTO!!.isInactive = secondsBetween(now(), agentDO.lastMotionTime!!) > this.OFFLINE_INTERVAL_SECONDS
        return debuggeeDTO
    }

    fun updateMotionTime(
        debuggeeId: String,
        lastMotionTime: String,
        conn: SQLConnection,
        next: Handler<AsyncResult<Int>>
    ) {
        this.agentDao.updateLastMotionTime(debuggeeId, lastMotionTime, conn) {
            if (it.succeeded()) {
                // Hands on the DAO's integer result as is.
                next.handle(Future.succeededFuture(it.result()))
            } else {
                next.handle(Future.failedFuture(it.cause()))
            }
        }
    }
}

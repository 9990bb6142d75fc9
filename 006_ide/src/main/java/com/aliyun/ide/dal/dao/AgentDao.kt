/*
 * Reads and writes rows of the agent table over a Vert.x SQLConnection supplied by the caller, and
 * reports every outcome through a callback handler rather than a return value. Insert copies the
 * object's fields into positional parameters and writes the generated key back onto the same
 * object. Every query maps its rows through one shared column-to-object method. Both single-row
 * lookups share one result handler, which yields null when nothing matches, and no method here
 * closes the connection.
 */
package com.aliyun.ide.dal.dao

import com.aliyun.ide.common.logger
import com.aliyun.ide.common.now
import com.aliyun.ide.dal.do_.AgentDO
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import io.vertx.ext.sql.ResultSet
import io.vertx.ext.sql.SQLConnection
import io.vertx.ext.sql.UpdateResult
import io.vertx.kotlin.core.json.get

class AgentDao {
    private val logger by logger()

    fun insert(agent: AgentDO, connection: SQLConnection, next: Handler<AsyncResult<AgentDO>>) {
        val sql = "INSERT INTO agent (create_time, modify_time, creator, deleted, `status`, last_motion_time, agent_id, agent_name, client_version, project, uniquifier, debuggee_id, debugee_content) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        // Parameter order must match the column list one to one, so agentVersion lands in
        // client_version and debugeeId in debuggee_id.
        connection.updateWithParams(
            sql,
            JsonArray()
                .add(agent.createTime)
                .add(agent.modifyTime)
                .add(agent.creator)
                .add(agent.deleted)
                .add(agent.status)
                .add(agent.lastMotionTime)
                .add(agent.agentId)
                .add(agent.agentName)
                .add(agent.agentVersion)
                .add(agent.project)
                .add(agent.uniquifier)
                .add(agent.debugeeId)
                .add(agent.debugeeContent)
        ) { ar: AsyncResult<UpdateResult> ->
            if (ar.failed()) {
                next.handle(Future.failedFuture(ar.cause()))
                return@updateWithParams
            }
            val result = ar.result()
            // Takes the first generated key and mutates the caller's own AgentDO, which is then
            // handed on as the success value.
            agent.pk = result.keys.getInteger(0)
            next.handle(Future.succeededFuture(agent))
        }
    }

    fun selectMulti(project: String?, clientVersion: String?, connection: SQLConnection, next: Handler<AsyncResult<List<AgentDO>>>) {
        val params = JsonArray()
        // The apply block runs only in the non-blank branch, so a parameter is added exactly when
        // its placeholder is. For example, project "p" with a blank clientVersion gives params
        // ["p"] and the condition "and project = ?".
        val projectCnd = if (project.isNullOrBlank()) "" else "and project = ?".apply { params.add(project) }
        val ccvCnd = if (clientVersion.isNullOrBlank()) "" else "and client_version = ?".apply { params.add(clientVersion) }
        // Returns at most the 100 newest rows that are not marked deleted; blank filters simply
        // drop out of the WHERE clause.
        val sql = "SELECT * FROM agent where deleted = 0 $projectCnd $ccvCnd order by create_time desc limit 100"
        connection.queryWithParams(sql, params) { rs: AsyncResult<ResultSet> ->
            if (rs.failed()) {
                logger.error("error select debuggee by project: $project and clientVersion: $clientVersion from db")
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            val agents = ArrayList<AgentDO>()
            val result = rs.result()
            // An empty result succeeds with an empty list, never with null.
            if (result.numRows == 0) {
                next.handle(Future.succeededFuture(agents))
                return@queryWithParams
            }
            for (row in result.rows) {
                agents.add(row2DO(row))
            }
            next.handle(Future.succeededFuture(agents))
        }
    }

    /**
     * Values are passed positionally, so this order must follow the AgentDO constructor. A column
     * missing from the row reaches the constructor as null.
     */
    private fun row2DO(row: JsonObject): AgentDO {
        return AgentDO(
            row["pk"],
            row["create_time"],
            row["modify_time"],
            row["creator"],
            row["deleted"],
            row["status"],
            row["last_motion_time"],
            row["agent_id"],
            row["agent_name"],
            row["agent_version"],
            row["project"],
            row["uniquifier"],
            row["debuggee_id"],
            row["debugee_content"]
        )
    }

    /**
     * Unlike selectMulti, this lookup does not filter on deleted.
     */
    fun selectOneByDebuggeeId(debuggee_id: String, connection: SQLConnection, next: Handler<AsyncResult<AgentDO?>>) {
        connection.queryWithParams("SELECT * FROM agent where debuggee_id = ?", JsonArray().add(debuggee_id)
        ) { rs -> handleSelectOneResult(rs, next) }
    }

    fun selectOneByUk(project: String, uniquifier: String, connection: SQLConnection, next: Handler<AsyncResult<AgentDO?>>) {
        connection.queryWithParams(
            "SELECT * FROM agent where project = ? and uniquifier = ?",
            JsonArray().add(project).add(uniquifier)
        ) { rs ->
            handleSelectOneResult(rs, next)
        }
    }

    /**
     * A failure is logged and passed on. Zero rows succeed with null, and otherwise only the first
     * row is mapped while any further rows are ignored.
     */
    private fun handleSelectOneResult(ar: AsyncResult<ResultSet>, next: Handler<AsyncResult<AgentDO?>>) {
        if (ar.failed()) {
            logger.error("error select agent", ar.cause())
            next.handle(Future.failedFuture(ar.cause()))
            return
        }
        val result = ar.result()
        if (result.numRows == 0) {
            next.handle(Future.succeededFuture())
            return
        }
        next.handle(Future.succeededFuture(row2DO(result.rows[0])))
    }

    /**
     * modify_time is stamped with now() in the same statement. The handler receives numRows of the
     * returned result, or null if no result set came back.
     */
    fun updateLastMotionTime(debuggeeId: String, lastMotionTime: String, conn: SQLConnection, next: Handler<AsyncResult<Int?>>) {
        conn.queryWithParams(
            "UPDATE agent SET last_motion_time = ?, modify_time = ?  where debuggee_id = ?",
            JsonArray().add(lastMotionTime).add(now()).add(debuggeeId)
        ) { rs ->
            if (rs.failed()) {
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            val set = rs.result()
            next.handle(Future.succeededFuture(set?.numRows))
        }
    }
}

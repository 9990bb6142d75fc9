/*
 * Stores and reads breakpoint records in the `breakpoint` table through the Vert.x asynchronous
 * SQL client. Each public method takes a caller-supplied SQLConnection and reports back through a
 * Handler. On failure the method logs the error and passes it on as a failed future. Rows are
 * turned into BreakpointDO objects by convert2DO, and the single-row lookups share
 * handleSelectOneResult, which yields a null result when nothing matches. Removal is a soft delete
 * that sets the `deleted` flag, and the list and unique-key lookups skip such rows. The connection
 * is neither opened nor closed here.
 */
package com.aliyun.ide.dal.dao

import com.aliyun.ide.common.logger
import com.aliyun.ide.common.now
import com.aliyun.ide.dal.do_.BreakpointDO
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import io.vertx.ext.sql.ResultSet
import io.vertx.ext.sql.SQLConnection
import io.vertx.kotlin.core.json.get

/**
 * The only state is the logger, so one instance can serve overlapping calls on different
 * connections.
 */
class BreakpointDao {
    private val logger by logger()

    fun insert(point: BreakpointDO, connection: SQLConnection, next: Handler<AsyncResult<BreakpointDO?>>) {
        val sql =
                "INSERT INTO breakpoint (create_time, modify_time, creator, deleted, status, action, action_type, path, line, " +
                        "breakpoint_id, debuggee_id, client_version, flag_content, full_content) " +
                        "VALUES (?, ?, ?, ?, ? , ? , ? , ? , ? , ? , ? , ? , ?, ?)"
        // The 14 placeholders are filled in column order: two separate now() calls set create_time
        // and modify_time, and every other value comes from the passed object.
        connection.updateWithParams(sql, JsonArray()
            .add(now())
            .add(now())
            .add(point.creator)
            .add(point.deleted)
            .add(point.status)
            .add(point.action)
            .add(point.actionType)
            .add(point.path)
            .add(point.line)
            .add(point.breakpointId)
            .add(point.debuggeeId)
            .add(point.clientVersion)
            .add(point.flagContent)
            .add(point.fullContent)
        ) { ar ->
            if (ar.failed()) {
                logger.error("insert breakpoint error", ar.cause())
                next.handle(Future.failedFuture(ar.cause()))
                return@updateWithParams
            }
            val result = ar.result()!!
            // The first generated key becomes the new primary key; the same object passed in is
            // updated and returned rather than a new one.
            point.pk = result.keys.getInteger(0)
            next.handle(Future.succeededFuture(point))
        }
    }

    fun updateFullContent(debuggeeId: String, breakpointId: String, fullContent: String,
                          connection: SQLConnection, next: Handler<AsyncResult<Int?>>) {
        val sql = "update breakpoint set full_content = ?, modify_time = ? where debuggee_id = ? and breakpoint_id = ?"
        val params = JsonArray().add(fullContent).add(now()).add(debuggeeId).add(breakpointId)
        // The handler receives the row count taken from the ResultSet, or null if there is no
        // result.
        connection.queryWithParams(sql, params) { rs: AsyncResult<ResultSet> ->
            if (rs.failed()) {
                logger.error("error update full content in breakpoint: $breakpointId from db")
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            next.handle(Future.succeededFuture(rs.result()?.numRows))
        }
    }

    fun selectMulti(debuggeeId: String, creator: String, status: String?, action: String?, actionType: String?, clientVersion: String?,
                    connection: SQLConnection, next: Handler<AsyncResult<MutableList<BreakpointDO>>>) {
        val paramValues = JsonArray().add(debuggeeId).add(creator)
        // Each optional filter adds its parameter only when its clause is used, so parameters stay
        // in placeholder order. For example, status "ACTIVE", a blank action and actionType, and
        // clientVersion "2" give params [debuggeeId, creator, "ACTIVE", "2"] and the clauses "and
        // status=? and client_version=?".
        val statusCond = if (status.isNullOrBlank()) "" else "and status=?".also { paramValues.add(status) }
        val actionCond = if (action.isNullOrBlank()) "" else "and action=?".also { paramValues.add(action) }
        val actionTypeCond = if (actionType.isNullOrBlank()) "" else "and action_type=?".also { paramValues.add(actionType) }
        val clientVersionCond = if (clientVersion.isNullOrBlank()) "" else "and client_version=?".also { paramValues.add(clientVersion) }
        // At most 100 rows come back, and no ORDER BY fixes which ones.
        val sql = "SELECT * FROM breakpoint where debuggee_id = ? and creator = ? and deleted = 0  $statusCond $actionCond $actionTypeCond $clientVersionCond limit 100"
        connection.queryWithParams(sql, paramValues) { rs: AsyncResult<ResultSet> ->
            if (rs.failed()) {
                logger.error("error select breakpoint from db, debuggeeId: $debuggeeId")
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            val points: MutableList<BreakpointDO> = mutableListOf()
            val result = rs.result()!!
            // A query with no rows still succeeds, with an empty mutable list rather than null.
            if (result.numRows == 0) {
                next.handle(Future.succeededFuture(points))
                return@queryWithParams
            }
            result.rows.forEach { row -> points.add(convert2DO(row)) }
            next.handle(Future.succeededFuture(points))
        }
    }

    fun selectOneById(debuggeeId: String, breakpointId: String,
                      connection: SQLConnection, next: Handler<AsyncResult<BreakpointDO?>>) {
        // This lookup has no `deleted` condition, so soft-deleted rows are returned too.
        connection.queryWithParams("SELECT * FROM breakpoint where " +
                " debuggee_id = ? and breakpoint_id = ?", JsonArray().add(debuggeeId).add(breakpointId)) { rs: AsyncResult<ResultSet> ->
            handleSelectOneResult(rs, next)
        }
    }

    fun selectBreakpointFlagById(debuggeeId: String, breakpointId: String,
                                 connection: SQLConnection, next: Handler<AsyncResult<BreakpointDO?>>) {
        // full_content is left out of the column list, so the object built from this row carries
        // null for that field.
        val sql = "SELECT pk, create_time, modify_time, creator, deleted, status, action, action_type, path, line, " +
                "breakpoint_id, debuggee_id, client_version, flag_content FROM breakpoint " +
                "where  debuggee_id = ? and breakpoint_id = ?"
        connection.queryWithParams(sql, JsonArray().add(debuggeeId).add(breakpointId)) { rs: AsyncResult<ResultSet> ->
            handleSelectOneResult(rs, next)
        }
    }

    fun selectOneByUk(debuggeeId: String, action: String, actionType: String?, path: String, line: Int,
                      connection: SQLConnection, next: Handler<AsyncResult<BreakpointDO?>>) {
        val paramValues = JsonArray().add(debuggeeId).add(action)
        // The action_type parameter must be added before path and line because its placeholder
        // comes before theirs in the SQL.
        val actionTypeCond = if (actionType.isNullOrBlank()) "" else "and action_type = ?".also { paramValues.add(actionType) }
        paramValues.add(path).add(line)
        val sql = "SELECT * FROM breakpoint where debuggee_id = ? and action = ? " +
                "$actionTypeCond and path = ? and line = ? and deleted = 0 "
        connection.queryWithParams(sql, paramValues) { rs: AsyncResult<ResultSet> ->
            handleSelectOneResult(rs, next)
        }
    }


    private fun handleSelectOneResult(rs: AsyncResult<ResultSet>, next: Handler<AsyncResult<BreakpointDO?>>) {
        if (rs.failed()) {
            logger.error("error select breakpoint", rs.cause())
            next.handle(Future.failedFuture(rs.cause()))
            return
        }
        val result = rs.result()!!
        if (result.numRows == 0) {
            // A succeeded future with no value signals "not found" to the caller as a null result.
            next.handle(Future.succeededFuture())
            return
        }
        // If several rows match, only the first is used.
        val o = result.rows[0]
        val point = convert2DO(o)
        next.handle(Future.succeededFuture(point))
    }

    private fun convert2DO(row: JsonObject): BreakpointDO {
        // Values are passed by position, so this order must match the BreakpointDO constructor.
        // Each value's type is inferred from the matching constructor parameter through the Kotlin
        // JsonObject get operator.
        return BreakpointDO(
            row["pk"],
            row["create_time"],
            row["modify_time"],
            row["creator"],
            row["deleted"],
            row["status"],
            row["action"],
            row["action_type"],
            row["path"],
            row["line"],
            row["breakpoint_id"],
            row["debuggee_id"],
            row["client_version"],
            row["flag_content"],
            row["full_content"],
        )
    }

    // soft delete: marks the row as deleted
    fun deleteById(debuggeeId: String, breakpointId: String, clientVersion: String?, connection: SQLConnection,
                   next: Handler<AsyncResult<Int?>>) {
        // Parameter order follows the SQL: modify_time first, then the two ids, then the optional
        // client_version.
        val params = JsonArray()
            .add(now())
            .add(debuggeeId)
            .add(breakpointId)
        // With a blank or null clientVersion, every row with this debuggee and breakpoint id is
        // marked deleted. Otherwise only the row with that version is marked.
        val clientVersionCond = if (clientVersion.isNullOrBlank()) "" else "and client_version = ?"
            .also { params.add(clientVersion) }
        val sql = "UPDATE breakpoint SET deleted = 1, modify_time = ? where debuggee_id = ? and breakpoint_id = ? $clientVersionCond "
        connection.queryWithParams(sql, params) { rs: AsyncResult<ResultSet> ->
            if (rs.failed()) {
                logger.error("error delete breakpoint: $breakpointId from db", rs.cause())
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            // The handler receives the affected-row count from the ResultSet. Zero means no row
            // matched.
            next.handle(Future.succeededFuture(rs.result()?.numRows))
        }
    }
}

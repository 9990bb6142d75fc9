/*
 * Reads and writes rows of the breakpoint_hit table over a Vert.x SQLConnection that the caller
 * supplies and keeps owning, since nothing here closes it. No method returns a value; each reports
 * its outcome through the given Handler, and on a database failure it logs and passes the cause
 * on. insert stores a hit and writes the generated key back into it. existUk counts rows by
 * debuggee, breakpoint and hit time, deleted rows included. The two select methods return only
 * rows with deleted = 0 and turn each row into an object through convert2DO.
 */
package com.aliyun.ide.dal.dao

import com.aliyun.ide.common.logger
import com.aliyun.ide.dal.do_.BreakpointHitDO
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.json.JsonArray
import io.vertx.core.json.JsonObject
import io.vertx.ext.sql.SQLConnection
import io.vertx.ext.sql.UpdateResult
import io.vertx.kotlin.core.json.get

class BreakpointHitDao {
    private val logger by logger()

    /**
     * On success the handler receives the same object it was given, now with pk set; on failure pk
     * is left as it was.
     */
    fun insert(hit: BreakpointHitDO, connection: SQLConnection, next: Handler<AsyncResult<BreakpointHitDO?>>) {
        // The column order here must match the order of the add calls below, because the
        // placeholders bind by position.
        val sql =
            "INSERT INTO breakpoint_hit (create_time, modify_time, deleted, hit_time, breakpoint_id, debuggee_id, hit_token, full_content)" +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?);"
        connection.updateWithParams(sql, JsonArray()
                .add(hit.createTime)
                .add(hit.modifyTime)
                .add(hit.deleted)
                .add(hit.hitTime)
                .add(hit.breakpointId)
                .add(hit.debuggeeId)
                .add(hit.hitToken)
                .add(hit.fullContent)
        ) { ar ->
            if (ar.failed()) {
                logger.error("insert breakpoint_hit error", ar.cause())
                next.handle(Future.failedFuture(ar.cause()))
                return@updateWithParams
            }
            val updateResult = ar.result() as UpdateResult
            // the generated primary key is the first returned key
            hit.pk = updateResult.keys.getInteger(0)
            next.handle(Future.succeededFuture(hit))
        }
    }

    /**
     * Reports true when at least one row, deleted or not, has all three values; for example a
     * count of 2 yields true.
     */
    fun existUk(debuggeeId: String, breakpointId: String, hitTime: String, connection: SQLConnection,
                next: Handler<AsyncResult<Boolean>>) {
        connection.queryWithParams(
                "SELECT count(*) as total FROM breakpoint_hit where  debuggee_id = ? and breakpoint_id = ? and hit_time = ?",
                JsonArray().add(debuggeeId).add(breakpointId).add(hitTime)
        ) { rs ->
            if (rs.failed()) {
                logger.error("error breakpoint_hit existUk", rs.cause())
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            // count(*) always yields exactly one row, so rows[0] exists whenever the query
            // succeeds.
            val total = rs.result().rows[0].getInteger("total")
            next.handle(Future.succeededFuture(total > 0))
        }
    }

    /**
     * Hands back null when no row matches; if several rows match, only the first one returned is
     * used.
     */
    fun selectHitToken(debuggeeId: String, breakpointId: String, hitToken: String, connection: SQLConnection,
                       next: Handler<AsyncResult<BreakpointHitDO?>>) {
        val sql = "SELECT * FROM breakpoint_hit where debuggee_id = ? and breakpoint_id = ? and hit_token = ? and deleted = 0 "
        val paramValues = JsonArray().add(debuggeeId).add(breakpointId).add(hitToken)
        connection.queryWithParams(sql, paramValues) { rs ->
            if (rs.failed()) {
                logger.error("error select breakpoint hit from db, debuggeeId: $debuggeeId, breakpointId: $breakpointId, hitToken: $hitToken")
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            val result = rs.result()
            if (result.numRows == 0) {
                next.handle(Future.succeededFuture(null))
                return@queryWithParams
            }
            val resultSet = result.rows[0]
            val hitDO = convert2DO(resultSet)
            next.handle(Future.succeededFuture(hitDO))
        }
    }

    /**
     * Returns one page of hits, newest first. With prevHitToken "abc", offset 20 and pageSize 10
     * the parameters become [debuggeeId, breakpointId, "abc", 20, 10], and "limit 20, 10" skips 20
     * rows and returns the next 10.
     */
    fun selectMulti(debuggeeId: String, breakpointId: String, prevHitToken: String?, offset: Int, pageSize: Int, connection: SQLConnection,
                    next: Handler<AsyncResult<List<BreakpointHitDO>>>) {
        val paramValues = JsonArray()
        paramValues.add(debuggeeId)
        paramValues.add(breakpointId)
        var hitTokenCondition = "and hit_token > ?"
        // A null or blank token drops both the clause and its parameter, so the count of
        // placeholders still matches the count of parameters.
        if (prevHitToken.isNullOrBlank()) {
            hitTokenCondition = ""
        } else {
            paramValues.add(prevHitToken)
        }
        // Offset and pageSize must be added last because they bind to the two trailing limit
        // placeholders.
        paramValues.add(offset)
        paramValues.add(pageSize)
        val sql = "SELECT * FROM breakpoint_hit where debuggee_id = ? and breakpoint_id = ? $hitTokenCondition and deleted = 0 " +
                "order by hit_time desc limit ?, ?"
        connection.queryWithParams(sql, paramValues) { rs ->
            if (rs.failed()) {
                logger.error("error select breakpoint hit from db, debuggeeId: $debuggeeId, breakpointId: $breakpointId")
                next.handle(Future.failedFuture(rs.cause()))
                return@queryWithParams
            }
            val hits = mutableListOf<BreakpointHitDO>()
            val result = rs.result()
            // No matches produce an empty list rather than null.
            if (result.numRows == 0) {
                next.handle(Future.succeededFuture(hits))
                return@queryWithParams
            }
            for (resultSet in result.rows) {
                hits.add(convert2DO(resultSet))
            }
            next.handle(Future.succeededFuture(hits))
        }
    }

    /**
     * Maps snake_case column names to fields. deleted is read as a Number and then converted with
     * toInt, so any numeric type the driver returns fits the Int field.
     */
    fun convert2DO(row: JsonObject): BreakpointHitDO {
        val breakpointHitDO = row.run {
            BreakpointHitDO(
                    pk = get("pk"),
                    createTime = get("create_time"),
                    modifyTime = get("modify_time"),
                    deleted = get<Number>("deleted").toInt(),
                    hitTime = get("hit_time"),
                    breakpointId = get("breakpoint_id"),
                    debuggeeId = get("debuggee_id"),
                    hitToken = get("hit_token"),
                    fullContent = get("full_content")
            )
        }
        return breakpointHitDO
    }
}

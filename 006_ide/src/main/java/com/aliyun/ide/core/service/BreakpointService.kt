/*
 * Stores debugger breakpoints and their hits through two DAOs on a SQL connection supplied by the
 * caller, and reports every outcome through a Vert.x async handler. A breakpoint row first holds
 * only the request JSON as flag content, written by add. complete later writes the full JSON,
 * marks it final and records one hit row per hit time. The fetch methods rebuild DTOs from the
 * stored JSON, preferring full content over flag content, and the hit fetches merge hit rows into
 * the breakpoint. Chained DAO steps are nested callbacks, so each step runs only after the
 * previous one succeeds, and the first failure goes straight to next.
 */
package com.aliyun.ide.core.service

import com.aliyun.ide.common.commonDate2Millis
import com.aliyun.ide.common.ex
import com.aliyun.ide.common.logger
import com.aliyun.ide.common.md5
import com.aliyun.ide.common.now
import com.aliyun.ide.common.nowMS
import com.aliyun.ide.common.parseJson
import com.aliyun.ide.core.model.BreakpointStateEnum
import com.aliyun.ide.dal.dao.BreakpointDao
import com.aliyun.ide.dal.dao.BreakpointHitDao
import com.aliyun.ide.dal.do_.BreakpointDO
import com.aliyun.ide.dal.do_.BreakpointHitDO
import com.aliyun.ide.web.contract.dto.BreakpointDTO
import com.aliyun.ide.web.contract.dto.BreakpointHitDTO
import com.aliyun.ide.web.contract.dto.DebuggeeDTO
import com.aliyun.ide.web.contract.dto.StatusMessageDTO
import io.vertx.core.AsyncResult
import io.vertx.core.Future.failedFuture
import io.vertx.core.Future.succeededFuture
import io.vertx.core.Handler
import io.vertx.core.json.Json
import io.vertx.ext.sql.SQLConnection
import java.util.stream.Collectors
import org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric
import org.apache.commons.lang3.StringUtils.left
import org.apache.commons.lang3.StringUtils.replace
import org.apache.commons.lang3.StringUtils.rightPad

class BreakpointService {
    private val log by logger()

    private val breakpointDao: BreakpointDao = BreakpointDao()
    private val breakpointHitDao: BreakpointHitDao = BreakpointHitDao()

    companion object {
        // Replaces the "dbg:" part of a debuggee id, so a breakpoint id carries its debuggee id.
        const val BREAKPOINT_ID_PREFIX = "bkp:"
    }

    fun add(conn: SQLConnection, point: BreakpointDTO, debuggee: DebuggeeDTO, next: Handler<AsyncResult<String>>) {
        // For debuggee "dbg:abc" at a millisecond count ending in 4567, with random "xY", the id
        // is "bkp:abc-4567xY". The remainder is not padded, so 7 ms gives "-7", and the ids vary
        // in length. Uniqueness rests on the remainder plus two random characters.
        point.id = replace(debuggee.id, "dbg:", BREAKPOINT_ID_PREFIX) + "-" + (System.currentTimeMillis() % 10000) + randomAlphanumeric(2)

        // location must be non-null, or the !! throws before any insert and next is never called.
        // The row starts active. flagContent holds the request JSON, which already includes the
        // new id. fullContent stays null until complete fills it.
        val d = BreakpointDO(
                pk = null,
                createTime = now(),
                modifyTime = now(),
                creator = "TMP_USER",
                deleted = 0,
                status = "active",
                action = point.action,
                actionType = point.actionType,
                path = point.location!!.path,
                line = point.location!!.line,
                breakpointId = point.id,
                debuggeeId = debuggee.id,
                clientVersion = debuggee.agentVersion,
                flagContent = Json.encode(point),
                fullContent = null
        )

        breakpointDao.insert(d, conn) {
            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@insert
            }

            // The generated id reaches the caller only after the insert succeeds.
            next.handle(succeededFuture(point.id))
        }
    }

    /**
     * A missing row is reported as a success with null, not as a failure; see convertFetchResult.
     */
    fun fetchId(debuggeeId: String, breakpointId: String, conn: SQLConnection, next: Handler<AsyncResult<BreakpointDTO?>>) {
        this.breakpointDao.selectOneById(debuggeeId, breakpointId, conn) { convertFetchResult(it, next) }
    }

    /**
     * Returns the breakpoint merged with one page of at most 100 hit rows, starting at offset 0
     * and bounded by prevHitToken as the DAO applies it. The second value is the token of the
     * first row returned, or null when the page is empty. A missing breakpoint is a failure here.
     */
    fun fetchHits(debuggeeId: String, breakpointId: String, prevHitToken: String?, conn: SQLConnection,
                  next: Handler<AsyncResult<Pair<BreakpointDTO, String?>>>) {
        // 先检查断点存在标志
        breakpointDao.selectBreakpointFlagById(debuggeeId, breakpointId, conn) {
            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@selectBreakpointFlagById
            }

            if (it.result() == null) {
                next.handle(failedFuture("not find breakpoint $breakpointId, debuggeeId $debuggeeId"))
                return@selectBreakpointFlagById
            }

            // 查hits
            breakpointHitDao.selectMulti(debuggeeId, breakpointId, prevHitToken, 0, 100, conn) { hitsRst ->

                if (hitsRst.failed()) {
                    next.handle(failedFuture(hitsRst.cause()))
                    return@selectMulti
                }

                val hits = hitsRst.result()
                if (hits == null) {
                    next.handle(failedFuture("not find breakpoint hits, breakpointId $breakpointId, debuggeeId $debuggeeId"))
                    return@selectMulti
                }

                // The flag result cannot be null here, because the null case returned above.
                val point = mergeHits(it.result()!!, hits)
                val nextToken = if (hits.isEmpty()) null else hits[0].hitToken

                next.handle(succeededFuture(Pair(point, nextToken)))
            }
        }
    }

    /**
     * Unlike fetchId, both a missing breakpoint and a missing hit for the token end in a failure.
     */
    fun fetchHitToken(debuggeeId: String, breakpointId: String, hitToken: String, conn: SQLConnection, next: Handler<AsyncResult<BreakpointDTO>>) {
        breakpointDao.selectBreakpointFlagById(debuggeeId, breakpointId, conn) {
            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@selectBreakpointFlagById
            }

            if (it.result() == null) {
                next.handle(failedFuture("not find breakpoint $breakpointId, debuggeeId $debuggeeId"))
                return@selectBreakpointFlagById
            }
            breakpointHitDao.selectHitToken(debuggeeId, breakpointId, hitToken, conn) { hit ->

                if (hit.failed()) {
                    next.handle(failedFuture(hit.cause()))
                    return@selectHitToken
                }

                if (hit.result() == null) {
                    next.handle(failedFuture("not find breakpoint hit, breakpointId $breakpointId, debuggeeId $debuggeeId, hitToken $hitToken"))
                    return@selectHitToken
                }

                val point = mergeHits(it.result()!!, listOf(hit.result()!!))
                next.handle(succeededFuture(point))
            }
        }
    }

    /**
     * Each hit row stores a whole breakpoint JSON. Only the first hit in that JSON is kept, and
     * rows without one are dropped, so three rows where one has an empty hit list give two hits.
     * The status is replaced by the first row's status only when that status is non-null.
     */
    private fun mergeHits(breakpoint: BreakpointDO, hits: List<BreakpointHitDO>): BreakpointDTO {
        val point = DO2DTO(breakpoint)
        point.hits = hits.stream()
                .map { DO2HitStatusPair(it).first }
                .filter { hit -> hit != null }
                .map { hit -> hit!! }
                .collect(Collectors.toList())

        if (hits.isNotEmpty()) {
            val newHitStatus = DO2HitStatusPair(hits[0]).second
            if (newHitStatus != null) {
                point.status = newHitStatus
            }
        }

        return point
    }

    fun fetchUk(debuggeeId: String, action: String, actionType: String?, path: String, line: Int,
                connection: SQLConnection, next: Handler<AsyncResult<BreakpointDTO?>>) {
        breakpointDao.selectOneByUk(debuggeeId, action, actionType, path, line, connection) { convertFetchResult(it, next) }
    }

    /**
     * Shared by fetchId and fetchUk: a failure is passed on, a null row becomes a null success,
     * and anything else is converted.
     */
    private fun convertFetchResult(ar: AsyncResult<BreakpointDO?>, next: Handler<AsyncResult<BreakpointDTO?>>) {
        if (ar.failed()) {
            next.handle(failedFuture(ar.cause()))
            return
        }

        if (ar.result() == null) {
            next.handle(succeededFuture(null))
            return
        }

        val point = DO2DTO(ar.result()!!)
        next.handle(succeededFuture(point))
    }

    /**
     * fullContent exists only after complete has run, so a completed breakpoint is read from its
     * final JSON. The !! throws if parseJson returns null.
     */
    private fun DO2DTO(result: BreakpointDO): BreakpointDTO {
        return if (result.fullContent != null) {
            parseJson(result.fullContent!!, BreakpointDTO::class.java)!!
        } else {
            parseJson(result.flagContent!!, BreakpointDTO::class.java)!!
        }
    }

    /**
     * Requires the stored JSON to have a non-null hits list. The status is returned even when the
     * list is empty.
     */
    private fun DO2HitStatusPair(hit: BreakpointHitDO): Pair<BreakpointHitDTO?, StatusMessageDTO?> {
        val bkDTO = parseJson(hit.fullContent!!, BreakpointDTO::class.java)!!
        return if (bkDTO.hits!!.isNotEmpty()) {
            Pair(bkDTO.hits!![0], bkDTO.status)
        } else {
            Pair(null, bkDTO.status)
        }
    }

    /**
     * The filters go to the DAO unchanged, and every row returned becomes a DTO.
     */
    fun list(debuggeeId: String, creator: String, status: String?, action: String?, actionType: String?, clientVersion: String?,
             conn: SQLConnection, next: Handler<AsyncResult<List<BreakpointDTO>>>) {
        breakpointDao.selectMulti(debuggeeId, creator, status, action, actionType, clientVersion, conn) {
            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@selectMulti
            }

            val points = ArrayList<BreakpointDTO>()
            for (pointDO in it.result()) {
                points.add(DO2DTO(pointDO))
            }

            next.handle(succeededFuture(points))
        }
    }

    /**
     * Both DTOs must carry the same id. Otherwise this throws on the caller's thread instead of
     * reporting through next.
     */
    fun complete(debuggeeId: String, bkFlag: BreakpointDTO, full: BreakpointDTO, conn: SQLConnection,
                 next: Handler<AsyncResult<BreakpointHitDO>>) {

        if (bkFlag.id != full.id) {
            throw ex("cannot fill data when breakpointId not same ${bkFlag.id} != ${full.id}")
        }


        // With no hits, the current time is used as the hit time, so a hit row is still written
        // and finalTime stays unset.
        var hitTime: String = nowMS()
        if (full.hits.isNullOrEmpty()) {
            log.warn("breakpoint ${bkFlag.id} " + " hit failed")
        } else {
            if (full.hits!!.size > 1) {
                log.warn("breakpoint ${bkFlag.id}" + " hits have more than 1(actually ${full.hits!!.size}) hit content, will less part of hits")
            }

            // Only the first hit's time is used. Any extra hits remain inside the stored JSON.
            hitTime = full.hits!![0].hitTime!!
            full.finalTime = hitTime
        }

        // Fields the final report left blank are taken from the breakpoint as first requested.
        if ((full.action.isNullOrBlank())) {
            full.action = bkFlag.action
        }

        if ((full.actionType.isNullOrBlank())) {
            full.actionType = bkFlag.actionType
        }

        if ((full.logMessageFormat.isNullOrBlank())) {
            full.logMessageFormat = bkFlag.logMessageFormat
        }

        if ((full.logLevel.isNullOrBlank())) {
            full.logLevel = bkFlag.logLevel
        }

        if (full.labels == null) {
            full.labels = bkFlag.labels
        }

        // The state is set before encoding, so both the breakpoint row and the hit row store the
        // final state.
        full.state = BreakpointStateEnum.STATE_IS_FINAL.name

        // 全量断点落库
        breakpointDao.updateFullContent(debuggeeId, bkFlag.id!!, Json.encode(full), conn) {

            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@updateFullContent
            }

            // 命中断点落库
            this.breakpointHitDao.existUk(debuggeeId, bkFlag.id!!, hitTime, conn) { exist ->
                if (exist.failed()) {
                    next.handle(failedFuture(exist.cause()))
                    return@existUk
                }

                if (exist.result()) {
                    log.warn("breakpoint hit has been existed, debuggeeId $debuggeeId, breakpointId ${bkFlag.id}, hitTime $hitTime")
                    // A duplicate hit counts as success, with a null result instead of a row.
                    next.handle(succeededFuture(null))
                    return@existUk
                } else {
                    val nowTime = now()
                    val hitDO = BreakpointHitDO(
                            pk = null,
                            createTime = nowTime,
                            modifyTime = nowTime,
                            deleted = 0,
                            hitTime = hitTime,
                            breakpointId = bkFlag.id!!,
                            debuggeeId = debuggeeId,
                            hitToken = genHitToken(hitTime, debuggeeId, bkFlag.id!!),
                            fullContent = Json.encode(full))

                    this.breakpointHitDao.insert(hitDO, conn) {
                        if (it.failed()) {
                            next.handle(failedFuture(it.cause()))
                            return@insert
                        }

                        log.info("breakpoint hit insert success, breakpointId ${bkFlag.id}, pk ${it.result()?.pk}")
                        next.handle(succeededFuture(it.result()))
                    }
                }
            }
        }
    }

    /**
     * The millisecond time is right-padded with zeros to 13 characters. 1700000000000 stays as it
     * is, and "99999" becomes "9999900000000". At most 19 characters of the md5 of debuggee id,
     * breakpoint id and hit time follow. Hits with the same three values get the same token.
     */
    private fun genHitToken(hitTime: String, debuggeeId: String, breakpointId: String): String {
        val hitTimestamp = rightPad(hitTime.commonDate2Millis().toString(), 13, "0")
        val hitMd5 = left("$debuggeeId$breakpointId$hitTime".md5(), 19)
        return "$hitTimestamp$hitMd5"
    }

    /**
     * The count comes from the DAO, which also receives the optional clientVersion.
     */
    fun delete(debuggeeId: String, breakpointId: String, clientVersion: String?, conn: SQLConnection, next: Handler<AsyncResult<Int>>) {
        breakpointDao.deleteById(debuggeeId, breakpointId, clientVersion, conn) {
            if (it.failed()) {
                next.handle(failedFuture(it.cause()))
                return@deleteById
            }

            next.handle(succeededFuture(it.result()))
        }
    }

}

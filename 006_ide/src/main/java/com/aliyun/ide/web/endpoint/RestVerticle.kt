/*
 * Starts the HTTP server that serves the debugger routes, the controller routes and the health
 * checks. start waits for MetaService.init to supply the configuration and an SQL connection. It
 * then builds both processors from them, with the controller processor also getting the Vert.x
 * shared data. After that it reads the port and calls createRestApp. The start promise completes
 * only after listen succeeds and fails if listen fails. stop closes the connection opened during
 * init.
 */
package com.aliyun.ide.web.endpoint

import com.aliyun.ide.common.logger
import com.aliyun.ide.core.service.MetaService
import com.aliyun.ide.web.endpoint.processor.ControllerDebuggerBridge
import com.aliyun.ide.web.endpoint.processor.ControllerRestProcessor
import com.aliyun.ide.web.endpoint.processor.DebuggerRestProcessor

import io.vertx.core.AbstractVerticle
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import io.vertx.ext.healthchecks.HealthCheckHandler
import io.vertx.ext.healthchecks.Status
import io.vertx.ext.sql.SQLConnection
import io.vertx.ext.web.Router
import io.vertx.ext.web.RoutingContext
import io.vertx.ext.web.handler.BodyHandler
import io.vertx.kotlin.core.http.httpServerOptionsOf
import io.vertx.kotlin.core.json.get

import java.util.concurrent.TimeUnit

class RestVerticle : AbstractVerticle() {
    private val logger by logger()
    private lateinit var conf: JsonObject
    /**
     * Assigned only inside the MetaService.init callback; stop reads it, so stopping before that
     * callback has run throws for an uninitialized lateinit property.
     */
    private lateinit var conn: SQLConnection
    private lateinit var controllerRestProcessor: ControllerRestProcessor
    private lateinit var debuggerRestProcessor: DebuggerRestProcessor

    override fun start(startPromise: Promise<Void>) {
        println(System.getProperty("user.dir"))
        println(System.getProperty("user.home"))

        val start = System.nanoTime()
        // The callback's result is a pair: first is the configuration object, second is the SQL
        // connection.
        MetaService.init(vertx) { ar ->
            conf = ar.result().first
            conn = ar.result().second
            val data = vertx.sharedData()
            controllerRestProcessor = ControllerRestProcessor(conn, data)
            debuggerRestProcessor = DebuggerRestProcessor(conn)

            // The port comes from the nested server object of the configuration.
            val port = conf.getJsonObject("server").get<Int>("port")
            createRestApp(startPromise, port) {
                // The promise completes before the log line. The elapsed time is truncated to
                // milliseconds, so 1,500,400,000 ns is logged as 1500.
                startPromise.complete()
                logger.info(
                    "app-observer-server started on port $port in ${
                        TimeUnit.MILLISECONDS.convert(
                            System.nanoTime() - start,
                            TimeUnit.NANOSECONDS
                        )
                    } milliseconds"
                )
            }
        }
    }

    /**
     * On success the server reports through next; a failed listen goes straight to
     * startPromise.fail, so next never runs.
     */
    private fun createRestApp(startPromise: Promise<Void>, port: Int, next: Handler<AsyncResult<Void>>) {
        // Connections idle for two minutes are closed.
        val server = vertx.createHttpServer(
            httpServerOptionsOf(
                idleTimeout = 2,
                idleTimeoutUnit = TimeUnit.MINUTES,
                logActivity = true
            )
        )
        val router = Router.router(vertx)
        router.apply {
            route("/").handler { startPage(it) }
            // Catches failures from every route, including those under both prefixes.
            route("/*").failureHandler { failureHandler(it) }
            // vertx Health checks
            get("/health").handler(createHealthCheckHandler())
            // debuggees handlers
            val pluginPrefix = "/v2/debugger/debuggees"
            get(pluginPrefix).handler { debuggerRestProcessor.listDebuggee(it) }
            // These GET and DELETE routes come before the body handler, so they are matched
            // without body parsing.
            delete("$pluginPrefix/:debuggeeId/breakpoints/:breakpointId").handler { debuggerRestProcessor.deleteDebuggeeBreakpoint(it) }
            get("$pluginPrefix/:debuggeeId/breakpoints/:breakpointId").handler { debuggerRestProcessor.getDebuggeeBreakpoint(it) }
            get("$pluginPrefix/:debuggeeId/breakpoints").handler { debuggerRestProcessor.debuggerListDebuggeeBreakpoints(it) }
            // Must come before the POST and the clearAll DELETE below so that their handlers can
            // read the request body.
            route("$pluginPrefix*").handler(BodyHandler.create())
            post("$pluginPrefix/:debuggeeId/breakpoints/set").handler { debuggerRestProcessor.setDebuggeeBreakpoints(it) }
            delete("$pluginPrefix/clearAll").handler { debuggerRestProcessor.clearAllData(it) }

            // agent handlers
            val agentPrefix = "/v2/controller/debuggees"
            // Parses bodies for every agent route registered after it, such as register and the
            // breakpoint update.
            route("$agentPrefix/*").handler(BodyHandler.create())

            // In the GET that follows, the heartbeat handler runs first. The listing handler is
            // reached only if the heartbeat handler passes the request on with next().
            post("$agentPrefix/register").handler { controllerRestProcessor.registerDebuggee(it) }
            get("$agentPrefix/:debuggeeId/breakpoints")
                .handler { controllerRestProcessor.controllerHeartbeatReport(it) }
                .handler { controllerRestProcessor.controllerListDebuggeeBreakpoints(it) }
            put("$agentPrefix/:debuggeeId/breakpoints/:breakpointId").handler {
                controllerRestProcessor.updateDebuggeeBreakpoint(
                    it
                )
            }
        }

        // The router handles every request on this server.
        server.requestHandler(router).listen(port) { http ->
            if (http.succeeded()) {
                next.handle(Future.succeededFuture<Void>())
            } else {
                startPromise.fail(http.cause())
            }
        }
    }

    private fun startPage(routingContext: RoutingContext) {
        routingContext.response().putHeader("content-type", "text/html")
            .end("app-observer-server started.")
    }

    private fun failureHandler(routingContext: RoutingContext) {
        val statusCode = routingContext.statusCode()
        // Echoes the failure's status code, with the request body when there is one and a fixed
        // text otherwise.
        routingContext.response().setStatusCode(statusCode).end(routingContext.bodyAsString ?: "response failed")
    }

    private fun createHealthCheckHandler(): HealthCheckHandler {
        val handler = HealthCheckHandler.create(vertx)
        // The biz check reports the bridge's breakpoint and debuggee markers, each JSON-encoded
        // into a string.
        handler.register("biz") { promise ->
            promise.complete(
                Status.OK(
                    JsonObject()
                        .put("breakpoint", Json.encode(ControllerDebuggerBridge.markBreakpoint))
                        .put("debuggee", Json.encode(ControllerDebuggerBridge.markDebuggee))
                )
            )
        }
        // This check has a 1000 ms timeout.
        handler.register(
            "memory", 1000
        ) { promise: Promise<Status?> ->
            val mb = 1024 * 1024
            val info = Runtime.getRuntime()
            val free: Long = info.freeMemory()
            val total: Long = info.totalMemory()
            // Used memory is the allocated heap minus its free part, e.g. total 512 MB and free
            // 200 MB give 312 MB.
            val inUse = total - free
            val max: Long = info.maxMemory()
            // Integer division truncates each figure to whole megabytes, so 1.9 MB reports as 1.
            promise.complete(
                Status.OK(
                    JsonObject()
                        .put("available-mb", free / mb)
                        .put("usedSize-mb", inUse / mb)
                        .put("total-mb", total / mb)
                        .put("max-mb", max / mb)
                )
            )
        }
        return handler
    }


    override fun stop() {
        super.stop()
        // The parent stop runs first; then the connection obtained at start is closed.
        conn.close()
    }
}

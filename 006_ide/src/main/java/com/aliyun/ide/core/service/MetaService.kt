/*
 * Starts the local metadata store: it merges configuration from three sources, opens a SQLite
 * database through a shared JDBC client and makes sure its three tables exist. init runs the steps
 * in order: it sets the logging property, loads the config, then calls initDB with that config.
 * initDB takes one connection and creates the agent, breakpoint and breakpoint_hit tables one
 * after another. On success the caller gets the merged config and that open connection and keeps
 * using it, for example with clearAllData. The client is kept in the object's jdbc field.
 */
package com.aliyun.ide.core.service

import com.aliyun.ide.common.logger

import io.vertx.config.ConfigRetriever
import io.vertx.config.ConfigRetrieverOptions
import io.vertx.config.ConfigStoreOptions
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.Vertx
import io.vertx.core.json.JsonObject
import io.vertx.core.logging.SLF4JLogDelegateFactory
import io.vertx.ext.jdbc.JDBCClient
import io.vertx.ext.sql.SQLConnection

import java.io.File

object MetaService {

    private val logger by logger()

    /**
     * Config keys; initDB reads db_file_path and db_name itself, and the whole config object,
     * driver, URL and pool sizes included, goes to JDBCClient.createShared.
     */
    private const val JDBC_DRIVER_CLASS = "driver_class"
    private const val JDBC_URL = "url"
    private const val JDBC_DB_FILE_PATH = "db_file_path"
    private const val JDBC_DB_NAME = "db_name"
    private const val JDBC_MAX_POOL_SIZE = "max_pool_size"
    private const val JDBC_MIN_POOL_SIZE = "min_pool_size"

    /**
     * Set by initDB; stays null until init has reached the database step.
     */
    private var jdbc: JDBCClient? = null
    /**
     * Clears breakpoints and their hits but keeps registered agents.
     */
    private val DDL_DATA_CLEANS = listOf(
        "DELETE FROM breakpoint;",
        "DELETE FROM breakpoint_hit;"
    )
    /**
     * Same as DDL_DATA_CLEANS but also clears the agent table.
     */
    private val DDL_DATA_CLEANS_WITH_AGENT = listOf(
        "DELETE FROM agent;",
        "DELETE FROM breakpoint;",
        "DELETE FROM breakpoint_hit;"
    )

    /**
     * Timestamps are stored as varchar(20) text, not date types. In SQLite an INTEGER PRIMARY KEY
     * column aliases the rowid, so an insert that leaves pk null gets a new key.
     */
    private val DDL_TABLE_AGENT =
        "CREATE TABLE IF NOT EXISTS agent (" +
                "pk INTEGER PRIMARY KEY, " +
                "create_time varchar(20), " +
                "modify_time varchar(20), " +
                "creator varchar(20), " +
                "deleted INTEGER, " +
                "status varchar(16), " +
                "last_motion_time varchar(20), " +
                "agent_id varchar(64), " +
                "agent_name varchar(64), " +
                "client_version varchar(64), " +
                "project varchar(64), " +
                "uniquifier varchar(128), " +
                "debuggee_id varchar(64), " +
                "debugee_content text" +
                ");"

    private val DDL_TABLE_BREAKPOINT =
        "CREATE TABLE IF NOT EXISTS breakpoint (" +
                "pk INTEGER PRIMARY KEY, " +
                "create_time varchar(20), " +
                "modify_time varchar(20), " +
                "creator varchar(20), " +
                "deleted INTEGER, " +
                "status varchar(16), " +
                "action varchar(16), " +
                "action_type varchar(16), " +
                "path varchar(128), " +
                "line INTEGER, " +
                "breakpoint_id varchar(32), " +
                "debuggee_id varchar(64), " +
                "client_version varchar(64), " +
                "flag_content text, " +
                "full_content text" +
                ");"

    private val DDL_TABLE_BREAKPOINT_HIT =
        "CREATE TABLE IF NOT EXISTS breakpoint_hit (" +
                "pk INTEGER PRIMARY KEY, " +
                "create_time varchar(20), " +
                "modify_time varchar(20), " +
                "deleted INTEGER, " +
                "hit_time varchar(20), " +
                "breakpoint_id varchar(32), " +
                "debuggee_id varchar(64), " +
                "hit_token varchar(64), " +
                "full_content text " +
                ");"

    /**
     * Any failure reaches next once, as a failed future whose message names the step (config or
     * db) and includes the cause.
     */
    fun init(vertx: Vertx, next: Handler<AsyncResult<Pair<JsonObject, SQLConnection>>>) {
        initSystemProperty()
        val configLoader = getConfigLoader(vertx)
        configLoader.getConfig {
            if (it.failed()) {
                next.handle(Future.failedFuture("load config failed, ${it.cause()}"))
            } else {

                val conf = it.result()
                initDB(vertx, conf) { init ->
                    if (init.failed()) {
                        next.handle(Future.failedFuture("init db failed, ${init.cause()}"))
                    } else {
                        val conn = init.result()
                        next.handle(Future.succeededFuture(Pair(conf, conn)))
                    }
                }
            }
        }
    }

    /**
     * The deletes go as one batch on the given connection; withAgent picks whether the agent table
     * is cleared too.
     */
    fun clearAllData(conn: SQLConnection, withAgent: Boolean, next: Handler<AsyncResult<Void>>) {
        val sql = if (withAgent) DDL_DATA_CLEANS_WITH_AGENT else DDL_DATA_CLEANS
        conn.batch(sql) { cleanRst ->
            if (cleanRst.failed()) {
                // The handler is called before the warning is logged, and the return stops the
                // success call that follows.
                next.handle(Future.failedFuture(cleanRst.cause()))
                logger.warn("table data clean failed", cleanRst.cause())
                return@batch
            }
            next.handle(Future.succeededFuture())
        }
    }

    private fun initDB(vertx: Vertx, conf: JsonObject, next: Handler<AsyncResult<SQLConnection>>) {
        // The path comes from db_file_path in the merged config, so a YAML or startup value
        // overrides the home-directory default.
        val dbFile = File(conf.getString(JDBC_DB_FILE_PATH))
        dbFile.setReadable(true, false)
        dbFile.setExecutable(true, false)
        dbFile.setWritable(true, false)
        // createNewFile leaves an existing file as it is, so stored data survives restarts.
        dbFile.createNewFile()

        // Clients created with the same data source name, here db_name, share one pool in Vert.x.
        jdbc = JDBCClient.createShared(vertx, conf, conf.getString(JDBC_DB_NAME))
        jdbc!!.getConnection {
            if (it.failed()) {
                next.handle(Future.failedFuture(it.cause()))
            } else {
                val conn = it.result()

                // The three CREATE statements are nested so each runs only after the previous one
                // succeeds. The first failure ends the chain and reports its cause. IF NOT EXISTS
                // lets this run again on an existing database without error.
                conn.execute(DDL_TABLE_AGENT) { createAgent ->
                    if (createAgent.failed()) {
                        next.handle(Future.failedFuture(createAgent.cause()))
                        return@execute
                    }

                    conn.execute(DDL_TABLE_BREAKPOINT) { createBreakpoint ->
                        if (createBreakpoint.failed()) {
                            next.handle(Future.failedFuture(createBreakpoint.cause()))
                            return@execute
                        }

                        conn.execute(DDL_TABLE_BREAKPOINT_HIT) { createBreakpointHit ->
                            if (createBreakpointHit.failed()) {
                                next.handle(Future.failedFuture(createBreakpointHit.cause()))
                                return@execute
                            }

                            // The open connection is handed to the caller, who owns it from here
                            // on.
                            next.handle(Future.succeededFuture(conn))
                        }
                    }
                }

            }
        }
    }

    private fun initSystemProperty() {
        // Tells Vert.x to send its logging to SLF4J; init calls this before loading config.
        System.setProperty(
            "vertx.logger-delegate-factory-class-name",
            SLF4JLogDelegateFactory::class.java.name
        )
    }

    private fun getConfigLoader(vertx: Vertx): ConfigRetriever {
        val baseApp = ".cloud-toolkit"

        // mkdir makes just this one folder, under the existing home directory.
        val resourcesHome = File(System.getProperty("user.home") + "/" + baseApp)
        if (!resourcesHome.exists()) resourcesHome.mkdir()

        val nowStr = System.currentTimeMillis()

        // With a home of <home>, the database file is <home>/.cloud-toolkit/app-observer-server
        // and the URL is jdbc:sqlite:<home>/.cloud-toolkit/app-observer-server.
        val sqliteFilePath = System.getProperty("user.home") + "/" + baseApp + "/app-observer-server"
        val sqliteUrl = "jdbc:sqlite:$sqliteFilePath"

        logger.info("sqlite url $sqliteUrl")
        val codeConfig = ConfigStoreOptions()
            .setType("json")
            .setConfig(
                JsonObject()
                    .put(JDBC_DRIVER_CLASS, "org.sqlite.JDBC")
                    .put(JDBC_URL, sqliteUrl)
                    .put(JDBC_DB_FILE_PATH, sqliteFilePath)
                    .put(JDBC_DB_NAME, "app-observer-server")
                    .put(JDBC_MAX_POOL_SIZE, 2)
                    .put(JDBC_MIN_POOL_SIZE, 1)
                    .put("initial_pool_size", 1)
            )

        // optional yaml config file; stores added later override earlier ones
        val fileStore = ConfigStoreOptions()
            .setType("file")
            .setFormat("yaml")
            .setOptional(true)
            .setConfig(JsonObject().put("path", "application.yml"))

        // The deployment config of the current Vert.x context is added last, so it overrides both
        // the coded defaults and application.yml.
        val startupConfig = ConfigStoreOptions()
            .setType("json")
            .setConfig(vertx.getOrCreateContext().config())

        return ConfigRetriever
            .create(
                vertx, ConfigRetrieverOptions()
                    .addStore(codeConfig)
                    .addStore(fileStore)
                    .addStore(startupConfig)
            )
    }

}

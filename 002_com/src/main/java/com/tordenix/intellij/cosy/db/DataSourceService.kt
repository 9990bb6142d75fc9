/*
 * Gathers schema DDL from the IDE's data sources and runs SQL in a JDBC console, as a per-project
 * service fetched through getInstance. Schema listing and lookup walk each local data source's
 * schemas and keep only introspected BasicSchema entries. They script each kept schema with
 * generateDdlForSchema and prefix a comment header describing the connection. Running SQL goes
 * executeQuery, cleanSQL, getActiveJdbcConsole, constructRequest, then hands the request to the
 * console's data producer, opening consoles first through openQueryConsoles when none are active.
 * The isNewDbPlatform flag, set once in init, decides which newRequest form constructRequest
 * calls.
 */
package com.tordenix.intellij.cosy.db

import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.util.ReflectUtil
import com.intellij.database.Dbms
import com.intellij.database.console.JdbcConsole
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.datagrid.DataProducer
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.script.generator.DefaultScriptingOptions
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.script.generator.scriptableMajorObjects
import com.intellij.database.util.DasUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.util.ReflectionUtil

import javax.swing.JComponent

class DataSourceService(val project: Project) {
    // false when the IDE's database plugin predates JdbcConsoleCore
    var isNewDbPlatform = true

    /**
     * Probes for the class once per service instance; a missing class throws
     * ClassNotFoundException, which is caught and clears the flag.
     */
    init {
        try {
            Class.forName("com.intellij.database.console.JdbcConsoleCore")
        } catch (e: Exception) {
            isNewDbPlatform = false
        }
    }
    /**
     * True when the project has at least one data source; this reads DbPsiFacade, while the other
     * methods read LocalDataSourceManager.
     */
    fun isDatasourceExist(): Boolean {
        val dataSources = DbPsiFacade.getInstance(project).dataSources
        return dataSources.isNotEmpty()
    }

    /**
     * Returns one entry per introspected BasicSchema across all local data sources, in manager and
     * schema order; other schemas are skipped, and an empty list means none qualified.
     */
    fun queryCurrentSchemas(): List<DatasourceSchemaInfo> {
        val schemaInfoList = mutableListOf<DatasourceSchemaInfo>()
        val localDataSourceManager = LocalDataSourceManager.getInstance(project)
        val localDataSources = localDataSourceManager.getDataSources()
        localDataSources.forEach { dataSource ->
            val datasourceName = dataSource.getName()
            val dialect = dataSource.getDbms().getDisplayName()
            val jdbcUrl = dataSource.getUrl()
            val username = dataSource.getUsername()
            val dbVersion = dataSource.getVersion().toString()
            val driverClassName = dataSource.getDriverClass()

            DasUtil.getSchemas(dataSource).forEach { schema ->
                if (schema is BasicSchema) {
                    val isIntrospected = dataSource.getSchemaMapping().isIntrospected(schema)
                    // return@forEach only skips this schema and moves on to the next one.
                    if (!isIntrospected) return@forEach

                    val currentSchema = schema.getName()
                    var schemaDdl = generateDdlForSchema(dataSource, schema)
                    if (schemaDdl.isNotEmpty()) {
                        // The header is added only when DDL was generated, and an empty username
                        // drops the username field; an empty script still yields an entry, with
                        // empty DDL and no header.
                        schemaDdl = if (username.isEmpty()) {
                            "-- dialect: ${dialect}, db version: ${dbVersion}, current schema: ${currentSchema}, jdbc driver class: ${driverClassName}, jdbc url: ${jdbcUrl}\n\n${schemaDdl}"
                        } else {
                            "-- dialect: ${dialect}, db version: ${dbVersion}, current schema: ${currentSchema}, username: ${username}, jdbc driver class: ${driverClassName}, jdbc url: ${jdbcUrl}\n\n${schemaDdl}"
                        }
                    }

                    val schemaInfo = DatasourceSchemaInfo(datasourceName, currentSchema, dialect, schemaDdl, jdbcUrl, username, dbVersion)
                    schemaInfoList.add(schemaInfo)
                }
            }
        }
        return schemaInfoList
    }

    /**
     * Resolves the console's current search-path schema and delegates to the name-based overload;
     * the result is null when the console has no search path.
     */
    fun getSchemaDdl(jdbcConsole: JdbcConsole): DatasourceSchemaInfo? {
        val searchPath = jdbcConsole.searchPath
        if (searchPath != null) {
            val schemaName: String = searchPath.getCurrent().name
            val dataSource: LocalDataSource = jdbcConsole.dataSource
            return getSchemaDdl(dataSource, schemaName)
        }

        return null
    }

    /**
     * Returns the first introspected BasicSchema whose name equals schemaName exactly, or null if
     * none matches.
     */
    fun getSchemaDdl(dataSource: LocalDataSource, schemaName: String): DatasourceSchemaInfo? {
        val dialect = dataSource.getDbms().getDisplayName()
        val datasourceName = dataSource.getName()
        val jdbcUrl = dataSource.getUrl()
        val username = dataSource.getUsername()
        val dbVersion = dataSource.getVersion().toString()
        val driverClassName = dataSource.getDriverClass()

        DasUtil.getSchemas(dataSource).forEach { schema ->
            if (schema is BasicSchema) {
                val isIntrospected = dataSource.getSchemaMapping().isIntrospected(schema)
                if (!isIntrospected) return@forEach

                if (schemaName != schema.getName()) return@forEach

                var schemaDdl = generateDdlForSchema(dataSource, schema)
                if (schemaDdl.isNotEmpty()) {
                    schemaDdl = if (username.isEmpty()) {
                        "-- dialect: ${dialect}, db version: ${dbVersion}, current schema: ${schemaName}, jdbc driver class: ${driverClassName}, jdbc url: ${jdbcUrl}\n\n${schemaDdl}"
                    } else {
                        "-- dialect: ${dialect}, db version: ${dbVersion}, current schema: ${schemaName}, username: ${username}, jdbc driver class: ${driverClassName}, jdbc url: ${jdbcUrl}\n\n${schemaDdl}"
                    }
                }

                // Because forEach is inline, this return leaves getSchemaDdl itself, so later
                // schemas are not scanned.
                return DatasourceSchemaInfo(datasourceName, schemaName, dialect, schemaDdl, jdbcUrl, username, dbVersion)
            }
        }

        return null
    }


    /**
     * Builds a CREATE_COMPLETE script over all scriptable major objects of the schema, with
     * default options, and returns its text; the cast throws if the model is not a BasicModel.
     */
    private fun generateDdlForSchema(dataSource: LocalDataSource, basicSchema: BasicSchema): String {
        val model = dataSource.getModel() as BasicModel
        val taskBuilder = ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE)
        taskBuilder.elements.addAll(basicSchema.scriptableMajorObjects)
        taskBuilder.currentSchema = basicSchema
        taskBuilder.options = DefaultScriptingOptions
        val result = ScriptGenerators.makeScript(project, taskBuilder.build())
        return result.scriptText
    }

    /**
     * If no console is active, consoles are opened for every introspected schema and the list is
     * read again; the error toast is shown only if it is still empty.
     */
    fun executeQuery(caller: JComponent, sqlQuery: String, dbUrl: String?) {
        var activeConsoles = JdbcConsole.getActiveConsoles(project)
        if (activeConsoles.isEmpty()) {
            openQueryConsoles()
            activeConsoles = JdbcConsole.getActiveConsoles(project)
        }
        if (activeConsoles.isNotEmpty()) {
            val cleanSQL = cleanSQL(sqlQuery)
            val jdbcConsole = getActiveJdbcConsole(activeConsoles, dbUrl)

            val queryRequest = constructRequest(jdbcConsole, cleanSQL)
            // Takes the first public method ReflectionUtil reports for DataProducer and calls it
            // on the console's producer; this depends on that method accepting the single
            // DataRequest argument.
            val methodHandler = ReflectionUtil.getClassPublicMethods(DataProducer::class.java).get(0)
            methodHandler.invoke(jdbcConsole.messageBus.dataProducer, queryRequest)
        } else {
            NotificationFactory.showToast(caller, MessageType.ERROR, CosyBundle.message("db.no.active.consoles"))
        }
    }

    /**
     * Precondition: activeConsoles is non-empty, since first() throws otherwise.
     */
    fun getActiveJdbcConsole(activeConsoles: List<JdbcConsole>, dbUrl: String?): JdbcConsole {
        if (dbUrl.isNullOrEmpty() || activeConsoles.size == 1) {
            return activeConsoles.first()
        }
        // find the right active console to execute sql
        val dataSourceName = dbUrl.substring(dbUrl.indexOf("://") + 3, dbUrl.lastIndexOf("/"))
        val schema = dbUrl.substring(dbUrl.lastIndexOf("/") + 1, dbUrl.lastIndexOf('.'))
        // find jdbcConsole with same dataSourceName and schema
        return activeConsoles.firstOrNull { console ->
            console.dataSource.name == dataSourceName && console.searchPath?.current?.name == schema
        } ?: activeConsoles.first()
    }

    /**
     * The newer newRequest form also takes the data source's Dbms; the parameter-type arrays
     * select which overload is called.
     */
    fun constructRequest(jdbcConsole: JdbcConsole, sqlQuery: String): DataRequest {
        val request: DataRequest
        if (isNewDbPlatform) {
            request = ReflectUtil.callStaticMethod(
                DataRequest::class.java, "newRequest",
                arrayOf(DataRequest.OwnerEx::class.java, String::class.java, Dbms::class.java),
                arrayOf(jdbcConsole, sqlQuery, jdbcConsole.dataSource.dbms)
            ) as DataRequest
        } else {
            request = ReflectUtil.callStaticMethod(
                DataRequest::class.java, "newRequest",
                arrayOf(DataRequest.OwnerEx::class.java, String::class.java),
                arrayOf(jdbcConsole, sqlQuery)
            ) as DataRequest
        }
        return request
    }

    /**
     * Prefix checks run on the raw line, so an indented "  -- x" is kept; the joined text is
     * trimmed, e.g. "-- c\nSELECT 1\n" becomes "SELECT 1".
     */
    fun cleanSQL(rawSQL: String): String {
        // 去除注释和NEW_FILE_CODE
        return rawSQL.lines()
            .filter { !it.startsWith("--") && !it.startsWith("NEW_FILE_CODE") }
            .joinToString("\n")
            .trim()
    }

    /**
     * Opens one console per introspected BasicSchema of every local data source, the same
     * selection the schema queries use.
     */
    fun openQueryConsoles() {
        val localDataSourceManager = LocalDataSourceManager.getInstance(project)
        val localDataSources = localDataSourceManager.getDataSources()
        localDataSources.forEach { dataSource ->
            DasUtil.getSchemas(dataSource).forEach { schema ->
                if (schema is BasicSchema) {
                    val isIntrospected = dataSource.getSchemaMapping().isIntrospected(schema)
                    if (isIntrospected) {
                        DatabaseEditorHelper.openConsoleFile(project, dataSource, schema, false)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Fetches the instance through Project.getService, so callers within a project share it.
         */
        fun getInstance(project: Project): DataSourceService {
            return project.getService(DataSourceService::class.java)
        }
    }
}

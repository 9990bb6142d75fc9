/*
 * Builds a Markdown report about one or more selected database tables and puts it on the system
 * clipboard. The action reads table nodes from the event data. On the calling thread it collects
 * each table's schema, name, comment, generated CREATE script and a Markdown table of its columns
 * into a TableMetadata holder. A pooled thread then opens a connection for the first table's
 * element and runs a sample query for each table, plus SUMMARIZE when the DBMS name is duckdb.
 * That thread fills the same holders, renders them to Markdown, copies the text and posts a
 * notification on the Swing thread.
 */
package com.tordenix.intellij.cosy.db.action

import com.tordenix.intellij.qoder.completion.action.QoderAction
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbTable
import com.intellij.database.remote.jdbc.RemoteStatement
import com.intellij.database.script.generator.DefaultScriptingOptions
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.qoder.md.generator.Markdown
import com.qoder.md.generator.MarkdownElements
import com.qoder.md.generator.table.Table
import com.qoder.md.generator.table.TableRow
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection
import java.sql.Date
import java.sql.Time
import java.sql.Timestamp
import java.time.temporal.Temporal
import java.util.UUID
import javax.swing.SwingUtilities

/**
 * Visible and enabled only when the event data holds at least one BasicTable node; all the work
 * starts in actionPerformed.
 */
class CopyDatabaseObjectMetadataAction : AnAction(), DumbAware, QoderAction, UpdateInBackground {

    companion object {
        /**
         * Data key read by both update and actionPerformed; each of them keeps only the BasicTable
         * entries of the array.
         */
        private val DATABASE_NODES = DataKey.create<Array<Any>>("DATABASE_NODES")
    }

    /**
     * Mutable holder for one table. Its first six fields are set on the calling thread, records
     * and summary are set later on the pooled thread, and metadataToMarkdown reads them all last.
     */
    class TableMetadata {
        var dbType: String? = null
        var schemaName: String? = null
        var tableName: String? = null
        var tableComment: String? = null
        var ddl: String? = null
        var columnsTable: String? = null
        /**
         * Stays null when the sample query fails or returns only its header row, and then
         * metadataToMarkdown leaves out the Records section.
         */
        var records: String? = null
        var summary: String? = null
        fun querySQL(): String {
            // Joins schema and table names without quoting; schema sales and table orders give
            // SELECT * FROM sales.orders LIMIT 10.
            return "SELECT * FROM ${this.schemaName}.${this.tableName} LIMIT 10"
        }
        fun summarizeSQL(): String {
            // Issued only when the DBMS name equals duckdb, ignoring case.
            return "SUMMARIZE ${this.schemaName}.${this.tableName}"
        }
    }

    override fun update(e: AnActionEvent) {
        val databaseNodes = e.getData(DATABASE_NODES)
        // The first match is enough to decide visibility; a missing key or no table nodes hides
        // the action.
        val dbTable = databaseNodes?.filterIsInstance<BasicTable>()?.firstOrNull()
        e.presentation.isEnabledAndVisible = (dbTable != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        // Returns early when the key is absent and drops every node that is not a table.
        val dbTables = (e.getData(DATABASE_NODES) ?: return).filterIsInstance<BasicTable>()
        if(dbTables.isNotEmpty()) {
            copyMetadataAndRecords(project, dbTables)
        }
    }

    /**
     * Asks the IDE scripting generator for a complete CREATE script of this single table with
     * default options, trimmed of surrounding whitespace.
     */
    private fun getTableDdl(project: Project, dbTable: BasicTable): String {
        val tableModel = dbTable.model!!
        val builder = ScriptingSingleModelTaskBuilder(tableModel, ScriptCategory.CREATE_COMPLETE)
        builder.elements.add(dbTable)
        builder.setOptions(DefaultScriptingOptions)
        val result = ScriptGenerators.makeScript(project, builder.build())
        return result.scriptText.trim()
    }

    /**
     * Metadata collection runs synchronously inside the try, so an exception there, for example
     * from DDL generation, becomes an error notification. The pooled task runs later, outside this
     * try.
     */
    private fun copyMetadataAndRecords(project: Project, dbTables: List<BasicTable>) {
        val psiFacade = DbPsiFacade.getInstance(project)
        val psiElement = psiFacade.findElement(dbTables[0])
        val dbPsiElement = psiElement as DbTable
        // The DBMS name of the first table is stored for every table in the list and also drives
        // the duckdb check.
        val dbType = dbPsiElement.dbms.name
        try {
            val tableMetadataList = mutableListOf<TableMetadata>()
            for (dbTable in dbTables) {
                // for each table
                val tableData = TableMetadata()
                tableData.dbType = dbType
                tableData.schemaName = dbTable.schema!!.name
                tableData.tableName = dbTable.name
                tableData.tableComment = dbTable.comment
                tableData.ddl = getTableDdl(project, dbTable)
                // build columns table
                val columns = dbTable.columns
                val tableBuilder = Table.Builder()
                // The header row comes first, and each column then adds one row in the same
                // six-field order, with Alias left empty.
                tableBuilder.addRow(listOf("Column", "Data Type", "Nullable", "Default", "Alias", "Comment"))
                columns.forEach {
                    val column = it as BasicTableOrViewColumn
                    tableBuilder.addRow(listOf(
                        column.name,
                        column.dataType.typeName,
                        if (column.isNotNull) "NO" else "YES",
                        column.defaultExpression ?: "-",
                        "",
                        column.comment
                    ))
                }
                tableData.columnsTable = tableBuilder.build().toString()
                tableMetadataList.add(tableData)
            }

            val application = ApplicationManager.getApplication()
            application.executeOnPooledThread {
                // use closes the connection reference when the block ends; if no reference is
                // obtained, nothing is queried, copied or notified.
                DbImplUtil.getDatabaseConnection(dbPsiElement, DGDepartment.CODE_GENERATION).use { guardedRef ->
                    if (guardedRef != null) {
                        // One statement serves every query for all tables and is closed after the
                        // loop.
                        val stmt = guardedRef.get().remoteConnection.createStatement()
                        for (tableMetadata in tableMetadataList) {
                            // query some records (with sql)
                            try {
                                val recordTable = buildQueryTable(stmt, tableMetadata.querySQL())
                                // A size of 1 means only the header row came back, so records
                                // stays null.
                                if(recordTable.rows.size > 1) {
                                    tableMetadata.records = recordTable.toCsv()
                                }
                            } catch (ignored: Exception) {
                                // ignore exception
                            }
                            // for duckdb, query summarize
                            if (dbType.equals("duckdb", ignoreCase = true)) {
                                // A failing SUMMARIZE is swallowed the same way as the sample
                                // query, which leaves summary null.
                                try {
                                    val summaryTable = buildQueryTable(stmt, tableMetadata.summarizeSQL())
                                    if(summaryTable.rows.size > 1) {
                                        tableMetadata.summary = summaryTable.toCsv()
                                    }
                                } catch (ignored: Exception) {
                                    // ignore exception
                                }
                            }
                        }
                        stmt.close()
                        // copy to clipboard
                        val clipboard: Clipboard = Toolkit.getDefaultToolkit().systemClipboard
                        // Rendering happens after all queries have finished, so records and
                        // summary already hold their final values.
                        val metadataString = metadataToMarkdown(tableMetadataList)
                        val selection = StringSelection(metadataString)
                        clipboard.setContents(selection, selection)
                        // show success
                        SwingUtilities.invokeLater {
                            NotificationFactory.showInfoNotification(project, CosyBundle.message("action.CosyCopyDatabaseObjectMetadataAction.success"))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The error text is the bundle message followed by the exception message, shown on the
            // Swing event thread.
            SwingUtilities.invokeLater {
                NotificationFactory.showErrorNotification(
                    project,
                    CosyBundle.message("cosy.plugin.name"),
                    "${CosyBundle.message("action.CosyCopyDatabaseObjectMetadataAction.error")}: ${e.message}"
                )
            }
        }
    }

    /**
     * Column names from the result metadata form the header row, and each fetched row becomes a
     * row of converted values. A null result set gives an empty table, which callers treat as no
     * data because its row count is below 2.
     */
    private fun buildQueryTable(stmt: RemoteStatement, sqlQuery: String): Table {
        val tableBuilder = Table.Builder()
        val rs = stmt.executeQuery(sqlQuery)
        rs?.apply {
            val rsMeta = metaData
            // Null metadata gives zero columns, so the header and every data row are empty lists.
            val columnCount = rsMeta?.columnCount ?: 0
            val headerRow = (1..columnCount).map { rsMeta.getColumnName(it) }
            tableBuilder.addRow(TableRow(headerRow))
            while (next()) {
                val dataRow = (1..columnCount).map { convertSQLObjectToCsvValue(getObject(it)) }
                tableBuilder.addRow(TableRow(dataRow))
            }
        }
        return tableBuilder.build()
    }

    /**
     * Recognised scalar and date types print through toString and null prints NULL. Anything else,
     * such as a byte array, becomes a dash.
     */
    private fun convertSQLObjectToCsvValue(obj: Any?): String {
        val str = when(obj) {
            null -> "NULL"
            is String, is Number, is Boolean -> obj.toString()
            is Date, is Time, is Timestamp -> obj.toString()
            is java.util.Date, is Temporal -> obj.toString()
            is UUID -> obj.toString()
            is CharSequence -> obj.toString()
            else -> "-"
        }
        // Long values are cut to 128 characters plus an ellipsis, so a 200-character value becomes
        // 131 characters.
        return if(str.length > 128) {
            str.take(128) + "..."
        } else str
    }

    /**
     * For each table this writes an h2 title, then the comment paragraph or a separator, then the
     * DDL in an sql code block. Records and Summary sections follow only when set, with their CSV
     * text appended as-is.
     */
    private fun metadataToMarkdown(tableMetadataList: List<TableMetadata>):String {
        val markdown = Markdown()
        for(tableMetadata in tableMetadataList) {
            markdown.append(MarkdownElements.h2("Table: '${tableMetadata.tableName}'"))
            // comment
            if(tableMetadata.tableComment.isNullOrEmpty()) {
                markdown.append(MarkdownElements.LINE_SEPARATOR)
            } else {
                markdown.append(MarkdownElements.paragraph(tableMetadata.tableComment!!))
            }
            // ddl
            markdown.append(MarkdownElements.h3("DDL of '${tableMetadata.tableName}' table"))
            // ddl is always set during collection, so the non-null assertion holds here.
            markdown.append(MarkdownElements.codeBlock(tableMetadata.ddl!!, "sql")).append(MarkdownElements.LINE_SEPARATOR)
            // records
            if(tableMetadata.records != null) {
                markdown.append(MarkdownElements.h3("Records of '${tableMetadata.tableName}' table"))
                markdown.append(tableMetadata.records!!).append(MarkdownElements.LINE_SEPARATOR)
            }
            // summary
            if(tableMetadata.summary != null) {
                markdown.append(MarkdownElements.h3("Summary of '${tableMetadata.tableName}' table"))
                markdown.append(tableMetadata.summary!!).append(MarkdownElements.LINE_SEPARATOR)
            }
        }
        return markdown.toText().trim()
    }

}

// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicTable
import com.intellij.openapi.project.Project

/** Writes the CREATE statements of a task's tables. */
object ScriptGenerators {
    class ScriptResult(val scriptText: String)

    fun makeScript(project: Project, task: ScriptingSingleModelTaskBuilder.ScriptingTask): ScriptResult =
        ScriptResult(task.elements.filterIsInstance<BasicTable>().joinToString("\n\n") { createTable(it) })

    private fun createTable(table: BasicTable): String {
        val columns = table.columns.joinToString(",\n") { column ->
            buildString {
                append("    ").append(column.name).append(' ').append(column.dataType.typeName)
                if (column.isNotNull) append(" NOT NULL")
                column.defaultExpression?.let { append(" DEFAULT ").append(it) }
            }
        }
        return "CREATE TABLE ${table.schema.name}.${table.name} (\n$columns\n);"
    }
}

/** The default options of script generation. */
object DefaultScriptingOptions

/** The objects of a schema that a script creates: its tables. */
val BasicSchema.scriptableMajorObjects: List<Any>
    get() = tables

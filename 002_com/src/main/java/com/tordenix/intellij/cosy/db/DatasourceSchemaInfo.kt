/*
 * Holds mutable, nullable details of one datasource schema: names, dialect, DDL text, JDBC URL,
 * user and database version.
 */
package com.tordenix.intellij.cosy.db

class DatasourceSchemaInfo(var datasourceName: String?, var schemaName: String?, var dialect: String?,
                           var schemaDdl: String?,
                           var jdbcUrl: String?, var username: String?,
                           var dbVersion: String?)

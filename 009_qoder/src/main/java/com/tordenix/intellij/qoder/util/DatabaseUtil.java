/*
 * Reaches the IDE's database plugin only through reflection against that plugin's own class
 * loader, so this code runs whether or not the plugin is installed. Callers can list a project's
 * data sources, wrap the tables found in one data source's model as DBTable objects, and subscribe
 * a callback to data-source change events. They can also get CREATE TABLE text, either from the
 * plugin's script generator or assembled column by column. Every reflective step returns null, an
 * empty list or nothing when a class, field or result is absent. A separate name-based rule set
 * classifies system tables for each database type.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Utility class for accessing database information
 */
public final class DatabaseUtil {
    private static final Logger LOG = Logger.getInstance(DatabaseUtil.class);
    /**
     * Lowercase vendor names, each matching one case label in isSystemTable.
     * isSystemTableInSupportedDatabases tries every entry in turn because its callers do not pass
     * a database type.
     */
    private static final String[] SUPPORTED_DATABASES_FOR_SYSTEM_TABLE = {
            "mysql",
            "amazon aurora mysql",
            "mariadb",
            "postgresql",
            "amazon redshift",
            "cockroachdb",
            "oracle",
            "microsoft sql server",
            "azure sql database",
            "azure synapse analytics",
            "apache cassandra",
            "mongodb",
            "snowflake",
            "hive",
            "clickhouse",
            "h2",
            "hsqldb",
            "sqlite"
    };

    /**
     * Get database ClassLoader
     */
    public static ClassLoader getDatabaseUtilClassLoader() {
        // Looks the plugin up by id. Its class loader is the one that resolves the
        // com.intellij.database class names used throughout this class, so every lookup here
        // receives it. A null result means the plugin is not available, and each caller treats
        // that as having no database support.
        IdeaPluginDescriptor targetPlugin = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.database"));
        if (targetPlugin != null) {
            return targetPlugin.getPluginClassLoader();
        }
        return null;
    }

    /**
     * Register datasource change listener
     */
    public static void registerDataSourceChangeListener(Project project, MessageBusConnection connection, Consumer<Object> callback) {
        // The prerequisites are checked in order: loader, facade class, its TOPIC constant, then
        // the listener interface. Any missing piece returns silently, and no subscription is made.
        ClassLoader classLoader = getDatabaseUtilClassLoader();
        if (classLoader == null) {
            return;
        }

        // Get DbPsiFacade class
        Class<?> dbPsiFacadeClass = ReflectUtil.classForNameQuietly("com.intellij.database.psi.DbPsiFacade", classLoader);
        if (dbPsiFacadeClass == null) {
            return; // DbPsiFacade class not found, database plugin may not be installed
        }

        // Get TOPIC field
        Topic<Object> topic = (Topic<Object>) ReflectUtil.callStaticField(dbPsiFacadeClass, "TOPIC");
        if (topic == null) {
            return; // TOPIC field not found, database plugin may not be installed
        }

        // Get Listener class
        Class<?> listenerClass = ReflectUtil.classForNameQuietly("com.intellij.database.psi.DbPsiFacade$Listener", classLoader);
        // The proxy implements this nested listener interface, and each call on it is routed to
        // DefaultCallInvocationHandler and from there to the callback.
        if (listenerClass == null) {
            return; // Listener class not found, database plugin may not be installed
        }

        // Create dynamic proxy for listener
        Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[]{listenerClass}, new DefaultCallInvocationHandler(callback));

        // Subscribe to topic
        connection.subscribe(topic, proxy);
    }

    /**
     * Get all data sources
     */
    public static List<Object> getAllDataSources(Project project) {
        // Returns null rather than an empty list whenever the plugin, the view or the facade
        // cannot be obtained, so callers must null-check the result.
        ClassLoader classLoader = getDatabaseUtilClassLoader();
        if (classLoader == null) {
            return null;
        }

        // Get DatabaseView instance
        Object dbView = ReflectUtil.callStaticMethod(classLoader,
                "com.intellij.database.view.DatabaseView",
                "getDatabaseView",
                new Class<?>[]{Project.class},
                project);
        // dbView is used only as a gate: the data sources come from DbPsiFacade, and the view
        // object is never read after this check.
        if (dbView == null) {
            return null;
        }

        Object dbPsiFacade = ReflectUtil.callStaticMethod(
                classLoader,
                "com.intellij.database.psi.DbPsiFacade",
                "getInstance",
                new Class<?>[]{Project.class},
                project
        );
        if (dbPsiFacade == null) {
            return null;
        }

        // Call getDataSources method to get all data sources
        return (List<Object>) ReflectUtil.callMethod(dbPsiFacade, "getDataSources", new Class<?>[0]);
    }

    /**
     * Get all tables in data source
     */
    public static List<DBTable> getDataSourceTables(Object dataSource) {
        // A null source gives an immutable empty list. When the plugin loader is missing the
        // result is null. Every later exit returns the mutable list created below, which is still
        // empty at those points.
        if (dataSource == null) {
            return Collections.emptyList();
        }

        List<DBTable> tables = new ArrayList<>();

        ClassLoader classLoader = getDatabaseUtilClassLoader();
        if (classLoader == null) {
            return null;
        }

        Class<?> baseModelClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.BaseModel", classLoader);
        if (baseModelClass == null) {
            return tables; // Database plugin may not be installed
        }

        // A missing or false isValid result ends the scan, so tables are read only from a data
        // source that reports itself valid.
        Boolean valid = (Boolean) ReflectUtil.callMethod(dataSource, "isValid", new Class<?>[0]);
        if (valid == null || !valid) {
            return tables;
        }

        Object sourceModel = ReflectUtil.callMethod(dataSource, "getModel", new Class<?>[0]);
        // The model must be a BaseModel instance. Otherwise no tables are collected.
        if (sourceModel == null || !baseModelClass.isAssignableFrom(sourceModel.getClass())) {
            // Check if model exists and is subclass of BaseModel
            return tables;
        }

        // Get basicModel and traverse structure
        Class<?> basicModelClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.basic.BasicModel", classLoader);
        if (basicModelClass == null) {
            return tables;
        }
        // traverser is invoked as a default method declared on the BasicModel interface, not found
        // by a plain name lookup on the model's class. Its traverse() walks every element of the
        // model tree.
        Object traverser = ReflectUtil.invokeDefaultMethod(sourceModel, basicModelClass, "traverser", new Class<?>[0]);
        if (traverser == null) {
            return tables;
        }
        // Get all child elements
        JBIterable<?> it = (JBIterable<?>) ReflectUtil.callMethod(traverser, "traverse", new Class<?>[0]);
        if (it == null) {
            return tables;
        }

        Class<?> dasTableClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.DasTable", classLoader);
        if (dasTableClass == null) {
            return tables;
        }
        Class<?> dasObjectClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.DasObject", classLoader);
        if (dasObjectClass == null) {
            return tables;
        }
        // Find table elements
        it.forEach(dasObject -> {
            // Only elements assignable to DasTable are kept. For each one, the data source's
            // findElement supplies the counterpart object stored as dbTable, and elements without
            // a counterpart are dropped. Example: a tree holding schema s, table t and column c
            // yields one DBTable for t.
            if (dasTableClass.isAssignableFrom(dasObject.getClass())) {
                Object dbTable = ReflectUtil.callMethod(dataSource, "findElement", new Class<?>[]{dasObjectClass}, dasObject);
                if (dbTable != null) {
                    tables.add(new DBTable(dataSource, dbTable, dasObject, classLoader));
                }
            }
        });

        return tables;
    }

    /**
     * Generate script
     */
    public static String generateScript(Project project, ClassLoader classLoader, Object dataSource, List<Object> elements) {
        // Get ScriptGenerators.INSTANCE field
        Class<?> scriptGeneratorsClass = ReflectUtil.classForNameQuietly("com.intellij.database.script.generator.ScriptGenerators", classLoader);
        // The generator registry is the INSTANCE singleton. The class loader comes from the
        // caller; DBTable.getScript passes its own.
        Object scriptGenerators = ReflectUtil.callStaticField(scriptGeneratorsClass, "INSTANCE");

        if (scriptGenerators == null) {
            return null;
        }

        // Get model
        Class<?> baseModelClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.BaseModel", classLoader);
        if (baseModelClass == null) {
            return null;
        }
        Object sourceModel = ReflectUtil.callMethod(dataSource, "getModel", new Class<?>[0]);
        if (sourceModel == null) {
            return null;
        }

        // Call byModel method of ScriptGenerators class
        Object scriptGenerator = ReflectUtil.callMethod(scriptGenerators, "byModel",
                new Class<?>[]{baseModelClass}, sourceModel);
        if (scriptGenerator == null) {  // Model does not support script generation
            return null;
        }

        // Actually generate script
        Class<?> builderClass = ReflectUtil.classForNameQuietly("com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder", classLoader);
        if (builderClass == null) {
            return null;
        }

        Class<?> basicModelClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.basic.BasicModel", classLoader);
        if (basicModelClass == null) {
            return null;
        }

        Class<?> categoryClass = ReflectUtil.classForNameQuietly("com.intellij.database.script.generator.ScriptCategory", classLoader);
        if (categoryClass == null) {
            return null;
        }
        // The CREATE_DEFINITION category asks for definition scripts. The builder's constructor
        // signature is (BasicModel, ScriptCategory), so the model fetched above is passed in the
        // BasicModel position.
        Object enumValue = ReflectUtil.getEnumValue(categoryClass, "CREATE_DEFINITION");
        if (enumValue == null) {
            return null;
        }
        Object builder = ReflectUtil.instanceClass(builderClass,
                new Class<?>[]{basicModelClass, categoryClass},
                sourceModel, enumValue);
        if (builder == null) {
            return null;
        }
        // The return value of addElements is ignored. The elements list is passed through the
        // Iterable parameter type.
        ReflectUtil.callMethod(builder, "addElements",
                new Class<?>[]{Iterable.class}, elements);
        Object task = ReflectUtil.callMethod(builder, "build", new Class<?>[0]);
        if (task == null) {
            return null;
        }

        Class<?> taskClass = ReflectUtil.classForNameQuietly("com.intellij.database.script.generator.ScriptingTask", classLoader);
        if (taskClass == null) {
            return null;
        }
        // makeScript turns the built task into a result object, and that object's getScript text
        // is the method's result.
        Object sr = ReflectUtil.callMethod(scriptGenerator, "makeScript", new Class<?>[]{Project.class, taskClass}, project, task);
        if (sr == null) {
            return null;
        }
        return (String) ReflectUtil.callMethod(sr, "getScript", new Class<?>[0]);
    }

    /**
     * Generate DDL statement for specified data source and table
     */
    public static String generateDDL(Object dataSource, DBTable dbTable) {
        // Builds DDL by hand from column metadata. The plugin's script generator is used only to
        // pretty-print column types, and a null generator just leaves the plain type text.
        ClassLoader classLoader = getDatabaseUtilClassLoader();
        if (classLoader == null) {
            return null;
        }

        // Get ScriptGenerators class
        Class<?> scriptGeneratorsClass = ReflectUtil.classForNameQuietly("com.intellij.database.script.generator.ScriptGenerators", classLoader);

        // Get ScriptGenerators.INSTANCE field
        Object scriptGenerators = ReflectUtil.callStaticField(scriptGeneratorsClass, "INSTANCE");

        if (scriptGenerators == null) {
            return null;
        }

        Class<?> baseModelClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.BaseModel", classLoader);
        if (baseModelClass == null) {
            return null;
        }

        // Get model
        Object sourceModel = ReflectUtil.callMethod(dataSource, "getModel", new Class<?>[0]);
        if (sourceModel == null) {
            return null;
        }

        // Call byModel method of ScriptGenerators class
        Object scriptGenerator = ReflectUtil.callMethod(scriptGenerators, "byModel",
                new Class<?>[]{baseModelClass}, sourceModel);

        /*---------------------------First get column information---------------------------*/
        // Get column information
        JBIterable<?> columns = dbTable.getColumns();
        if (columns == null) {
            return null;
        }

        // Concatenate table creation statement
        StringBuilder sb = new StringBuilder();
        // The table name and column names are inserted as returned, without quoting.
        String tableName = dbTable.getName();
        String comment = dbTable.getComment();
        // A non-blank table comment becomes a leading "-- " line above the statement.
        if (StringUtils.isNotBlank(comment)) {
            sb.append("-- ").append(comment);
            sb.append("\n");
        }
        // Primary-key columns are gathered across the loop and emitted together as one trailing
        // constraint after all column lines.
        List<String> primaryKeys = new ArrayList<>(); // Manage table primary keys
        List<String> columnContents = new ArrayList<>();
        sb.append("CREATE TABLE ").append(tableName).append(" (");
        sb.append("\n");
        for (Object column : columns) {
            StringBuilder colSb = new StringBuilder();
            String columnName = (String) ReflectUtil.callMethod(column, "getName", new Class<?>[0]);
            // Get original simplified data type
            Object dasType = ReflectUtil.callMethod(column, "getDasType", new Class<?>[0]);
            // Columns without a type, or whose type cannot be converted to a data type, are left
            // out of the statement.
            if (dasType == null) {
                continue;
            }
            // Get specific data type
            Object dataType = ReflectUtil.callMethod(dasType, "toDataType", new Class<?>[0]);
            if (dataType == null) {
                continue;
            }

            String columnType = dataType.toString();

            // Use concrete class of model for data type conversion
            if (scriptGenerator != null) {
                // prettyPrint is looked up with the exact runtime class of dataType as its
                // parameter type.
                columnType = (String) ReflectUtil.callMethod(scriptGenerator, "prettyPrint",
                        new Class<?>[]{dataType.getClass()},
                        dataType);
            }

            // A null from prettyPrint also drops the column.
            if (columnType == null) {
                continue;
            }

            // Locale.ROOT keeps the uppercased type independent of the default locale. For
            // example, "int" stays "INT" under a Turkish locale.
            colSb.append("  ").append(columnName).append(" ").append(columnType.toUpperCase(Locale.ROOT));

            // Primary key
            Boolean isPrimaryKey = (Boolean) ReflectUtil.callStaticMethod(classLoader, "com.intellij.database.util.DasUtil", "isPrimary",
                    new Class<?>[]{column.getClass()}, column);
            // Primary-key and auto-increment flags come from DasUtil static helpers, looked up
            // with the column's runtime class as the parameter type. A null answer counts as
            // false.
            if (isPrimaryKey != null && isPrimaryKey) {
                primaryKeys.add(columnName);
            }

            // Auto increment
            Boolean isAuto = (Boolean) ReflectUtil.callStaticMethod(classLoader, "com.intellij.database.util.DasUtil", "isAuto",
                    new Class<?>[]{column.getClass()}, column);
            if (isAuto != null && isAuto) {
                // AUTO_INCREMENT is emitted in this spelling for every database type.
                colSb.append(" AUTO_INCREMENT");
            }

            // Not null
            Boolean isNotNul = (Boolean) ReflectUtil.callMethod(column, "isNotNull", new Class<?>[0]);
            if (isNotNul != null && isNotNul) {
                colSb.append(" NOT NULL");
            }

            // Comment
            String colComment = (String) ReflectUtil.callMethod(column, "getComment", new Class<?>[0]);
            if (StringUtils.isNotBlank(colComment)) {
                // Handle single quotes in comments by replacing them with two single quotes
                String escapeComment = colComment.replace("'", "''");
                // Example: the comment it's becomes COMMENT 'it''s'.
                colSb.append(" COMMENT '").append(escapeComment).append("'");
            }

            columnContents.add(colSb.toString());
        }
        // Example: id (primary key, INT, not null) and name (VARCHAR(10)) on table t produce
        // "CREATE TABLE t (", "  id INT NOT NULL,", "  name VARCHAR(10),", "  PRIMARY KEY (id)"
        // and ");" on separate lines.
        if (!primaryKeys.isEmpty()) {
            columnContents.add(String.format("  PRIMARY KEY (%s)", String.join(", ", primaryKeys)));
        }
        // Joining with ",\n" puts commas only between entries, so the last line has no trailing
        // comma.
        sb.append(String.join(",\n", columnContents));
        sb.append("\n);");

        return sb.toString();
    }

    /**
     * Backs the listener proxy. Every method called on the proxy forwards its first argument to
     * the callback and returns null.
     */
    static class DefaultCallInvocationHandler implements InvocationHandler {
        private final Consumer<Object> callback;

        public DefaultCallInvocationHandler(Consumer<Object> callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            callback.accept(args[0]);
            return null;
        }
    }

    /**
     * Check if table is a system table
     *
     * @param databaseType Database type
     * @param tableName Table name
     * @param schemaName Schema name
     * @param databaseName Database name
     * @return true if it is a system table, false otherwise
     */
    public static boolean isSystemTable(String databaseType, String tableName, String schemaName, String databaseName) {
        // Blank type, table or schema gives false for every type, even for mongodb and clickhouse,
        // whose rules otherwise use databaseName.
        if (StringUtils.isBlank(databaseType) ||
                StringUtils.isBlank(tableName) ||
                StringUtils.isBlank(schemaName)) {
            return false;
        }

        // Convert database type to lowercase for case-insensitive matching
        String type = databaseType.toLowerCase();
        // Labels are full lowercase vendor names matched exactly. Schema comparisons are
        // case-sensitive except for h2 and hsqldb. Example: ("PostgreSQL", "t", "pg_catalog",
        // null) becomes "postgresql" and returns true.
        switch (type) {
            case "mysql":
            case "amazon aurora mysql":
            case "mariadb":
                // Check if schemaName is one of the MySQL system databases
                return schemaName != null && (
                        schemaName.equals("mysql") ||
                                schemaName.equals("information_schema") ||
                                schemaName.equals("performance_schema") ||
                                schemaName.equals("sys")
                );
            case "postgresql":
            case "amazon redshift":
            case "cockroachdb":
                // Check if schemaName is one of the PostgreSQL system schemas
                return schemaName != null && (
                        schemaName.equals("pg_catalog") ||
                                schemaName.equals("information_schema")
                );
            case "oracle":
                // Check if schemaName is one of the Oracle system schemas
                return schemaName != null && (
                        schemaName.equals("SYS") ||
                                schemaName.equals("SYSTEM")
                );
            case "microsoft sql server":
            case "azure sql database":
            case "azure synapse analytics":
                // Check if schemaName is one of the SQL Server system schemas
                return schemaName != null && (
                        schemaName.equals("sys") ||
                                schemaName.equals("INFORMATION_SCHEMA")
                );
            case "apache cassandra":
                // Check if schemaName is one of the Cassandra system keyspaces
                return schemaName != null && (
                        schemaName.equals("system") ||
                                schemaName.equals("system_schema") ||
                                schemaName.equals("system_auth") ||
                                schemaName.equals("system_distributed")
                );
            case "mongodb":
                // Example: table "system.users" is a system table in any database, and any table
                // in database "admin" or "local" is too.
                return tableName.startsWith("system.") || "admin".equals(databaseName) || "local".equals(databaseName);
            case "snowflake":
                return "SNOWFLAKE".equals(databaseName) || "INFORMATION_SCHEMA".equals(schemaName);
            case "hive":
                return "information_schema".equals(schemaName);
            case "clickhouse":
                return "system".equals(databaseName);
            case "h2":
            case "hsqldb":
                // Check if schemaName is one of the H2/HSQLDB system schemas
                return schemaName != null && schemaName.equalsIgnoreCase("INFORMATION_SCHEMA");
            case "sqlite":
                // SQLite doesn't have schemas like other databases, so we check for specific system tables
                return tableName.startsWith("sqlite_");
            // An unlisted type never counts as a system table.
            default:
                return false;
        }

    }

    /**
     * Check if table is a system table
     * @param tableName Table name
     * @param schemaName Schema name
     * @param databaseName Database name
     * @return true if it is a system table, false otherwise
     */
    public static boolean isSystemTableInSupportedDatabases(String tableName, String schemaName, String databaseName) {
        // True when any listed type's rule matches. This makes the rules of all types apply
        // together: a table in schema "sys" is flagged by the mysql rule whatever database it
        // lives in.
        return Arrays.stream(SUPPORTED_DATABASES_FOR_SYSTEM_TABLE).anyMatch(databaseType -> isSystemTable(databaseType, tableName, schemaName, databaseName));
    }

    /**
     * Database table wrapper class
     */
    public static class DBTable {
        /**
         * dasObject is the element found during model traversal, and dbTable is its findElement
         * counterpart. Name, comment and columns are read from dbTable; schema, catalog and the
         * system, temporary and view checks use dasObject.
         */
        final Object dataSource;
        final Object dbTable;
        final ClassLoader classLoader;
        final Object dasObject;

        public DBTable(Object dataSource, Object dbTable, Object dasObject, ClassLoader classLoader) {
            this.dataSource = dataSource;
            this.dbTable = dbTable;
            this.dasObject = dasObject;
            this.classLoader = classLoader;
        }

        public Object getSchema() {
            return ReflectUtil.callMethod(dasObject, "getSchema", new Class<?>[0]);
        }

        public String getCatalogName() {
            // Catalog and schema names come from default methods on the plugin's mixin interfaces,
            // so the interface class is resolved first. If it is absent, the result is null.
            Class<?> basicMixinNamedElementClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.basic.BasicMixinNamedElement", classLoader);
            if (basicMixinNamedElementClass == null) {
                return null;
            }
            return (String) ReflectUtil.invokeDefaultMethod(dasObject, basicMixinNamedElementClass, "getCatalogName", new Class<?>[0]);
        }

        public String getSchemaName() {
            Class<?> basicMixinSchemaObjectClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.basic.BasicMixinSchemaObject", classLoader);
            if (basicMixinSchemaObjectClass == null) {
                return null;
            }
            return (String) ReflectUtil.invokeDefaultMethod(dasObject, basicMixinSchemaObjectClass, "getSchemaName", new Class<?>[0]);
        }

        public boolean isSystem() {
            // A missing or null reflective result counts as false here and in isTemporary.
            Boolean result = (Boolean) ReflectUtil.callMethod(dasObject, "isSystem", new Class<?>[0]);
            return result != null && result;
        }

        public boolean isTemporary() {
            Boolean result = (Boolean) ReflectUtil.callMethod(dasObject, "isTemporary", new Class<?>[0]);
            return result != null && result;
        }

        public boolean isView() {
            Class<?> viewClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.basic.BasicView", classLoader);
            if (viewClass == null) {
                return false;
            }
            // A view is any element whose class implements BasicView. Without that class, nothing
            // counts as a view.
            return viewClass.isAssignableFrom(dasObject.getClass());
        }

        // Get table name
        public String getName() {
            return (String) ReflectUtil.callMethod(dbTable, "getName", new Class<?>[0]);
        }

        // Get table comment
        public String getComment() {
            return (String) ReflectUtil.callMethod(dbTable, "getComment", new Class<?>[0]);
        }

        // Get all columns of table
        public JBIterable<?> getColumns() {
            Class<?> dasObjectClass = ReflectUtil.classForNameQuietly("com.intellij.database.model.DasObject", classLoader);
            if (dasObjectClass == null) {
                return null;
            }
            // DasUtil.getColumns is looked up with DasObject as its parameter type and receives
            // dbTable. A null result makes generateDDL return null.
            return (JBIterable<?>) ReflectUtil.callStaticMethod(classLoader, "com.intellij.database.util.DasUtil", "getColumns",
                    new Class<?>[]{dasObjectClass}, dbTable);
        }

        // Generate table structure DDL script
        public String getScript(Project project) {
            // Produces the plugin's own definition script for this single element, using the class
            // loader captured when the table was found.
            return generateScript(project, classLoader, dataSource, Collections.singletonList(dasObject));
        }

        public boolean isSystemTable() {
            // The plugin's own system flag wins. Otherwise the name rules of every supported
            // database type are tried, with the catalog name standing in as databaseName.
            if (isSystem()) {
                return true;
            }
            String schemaName = getSchemaName();
            String tableName = getName();
            return isSystemTableInSupportedDatabases(tableName, schemaName, getCatalogName());
        }
    }
}

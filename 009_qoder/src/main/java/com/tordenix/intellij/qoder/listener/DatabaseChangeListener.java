/*
 * Pushes database schema changes to the Cosy language server. For a changed data source it lists
 * the tables, skips system and temporary ones, generates DDL for each remaining table, and sends
 * that DDL as a didSave for a synthetic file named after the table under the project base
 * directory. The whole run happens on a background thread, and each send is queued separately on
 * the index executor.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.util.DatabaseUtil;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * listen data source changed, event trigger database structure change and just intellij can listen
 *
 */
public class DatabaseChangeListener {
    private static final Logger log = Logger.getInstance(DatabaseChangeListener.class);

    /**
     * The project whose base directory and Cosy language service every notification from this
     * instance uses.
     */
    private Project project;

    public DatabaseChangeListener(Project project) {
        this.project = project;
    }

    /**
     * dataSource is passed through untyped to DatabaseUtil, which alone reads its tables and DDL.
     */
    public void onChanged(Object dataSource) {
        ThreadUtil.execute(() -> {
            // Waits up to 10 seconds (10,000 ms) for Cosy to become usable; if it does not, the
            // change is dropped with a warning.
            if (!Cosy.INSTANCE.checkAndWaitCosyState(null, project, TimeUnit.SECONDS.toMillis(10))) {
                log.warn("database change listener is not available when cosy is invalid");
                return;
            }
            try {
                List<DatabaseUtil.DBTable> tables = DatabaseUtil.getDataSourceTables(dataSource);
                if (tables == null || tables.isEmpty()) {
                    log.warn("cannot found changed database tables");
                    return;
                }
                for (DatabaseUtil.DBTable table : tables) {
                    String tableName = table.getName();
                    // System and temporary tables are skipped, so only user tables produce DDL.
                    if (table.isSystemTable() || table.isTemporary()) {
                        log.debug("skip system table:" + tableName);
                        continue;
                    }

                    log.info("change table:" + tableName + " cate:" + table.getCatalogName() + " schema:" + table.getSchemaName());
                    // DDL generation happens on this background thread, but the send is queued
                    // separately for each table.
                    String ddl = DatabaseUtil.generateDDL(dataSource, table);
                    sendSql(tableName, ddl);
                }
            } catch (Throwable e) {
                log.warn("database change listener error", e);
            }
        });
    }

    private void sendSql(String tableName, String sql) {
        ThreadUtil.executeIndex(() -> {
            log.debug("save sql change:" + sql);
            // The .sql path only names the document. The shown code writes nothing to disk; for
            // table users it becomes <baseDir>/users.sql.
            File file = new File(ProjectUtils.getProjectBaseDir(project), tableName + ".sql");
            DidSaveTextDocumentParams params = new DidSaveTextDocumentParams();
            TextDocumentIdentifier textDocument = new TextDocumentIdentifier(file.getAbsolutePath());
            params.setTextDocument(textDocument);
            // The DDL is carried inline as the saved text, so the server does not need to read the
            // file.
            params.setText(sql);
            Cosy.INSTANCE.getLanguageService(project).getServer().getTextDocumentService().didSave(params);
        });
    }
}

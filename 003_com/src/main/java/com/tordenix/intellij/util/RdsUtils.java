package com.tordenix.intellij.util;

import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.intellij.database.connect.JdbcConnectionWrapper;
import com.tordenix.intellij.database.vfs.SqlConsoleVirtualFile;
import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

import java.sql.SQLException;

/** RDS helpers of the view window. */
public final class RdsUtils {
    private RdsUtils() {
    }

    /** Connects to the instance and opens a SQL console on it in the editor. */
    public static void openSimpleSqlConsole(Project project, RdsInstance instance, RdsConnectModel connectModel) throws SQLException {
        JdbcConnectionWrapper connectionWrapper = new JdbcConnectionWrapper(connectModel);
        SqlConsoleVirtualFile file = new SqlConsoleVirtualFile(instance.getInstanceId(), connectionWrapper);
        ExecutionUtils.invokeLater(() -> FileEditorManager.getInstance(project).openFile(file, true));
    }

    /** The RDS sale label is an advertisement of the cloud's store: none is shown. */
    public static void addRdsSaleLabel() {
    }
}

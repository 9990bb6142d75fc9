package com.tordenix.intellij.database;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.standin.ProjectManagerImpl;
import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.intellij.database.console.SqlConsoleEditor;
import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.tordenix.intellij.util.RdsUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * Job T18: a SQL console opened on a database (SQLite over JDBC standing for the RDS instance) is the registered
 * console editor; its run button hands the console's text to the database (a USE statement switches the catalog)
 * and shows the answer.
 */
class SqlConsoleTest {
    @BeforeAll
    static void headless() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("idea.config.path", Files.createTempDirectory("host-config").toString());
    }

    @Test
    void consoleRunsItsTextOnTheDatabase() throws Exception {
        Project project = ProjectManagerImpl.getInstanceImpl().openProject(Files.createTempDirectory("rds"));
        RdsInstance instance = new RdsInstance();
        instance.setInstanceId("rm-shop");
        RdsConnectModel connect = new RdsConnectModel();
        connect.setUrl("jdbc:sqlite:" + Files.createTempDirectory("db").resolve("shop.db"));
        RdsUtils.openSimpleSqlConsole(project, instance, connect);
        SqlConsoleEditor console = null;
        for (int i = 0; i < 100 && console == null; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            FileEditor[] editors = FileEditorManager.getInstance(project).getAllEditors();
            if (editors.length > 0) console = assertInstanceOf(SqlConsoleEditor.class, editors[editors.length - 1]);
            else Thread.sleep(50);
        }
        assertEquals("Empty input", run(console, "  "));
        assertEquals("using shop", run(console, "use shop ;"));
        // every statement goes to the driver as a query first; MySQL's driver answers a data change with the message
        // that makes the console run it as an update, SQLite's answers with its own refusal, shown as the result
        assertEquals("query does not return ResultSet", run(console, "create table orders (id integer)"));
    }

    private static String run(SqlConsoleEditor console, String sql) throws Exception {
        // the result's message, below the console's own text editor
        List<JTextArea> areas = components(console.getComponent(), JTextArea.class);
        JTextArea message = areas.get(areas.size() - 1);
        SwingUtilities.invokeAndWait(() -> {
            message.setText("");
            console.getEditor().getDocument().setText(sql);
            // the toolbar's run button (the schema combo box's arrow is a button too)
            components(console.getComponent(), JButton.class).stream().filter(b -> b.getClass() == JButton.class).findFirst().orElseThrow().doClick();
        });
        for (int i = 0; i < 200 && message.getText().isEmpty(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        }
        return message.getText();
    }

    private static <T> List<T> components(Component c, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(c)) found.add(kind.cast(c));
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) found.addAll(components(child, kind));
        }
        return found;
    }
}

/*
 * Keeps one long-lived JDBC connection and switches its catalog, keeping a schema combo box in
 * step with it. The constructor connects and reads the catalog list. bindComboBox must then be
 * called before getConnection reconnects or changeSchemaFromSql runs, since both use the box.
 * Picking an item switches the catalog in a background task and rolls the box back on failure. A
 * "use" statement switches the catalog first and then moves the box without firing its listener.
 */
package com.tordenix.intellij.database.connect;

import com.tordenix.intellij.database.exec.ExecResult;
import com.tordenix.intellij.database.model.Schema;
import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;

import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JdbcConnectionWrapper {
    private static Logger logger = LogManager.getLogger(JdbcConnectionWrapper.class);
    private Connection  connection;
    private RdsConnectModel connectModel;
    private String defaultSchema;

    private JComboBox<Schema> comboBox;

    public String getDefaultSchema() {
        return defaultSchema;
    }

    /**
     * Catalog names read once in the constructor; they become the combo box items.
     */
    private List<String> schemas = new ArrayList<>();
    /**
     * The last catalog switched to successfully, used to roll the box back when a switch fails.
     */
    private String lastSchema = null;

    public JdbcConnectionWrapper(RdsConnectModel connectModel) throws SQLException {
        this.connectModel = connectModel;
        connection = DriverManager.getConnection(connectModel.getUrl(), connectModel.getUsername(), connectModel.getPassword());
        defaultSchema = connection.getCatalog();
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet schemaSet = metaData.getCatalogs();
        while (schemaSet.next()) {
            schemas.add(schemaSet.getString(1));
        }
        // When the connection reports no catalog, the first listed one becomes the default; with
        // no catalogs at all it stays blank.
        if (StringUtils.isBlank(defaultSchema) && !schemas.isEmpty()){
            defaultSchema = schemas.get(0);
        }
    }

    public Connection getConnection() throws SQLException {
        // A fresh connection starts on the URL's catalog, so the currently selected item is
        // applied again.
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(connectModel.getUrl(), connectModel.getUsername(), connectModel.getPassword());
            Schema cur = (Schema) comboBox.getSelectedItem();
            if (cur != null){
                changeSchema(cur.getName());
            }
        }
        return connection;
    }

    public void bindComboBox(JComboBox<Schema> comboBox){
        this.comboBox = comboBox;
        // Items and the selection are set before the listener is added, so filling the box starts
        // no extra switches.
        ExecutionUtils.invokeLaterIfNeeded(()-> {
            comboBox.removeAllItems();
            schemas.stream().map(Schema::new).forEach(comboBox::addItem);
            changeSchemaFromComboBox(defaultSchema);
            // Walks indices from 0 up to itemCount minus 1 and selects the first item whose name
            // equals the default.
            IntStream.iterate(0, i -> i + 1)
                    .limit(comboBox.getItemCount())
                    .mapToObj(comboBox::getItemAt)
                    .filter(s->s.getName().equals(defaultSchema))
                    .findFirst()
                    .ifPresent(comboBox::setSelectedItem);
            lastSchema = defaultSchema;
            comboBox.addActionListener(e ->{
                Schema schema = (Schema) comboBox.getSelectedItem();
                if (schema != null){
                    changeSchemaFromComboBox(schema.getName());
                }
            });
        });
    }

    private void changeSchemaFromComboBox(String schema){
        // Runs off the UI thread, under a task title that names the target catalog.
        ExecutionUtils.runInBackground(null, "switching database to " + schema, false, false,"",() -> {
            try {
                changeSchema(schema);
                lastSchema = schema;
            } catch (SQLException e) {
                // Puts the box back on the last good catalog without re-firing the listener, then
                // shows the translated error.
                if (lastSchema != null){
                    changeComboBoxSilently(lastSchema);
                }
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                logger.error("change database schema failed",e);
            }
        });
    }

    /**
     * Handles "use" statements. On success the result is "using <schema>"; on failure it is the
     * driver's message, and the box is left unchanged.
     */
    public ExecResult changeSchemaFromSql(String schema){
        try {
            changeSchema(schema);
            changeComboBoxSilently(schema);
        } catch (SQLException e) {
            return new ExecResult(e.getMessage());
        }
        return new ExecResult("using " + schema);
    }

    /**
     * Reconnects with the configured URL if needed and then sets the catalog; any SQLException
     * reaches the caller.
     */
    private void changeSchema(String schema) throws SQLException {
        if (connection == null || connection.isClosed()){
            connection = DriverManager.getConnection(connectModel.getUrl(),connectModel.getUsername(), connectModel.getPassword());
        }
        connection.setCatalog(schema);
    }

    private void changeComboBoxSilently(String schema){
        ExecutionUtils.invokeLaterIfNeeded(()-> {
            // Detaches the first listener returned while the selection changes, then adds it back,
            // so the change starts no second switch.
            ActionListener listener = comboBox.getActionListeners()[0];
            comboBox.removeActionListener(listener);
            IntStream.iterate(0, i -> i + 1)
                    .limit(comboBox.getItemCount())
                    .mapToObj(comboBox::getItemAt)
                    .filter(s->s.getName().equals(schema))
                    .findFirst()
                    .ifPresent(s-> comboBox.setSelectedItem(s));
            comboBox.addActionListener(listener);
        });
    }

    public void close(){
        try {
            if (connection != null){
                connection.close();
            }
        } catch (SQLException e) {
            // Close failures are logged only at debug level.
            logger.debug("close connection failed",e);
        }
    }
}

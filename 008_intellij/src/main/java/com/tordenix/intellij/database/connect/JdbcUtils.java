/*
 * Runs one SQL text on a wrapper's connection and wraps the outcome in an ExecResult. The result
 * is a message for blank input, "use" statements and errors, an update count, or a result set of
 * at most MAX_ROW_NUM rows.
 */
package com.tordenix.intellij.database.connect;

import com.tordenix.intellij.database.exec.ExecResult;
import com.tordenix.intellij.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcUtils {

    private static final int MAX_ROW_NUM = 1000;

    private static final String WRONG_METHOD_MESSAGE = "Can not issue data manipulation statements with executeQuery().";

    public static ExecResult exec(String sql, JdbcConnectionWrapper connectionWrapper){
        sql = sql.trim();
        if (StringUtils.isBlank(sql)){
            return new ExecResult("Empty input");
        }
        if (sql.toLowerCase().startsWith("use")){
            // Drops the three-letter keyword, every semicolon and every space, so "use  shop ;"
            // becomes "shop".
            String schema = sql.substring(3).replace(";","").replaceAll(" ","");
            return connectionWrapper.changeSchemaFromSql(schema);
        }
        try {
            Statement statement = connectionWrapper.getConnection().createStatement();
            statement.setMaxRows(MAX_ROW_NUM);
            try {
                // Each statement is first tried as a query. If the driver rejects it with
                // WRONG_METHOD_MESSAGE, it is run again with executeUpdate and that count is
                // returned.
                ResultSet resultSet = statement.executeQuery(sql);
                if (resultSet != null){
                    // A result set whose text equals this string stands for a zero update count.
                    if ("Result set representing update count of 0".equals(resultSet.toString())){
                        return new ExecResult(0);
                    }else {
                        return new ExecResult(resultSet);
                    }
                }
                return new ExecResult(0);
            } catch (SQLException e) {
                if (WRONG_METHOD_MESSAGE.equals(e.getMessage())){
                    return new ExecResult(statement.executeUpdate(sql));
                }else {
                    throw e;
                }
            }
        } catch (SQLException e) {
            // A failure starting with this text means the server was unreachable, so a hint about
            // the IP white list or address is returned instead.
            if (e.getMessage().startsWith("Communications link failure")){
                return new ExecResult("IP White List is not configured or address is wrong");
            }
            return new ExecResult(e.getMessage());
        }
    }

}

package com.tordenix.intellij.model.rds;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How to connect to an RDS database: its JDBC URL and login.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RdsConnectModel {
    private String url;
    private String username;
    private String password;
}

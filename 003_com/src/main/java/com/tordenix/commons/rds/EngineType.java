/*
 * The database engines an RDS instance reports, with UNKNOWN for any other name.
 */
package com.tordenix.commons.rds;

/**
 * The database engines of RDS instances.
 */
public enum EngineType {
    MySQL, SQLServer, PostgreSQL, PPAS, MariaDB, UNKNOWN;

    public static EngineType of(String engine) {
        for (EngineType type : values()) {
            // Case is ignored, and null matches nothing.
            if (type.name().equalsIgnoreCase(engine)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}

/*
 * Creates a single language with the id RDS_SQL, reachable through INSTANCE.
 */
package com.tordenix.intellij.database.lan;

import com.intellij.lang.Language;

public class SqlLanguage extends Language
{
    public static final SqlLanguage INSTANCE = new SqlLanguage();

    private SqlLanguage() {
        super("RDS_SQL");
    }
}

// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database;

/** A database product, such as "mysql" shown as "MySQL". */
public final class Dbms {
    private final String name;
    private final String displayName;

    public Dbms(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}

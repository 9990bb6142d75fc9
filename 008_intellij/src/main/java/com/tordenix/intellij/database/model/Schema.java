package com.tordenix.intellij.database.model;

/**
 * A schema (catalog) of a database, shown by its name in the console's schema list.
 */
public class Schema {
    private final String name;

    public Schema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

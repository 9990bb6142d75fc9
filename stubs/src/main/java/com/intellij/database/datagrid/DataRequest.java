// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.datagrid;

/** A query run for an owner, such as a console. */
public final class DataRequest {
    private final OwnerEx owner;
    private final String query;

    private DataRequest(OwnerEx owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    public static DataRequest newRequest(OwnerEx owner, String query) {
        return new DataRequest(owner, query);
    }

    public OwnerEx getOwner() {
        return owner;
    }

    public String getQuery() {
        return query;
    }

    public interface OwnerEx {
    }
}

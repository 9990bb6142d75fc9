// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.datagrid;

/** Runs the requests of a console. */
public interface DataProducer {
    void processRequest(DataRequest request);
}

// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.model.basic;

/** The introspected model of a data source. */
public interface BasicModel {
}

// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.script.generator;

/** What a generated script does with the elements. */
public enum ScriptCategory {
    CREATE_COMPLETE
}

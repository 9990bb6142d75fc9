// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
    Object getData(String dataId);
}

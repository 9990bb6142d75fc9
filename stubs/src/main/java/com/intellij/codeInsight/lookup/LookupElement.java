// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.util.UserDataHolderBase;

/** An item of the completion popup. */
public abstract class LookupElement extends UserDataHolderBase {
    public abstract String getLookupString();

    public Object getObject() {
        return this;
    }
}

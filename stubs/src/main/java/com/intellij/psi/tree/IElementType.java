// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.tree;

/** The kind of a syntax tree node or token. */
public class IElementType {
    private final String debugName;

    public IElementType(String debugName) {
        this.debugName = debugName;
    }

    @Override
    public String toString() {
        return debugName;
    }
}

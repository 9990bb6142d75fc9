// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

/** A kind of root of an order entry. */
public class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType("CLASSES");

    private final String name;

    protected OrderRootType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}

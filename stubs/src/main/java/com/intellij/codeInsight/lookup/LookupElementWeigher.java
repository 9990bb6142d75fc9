// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.lookup;

/** Orders completion items by the weight it gives each. */
public abstract class LookupElementWeigher {
    private final String id;

    private final boolean negated;

    private final boolean prefixDependent;

    protected LookupElementWeigher(String id, boolean negated, boolean dependsOnPrefix) {
        this.id = id;
        this.negated = negated;
        this.prefixDependent = dependsOnPrefix;
    }

    protected LookupElementWeigher(String id) {
        this(id, false, false);
    }

    public abstract Comparable weigh(LookupElement element);

    @Override
    public String toString() {
        return id;
    }
}

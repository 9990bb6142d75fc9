// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log.impl;

import com.intellij.vcs.log.Hash;

public final class HashImpl implements Hash {
    private final String hash;

    private HashImpl(String hash) {
        this.hash = hash;
    }

    public static Hash build(String hash) {
        return new HashImpl(hash);
    }

    @Override
    public String asString() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HashImpl && hash.equals(((HashImpl) o).hash);
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public String toString() {
        return hash;
    }
}

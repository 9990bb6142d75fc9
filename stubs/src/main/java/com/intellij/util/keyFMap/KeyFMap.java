// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.keyFMap;

import com.intellij.openapi.util.Key;

/** A map from keys to values, as a user data holder keeps them. */
public interface KeyFMap {
    <V> V get(Key<V> key);
}

/*
 * Common cache contract: Optional lookup, store one item, count entries, clear.
 */
package com.tordenix.intellij.qoder.shared.cache;

import java.util.Optional;

public interface CacheBase {

    Optional get(Object prefix);

    void set(Object obj);

    int getSize();

    void clear();
}

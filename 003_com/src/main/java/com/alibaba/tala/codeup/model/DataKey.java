/*
 * String-named key: create wraps a name in a new anonymous instance, and is compares key text, so
 * create("a").is(create("a")) is true although the two objects are not equal.
 */
package com.alibaba.tala.codeup.model;

import org.jetbrains.annotations.NotNull;

public interface DataKey {

    String getKey();

    static DataKey create(@NotNull String name) {
        return new DataKey() {

            private String key = name;

            @Override
            public String getKey() {
                return key;
            }
        };
    }

    default boolean is(@NotNull String key) {
        return getKey().equals(key);
    }

    default boolean is(@NotNull DataKey other) {
        return getKey().equals(other.getKey());
    }
}

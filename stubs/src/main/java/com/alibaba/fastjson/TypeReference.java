// Stand-in for the JSON library (com.alibaba.fastjson): only the members this project calls; hands its work on to gson.
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Captures a generic type, e.g. {@code new TypeReference<List<Foo>>() {}}. */
public abstract class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}

/*
 * Pairs two values whose references are fixed at construction; they can be read through the public
 * final fields or through the getters.
 */
package com.tordenix.commons;

/**
 * Two values kept together.
 */
public class TwoTuple<A, B> {
    public final A first;
    public final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}

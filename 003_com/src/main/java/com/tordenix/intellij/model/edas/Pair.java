/*
 * Lombok-generated mutable pair, with getters, setters, equals, hashCode and a two-argument
 * constructor.
 */
package com.tordenix.intellij.model.edas;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Two values kept together.
 */
@Data
@AllArgsConstructor
public class Pair<L, R> {
    private L left;
    private R right;
}

/*
 * Abstract base whose subclasses must release their held resources through cleanResource.
 */
package com.tordenix.intellij.model.edas.registry;

public abstract class Context {

    public abstract void cleanResource();
}

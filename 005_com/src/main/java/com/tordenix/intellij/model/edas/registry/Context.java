/*
 * Abstract base whose one method makes subclasses return their external processes as an array.
 */
package com.tordenix.intellij.model.edas.registry;

public abstract class Context {

    public abstract Process[] getExternalProcess();
}

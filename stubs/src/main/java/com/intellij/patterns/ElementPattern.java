// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

/** A condition on an object (an element, a string). */
public interface ElementPattern<T> {
    boolean accepts(Object o);
}

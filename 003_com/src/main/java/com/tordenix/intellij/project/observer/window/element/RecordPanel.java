/*
 * Abstract Disposable base for record panels, with no members of its own.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.intellij.openapi.Disposable;

public abstract class RecordPanel implements Disposable {
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vfs;

/** A file listener that overrides only the events it wants. */
public abstract class VirtualFileAdapter implements VirtualFileListener {
}

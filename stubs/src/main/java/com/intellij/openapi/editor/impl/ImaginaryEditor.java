// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;

/** An editor with no view, made for code that needs an editor but shows nothing; this host makes none. */
public abstract class ImaginaryEditor implements Editor {
}

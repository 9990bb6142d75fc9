// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Editor;

/** An editor over a language fragment injected into a host file; the stand-in host makes none. */
public interface EditorWindow extends Editor {
    Editor getDelegate();
}

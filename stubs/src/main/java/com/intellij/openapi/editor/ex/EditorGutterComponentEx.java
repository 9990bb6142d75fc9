// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.codeInsight.daemon.GutterMark;
import com.intellij.openapi.editor.EditorGutter;

import javax.swing.JComponent;
import java.util.List;

/** The strip left of the text, where highlighters' gutter icons show. */
public abstract class EditorGutterComponentEx extends JComponent implements EditorGutter {
    /** The gutter icons of a visual line. */
    public abstract List<GutterMark> getGutterRenderers(int line);
}

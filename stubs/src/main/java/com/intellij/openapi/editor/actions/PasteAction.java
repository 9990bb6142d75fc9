// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.util.Producer;

import java.awt.datatransfer.Transferable;

/** The editor's paste (EditorPaste): the clipboard's text inserted at the caret. */
public class PasteAction extends EditorAction {
    /** Gives the contents to paste in place of the clipboard's, when a context has it. */
    public static final DataKey<Producer<Transferable>> TRANSFERABLE_PROVIDER = DataKey.create("PasteTransferableProvider");

    public PasteAction() {
        super(new BasePasteHandler());
    }
}

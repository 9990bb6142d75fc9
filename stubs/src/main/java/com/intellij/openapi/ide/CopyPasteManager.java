// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/** The clipboard: the system's, and a copy kept here for a headless host. */
public class CopyPasteManager {
    private static final CopyPasteManager INSTANCE = new CopyPasteManager();
    private Transferable contents;

    public static CopyPasteManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setContents(Transferable content) {
        contents = content;
        if (!GraphicsEnvironment.isHeadless()) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
        }
    }

    /** The clipboard's content in the flavor, or null when it has none such. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getContents(DataFlavor flavor) {
        try {
            Transferable t = GraphicsEnvironment.isHeadless() ? contents : Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            return t != null && t.isDataFlavorSupported(flavor) ? (T) t.getTransferData(flavor) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

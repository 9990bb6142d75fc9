// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/** Text for the clipboard. */
public class TextTransferable extends StringSelection {
    public TextTransferable(CharSequence data) {
        super(data.toString());
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.stringFlavor};
    }
}

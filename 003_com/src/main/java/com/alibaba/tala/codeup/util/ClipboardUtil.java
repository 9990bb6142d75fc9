/*
 * Puts non-empty text on the IDE clipboard through CopyPasteManager and returns true; null or
 * empty text leaves the clipboard alone and returns false.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.TextTransferable;

public class ClipboardUtil {

    public static boolean putIntoClipBoard(String text) {
        if (StringUtil.isEmpty(text)) {
            return false;
        }
        CopyPasteManager manager = CopyPasteManager.getInstance();
        TextTransferable transferable = new TextTransferable(text);
        manager.setContents(transferable);
        return true;
    }

}

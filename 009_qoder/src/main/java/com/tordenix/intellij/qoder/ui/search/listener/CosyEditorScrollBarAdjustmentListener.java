/*
 * Closes the shared chat popup, stored as application user data, whenever a scroll bar this
 * listener is attached to moves. Disposal is queued onto the event thread, and a missing or
 * already disposed popup is ignored.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

class CosyEditorScrollBarAdjustmentListener implements AdjustmentListener {
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        @Nullable JBPopup chatPopup = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_POPUP);
        if (chatPopup != null && !chatPopup.isDisposed()) {
            // 滚动时在事件线程中关闭弹窗
            SwingUtilities.invokeLater(() -> Disposer.dispose(chatPopup));
        }
    }
}

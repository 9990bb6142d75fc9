/*
 * Shows error and info dialogs from any thread by queuing them on the IDE's UI thread, so
 * background code can report results without switching threads itself.
 */
package com.tordenix.intellij.service.apiGateway;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.ui.Messages;

public class ApiGatewayAlertService {

    public static final String TITLE = "Api网关导入OAS";

    public static void alertError(final String title, final String msg) {
        // invokeLater defers the dialog to the event dispatch thread; ModalityState.any() lets it
        // appear even while a modal dialog is open instead of waiting for it to close.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    public static void alertInfo(final String title, final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

}

/*
 * Opens a fixed web address in the system default browser.
 */
package com.tordenix.intellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FeedbackAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(FeedbackAction.class);

    @Override
    public void actionPerformed(AnActionEvent e) {
        Desktop desktop = Desktop.getDesktop();
        // Only IOException is caught here, and it is only logged, so the user sees nothing when
        // the browser fails to open.
        try {
            desktop.browse(URI.create("https://www.wenjuan.com/s/emIFb2/"));
        } catch (IOException ex) {
            logger.error("open link failed", ex);
        }
    }

}

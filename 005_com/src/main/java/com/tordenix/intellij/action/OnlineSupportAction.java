/*
 * Opens a support article in the system desktop browser and records a click statistic for it.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnlineSupportAction extends BaseAction {

    private static Logger logger = LogManager.getLogger(OnlineSupportAction.class);

    @Override
    public void actionPerformed(AnActionEvent e) {
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(URI.create("https://support.example/articles/656292"));
            Map<String, String> data = new HashMap<>();
            data.put("click", "Wechat and Dingding Group");
            // The statistic is recorded only when browse returns without an IOException; on
            // failure the error is just logged.
            PluginUtils.stat(EventTypeEnum.CLICK_WECHAT_DINGDING_GROUP);
        } catch (IOException ex) {
            logger.error("open link failed", ex);
        }
    }
}

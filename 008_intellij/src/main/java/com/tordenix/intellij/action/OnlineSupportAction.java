/*
 * Opens a fixed support page in the desktop's default browser when the action fires, then records
 * a usage statistic for the click.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.RDataModel;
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
            // The statistic below is only recorded when browse returns normally; an IOException
            // skips it and is only logged, so the user sees no error.
            desktop.browse(URI.create("https://yq.aliyun.com/articles/656292"));
            Map<String, String> data = new HashMap<>();
            data.put("click", "Wechat and Dingding Group");
            PluginUtils.stat(RDataModel.RecordPoint.CLICK_WECHAT_DINGDING_GROUP);

        } catch (IOException ex) {
            logger.error("open link failed", ex);
        }
    }
}

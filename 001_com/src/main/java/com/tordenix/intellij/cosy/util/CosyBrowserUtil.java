/*
 * Opens the real URL of a QoderCNUrls value in the system browser and reports through the boolean
 * result whether a browser launch was attempted without error, never throwing.
 */
package com.tordenix.intellij.cosy.util;

import com.tordenix.intellij.cosy.constants.QoderCNUrls;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;

import org.apache.commons.lang3.StringUtils;

public class CosyBrowserUtil {
    private static final Logger LOG = Logger.getInstance(CosyBrowserUtil.class);
    public static boolean browse(QoderCNUrls url) {
        if (url == null) {
            return false;
        }
        String realUrl = url.getRealUrl();
        // A null, blank or "#"-only URL (after trimming) has nothing to open, so false is returned
        // before the browser is touched.
        if (StringUtils.isBlank(realUrl) || "#".equals(realUrl.trim())) {
            return false;
        }
        try {
            BrowserUtil.browse(realUrl.trim());
            return true;
        } catch (Exception e) {
            LOG.warn("browse url error", e);
        }
        return false;
    }
}

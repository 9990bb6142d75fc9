/*
 * Opens a predefined link in the system browser via the platform's BrowserUtil.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;

/**
 * Qoder Browser Util
 */
public class CosyBrowserUtil {

    private static final Logger LOG = Logger.getInstance(CosyBrowserUtil.class);

    /**
     * 访问指定页面
     *
     * @param url 当前链接
     * @return 是否访问成功
     */
    public static boolean browse(QoderUrls url) {
        // Returns true only after the trimmed URL was handed to the browser without an exception.
        // A null argument, a blank URL or "#" returns false without opening anything, and a
        // failure is logged and also returns false.
        if (url != null) {
            String realUrl = url.getRealUrl();
            if (!org.apache.commons.lang3.StringUtils.isBlank(realUrl) && !"#".equals(realUrl.trim())) {
                try {
                    BrowserUtil.browse(realUrl.trim());
                } catch (Exception e) {
                    LOG.warn("browse url error", e);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

}

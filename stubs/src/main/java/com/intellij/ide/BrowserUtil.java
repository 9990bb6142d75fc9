// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;

/** Opens the address in the desktop's browser; where there is none, the address goes to the log. */
public final class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    private BrowserUtil() {
    }

    public static void browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            LOG.warn("cannot open " + url, e);
        }
        LOG.info("browse: " + url);
    }

    public static void browse(URI uri) {
        browse(uri.toString());
    }
}

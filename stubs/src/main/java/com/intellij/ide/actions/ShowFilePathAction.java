// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.io.File;

/** Opens a file with the desktop's own program; where there is none, the file's path goes to the log. */
public class ShowFilePathAction {
    private static final Logger LOG = Logger.getInstance(ShowFilePathAction.class);

    public static void openFile(File file) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(file);
                return;
            }
        } catch (Exception e) {
            LOG.warn("cannot open " + file, e);
        }
        LOG.info("open: " + file);
    }
}

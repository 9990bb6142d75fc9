/*
 * Shows the tips dialog centred on the screen, and logs any exception raised while building or
 * showing it.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.ui.TipsDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Toolkit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class TipsAction extends BaseAction {

    private static Logger logger = LogManager.getLogger(TipsAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            TipsDialog dialog = new TipsDialog();
            Toolkit kit = Toolkit.getDefaultToolkit();
            int windowWidth = dialog.getWidth();
            int windowHeight = dialog.getHeight();
            int screenWidth = kit.getScreenSize().width;
            int screenHeight = kit.getScreenSize().height;
            // Centres using the dialog's size before packing: half the screen minus half the
            // window on each axis. For example, a 400x300 dialog on a 1920x1080 screen lands at
            // (760, 390).
            dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
            dialog.pack();
            // A null reference component centres the packed dialog on the screen using its final
            // size, so this call comes after pack.
            dialog.setLocationRelativeTo(null);


            dialog.setVisible(true);

        } catch (Exception e1) {
            logger.error("open link failed", e1);
        }
    }
}

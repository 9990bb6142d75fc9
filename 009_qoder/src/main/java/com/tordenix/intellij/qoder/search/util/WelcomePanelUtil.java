/*
 * Loads the search panel's welcome HTML for the current theme. A null read-only fragment colour in
 * the global scheme selects the dark variant, otherwise the light one is used. A cached local file
 * for that variant is preferred, and the bundled resource is the fallback. A failed read is logged
 * and the text stays empty.
 */
package com.tordenix.intellij.qoder.search.util;

import com.tordenix.intellij.qoder.util.DownloadUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class WelcomePanelUtil {

    private static final Logger log = Logger.getInstance(WelcomePanelUtil.class);

    public static String fetchWelcomeText() {
        String welcomeText = "";
        String resourceFilePath = "/search/default-light-cosy-search-default-panel-text.html";
        File localFile = null;
        try {
            // 检测亮暗
            localFile = DownloadUtils.LIGHT_SEARCH_PANEL_WELCOME_TEXT_LOCAL.toFile();
            // A missing colour marks a dark scheme, so the dark local file and the dark resource
            // path replace the light defaults.
            Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
            if (color == null) {
                localFile = DownloadUtils.DARK_SEARCH_PANEL_WELCOME_TEXT_LOCAL.toFile();
                resourceFilePath = "/search/default-dark-cosy-search-default-panel-text.html";
            }
        } catch (Exception e) {
            log.error(String.format("Fetch welcome text get file error: %s", e.getMessage()));
        }

        try {
            // 如果本地有缓存的, 替换掉之前的
            if (localFile != null && localFile.exists()) {
                welcomeText = FileUtils.readFileToString(localFile, StandardCharsets.UTF_8);
            } else {
                // The bundled bytes are decoded with the platform default charset, while the
                // cached file is read as UTF-8.
                welcomeText = new String(WelcomePanelUtil.class.getResourceAsStream(resourceFilePath).readAllBytes());
            }
        } catch (IOException e) {
            log.warn("Cannot read welcome text from local file");
        }
        return welcomeText;
    }
}

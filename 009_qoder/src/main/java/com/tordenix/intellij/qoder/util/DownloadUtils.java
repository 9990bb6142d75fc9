/*
 * Fetches the dark and light HTML welcome texts for a search panel over a URL connection, saving
 * each to a tmp file under the config home directory while also returning its text. The public
 * method downloads both variants on every call and only then picks one by the flag. The private
 * download streams each chunk to disk and into memory at once, and turns read or write failures
 * into a logged warning and a null result.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.intellij.openapi.diagnostic.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class DownloadUtils {
    private static final Logger log = Logger.getInstance(DownloadUtils.class);

    public static final String DARK_SEARCH_PANEL_WELCOME_TEXT_URL = "https://downloads.example/biz/cosy-search/dark-cosy-search-default-panel-text.html";
    public static final String LIGHT_SEARCH_PANEL_WELCOME_TEXT_URL = "https://downloads.example/biz/cosy-search/light-cosy-search-default-panel-text.html";
    /**
     * These local paths are resolved once, when the class initializes, from
     * CosyConfig.getHomeDirectory().
     */
    public static final Path DARK_SEARCH_PANEL_WELCOME_TEXT_LOCAL = CosyConfig.getHomeDirectory().resolve("tmp/dark-cosy-search-default-panel-text.html");
    public static final Path LIGHT_SEARCH_PANEL_WELCOME_TEXT_LOCAL = CosyConfig.getHomeDirectory().resolve("tmp/light-cosy-search-default-panel-text.html");

    @Nullable
    public static String downloadSearchPanelWelcomeText(Boolean isDark) throws IOException {
        String darkHtml = download(DARK_SEARCH_PANEL_WELCOME_TEXT_URL, DARK_SEARCH_PANEL_WELCOME_TEXT_LOCAL);
        String lightHtml = download(LIGHT_SEARCH_PANEL_WELCOME_TEXT_URL, LIGHT_SEARCH_PANEL_WELCOME_TEXT_LOCAL);
        if (isDark) {
            return darkHtml;
        }
        return lightHtml;
    }

    private static String download(String remoteUrl, Path localPath) throws IOException {
        URL url = new URL(remoteUrl);
        // Collect raw bytes so multi-byte characters split across buffer reads decode correctly
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            URLConnection conn = url.openConnection();
            inStream = conn.getInputStream();
            // A FileNotFoundException here or from getInputStream is logged with the local path.
            // Getting the input stream throws it when the remote resource is missing.
            fs = new FileOutputStream(localPath.toUri().getPath());
            byte[] buffer = new byte[1204];
            int byteRead;
            while ((byteRead = inStream.read(buffer)) != -1) {
                // Each chunk goes to both sinks in the same order, so the returned text matches
                // the bytes saved to the file.
                fs.write(buffer, 0, byteRead);
                content.write(buffer, 0, byteRead);
            }
        } catch (FileNotFoundException e) {
            log.warn(String.format("Search welcome text download target path %s not found", localPath));
            return null;
        } catch (IOException e) {
            log.warn("Search welcome text download IO exception");
            return null;
        } finally {
            if (fs != null) {
                fs.close();
            }
            if (inStream != null) {
                inStream.close();
            }
        }
        // toString decodes the collected bytes with the platform default charset.
        return content.toString();
    }
}

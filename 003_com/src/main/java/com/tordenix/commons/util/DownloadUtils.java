package com.tordenix.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a URL to a local file.
 */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    /** Saves the URL's content at the path; an existing file is kept unless overwrite is set. */
    public static void saveUrl(String path, String url, boolean overwrite) throws IOException {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(ConnectTimeUtils.getConnectTimeout());
        connection.setReadTimeout(ConnectTimeUtils.getConnectTimeout());
        File temp = new File(path + ".part");
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

/*
 * Extracts every entry of a zip file into a folder, creating directories as needed and replacing
 * files that already exist.
 */
package com.tordenix.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /** Unpacks the archive into the folder; an entry that would land outside it is refused. */
    public static void unzip2(File zip, String folder) throws IOException {
        // The separator is appended so the prefix check below rejects sibling folders: with folder
        // /tmp/out, an entry ../out2/x resolves to /tmp/out2/x, which does not start with
        // /tmp/out/.
        String root = new File(folder).getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // Checked for each entry before it is written; a refused entry stops extraction,
                // and entries written before it stay on disk.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

/*
 * Loads 16-pixel icons for the UI from raw image bytes fetched over HTTP and from IntelliJ
 * file-type icons chosen by extension, file name or local file. It can also build a faded copy of
 * any icon at a given opacity. File-type lookups share a static extension-to-icon cache, which is
 * filled only from paths with a scheme separator or from local files whose extension is in a fixed
 * allowlist.
 */
package com.tordenix.intellij.cosy.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class IconUtil {
    private static final Logger log = Logger.getInstance(IconUtil.class);


    private static final int SIZE = 16;

    // extensions whose local file type icons may be cached
    private static final Set<String> cachedFileExtNames = Set.of("java", "jar", "lua", "pl", "dart", "erl", "ex", "sh", "ps1", "clj", "js", "mjs", "cjs", "jsx", "tsx", "ts", "class", "sql", "py", "kt", "php", "rs", "cs", "cpp", "cxx", "h", "swift", "rb", "go", "html", "css", "scala", "groovy", "vue", "svelte", "json", "xml", "yaml", "toml", "txt", "md", "csv");


    /**
     * Maps an extension without its dot, such as "java", to a stored icon. getFileTypeIcon reads
     * it before any other lookup, so once an extension is stored its icon is reused for every
     * later path with that extension.
     */
    private static final Map<String, Icon> cachedIcons = new HashMap<>();


    public static Icon getIcon(String url) {
        byte[] data = null;
        try {
            // Any failure here is logged and turns into a null return rather than an exception,
            // including a malformed URL, a connect taking longer than 500 ms, or a read error.
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(500);
            InputStream inStream = conn.getInputStream();
            data = IOUtils.toByteArray(inStream);
        } catch (Exception e) {
            log.warn(String.format("Can not get image from url  [%s] ", url));
            return null;
        }
        ImageIcon icon = new ImageIcon(data);
        // Only the height is checked: a 32x32 image is rescaled to 16x16, while a 32x16 image
        // keeps its size.
        if (icon.getIconHeight() != 16) {
            Image image = icon.getImage();
            Image smallImage = image.getScaledInstance(16, 16, java.awt.Image.SCALE_SMOOTH);
            icon = new ImageIcon(smallImage);
        }
        return icon;
    }

    public static Icon getFileTypeIcon(@Nullable final Project project, String filePath) {
        String extName = null;
        // The extension is taken after the last dot only when some dot sits past index 0, so
        // "src/Main.java" gives "java" while ".gitignore" gives none.
        if (filePath.indexOf('.') > 0) {
            extName = filePath.substring(filePath.lastIndexOf(".") + 1);
        }

        if (extName != null) {
            if (cachedIcons.containsKey(extName)) {
                return cachedIcons.get(extName);
            }
        }

        FileTypeManager fileTypeManager = FileTypeManager.getInstance();
        if (filePath.contains("://") && extName != null) {
            FileType fileType = fileTypeManager.getFileTypeByExtension(extName);
            Icon icon = fileType.getIcon();
            if (icon != null) {
                cachedIcons.put(extName, icon);
            }
            return icon;
        }

        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        // A path not found on the local file system falls back to an extension or file-name
        // lookup, and that result is not cached.
        if (virtualFile == null) {
            if (extName != null) {
                return fileTypeManager.getFileTypeByExtension(extName).getIcon();
            }
            return fileTypeManager.getFileTypeByFileName(FileUtil.getFileName(filePath)).getIcon();
        }

        FileType fileType = fileTypeManager.getFileTypeByFile(virtualFile);
        Icon icon = fileType.getIcon();
        // Only allowlisted extensions are cached here; for any other extension each call asks
        // FileTypeManager again for this particular file.
        if (extName != null && icon != null && cachedFileExtNames.contains(extName)) {
            cachedIcons.put(extName, icon);
        }
        return icon;
    }

    public static Icon createTransparentIcon(Icon icon, float opacity) {
        // The copy takes the source icon's size and uses an ARGB buffer so the reduced alpha from
        // the SRC_OVER composite survives; with opacity 0.5f every painted pixel keeps half its
        // alpha.
        BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        icon.paintIcon(null, g2d, 0, 0);
        g2d.drawImage(bufferedImage, 0, 0, null);
        g2d.dispose();
        return new ImageIcon(bufferedImage);
    }


}

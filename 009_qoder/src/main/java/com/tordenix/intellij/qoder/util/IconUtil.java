/*
 * Builds small Swing icons for the plugin UI from three sources: an image downloaded over HTTP and
 * scaled to 16 pixels, the icon the IDE would show for a file path, and a faded copy of an
 * existing icon. The three static methods keep no state and do not call one another.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

public class IconUtil {
    private static final Logger log = Logger.getInstance(IconUtil.class);
    private static final int SIZE = 16;

    /**
     * Downloads the whole response body and turns it into an icon. Any failure while connecting or
     * reading is logged and gives null instead of an exception.
     */
    public static Icon getIcon(String url) {
        byte[] data = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Only the connect timeout is set here, at 500 ms.
            conn.setConnectTimeout(500);
            InputStream inStream = conn.getInputStream();
            data = IOUtils.toByteArray(inStream);
        } catch (Exception e) {
            log.warn(String.format("Can not get image from url  [%s] ", url));
            return null;
        }

        ImageIcon icon = new ImageIcon(data);

        // Only the height is checked, but scaling forces both sides to SIZE. A 32x32 image becomes
        // 16x16, a 64x32 image is squashed to 16x16, and a 32x16 image is kept as it is.
        if(icon.getIconHeight() != SIZE){
            Image image = icon.getImage();
            Image smallImage = image.getScaledInstance(SIZE, SIZE,java.awt.Image.SCALE_SMOOTH);
            icon = new ImageIcon(smallImage);
        }
        return icon;
    }

    /**
     * Prefers the icon an IconProvider extension gives for the file's PSI and falls back to the
     * icon of the file's type. A path not found in the local file system is resolved by file name
     * alone, so a missing Foo.java still gets the icon registered for .java.
     */
    public static Icon getFileTypeIcon(@Nullable Project project, String filePath) {
        FileTypeManager fileTypeManager = FileTypeManager.getInstance();
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (virtualFile == null) {
            return fileTypeManager.getFileTypeByFileName(FileUtil.getFileName(filePath)).getIcon();
        }

        FileType fileType = fileTypeManager.getFileTypeByFile(virtualFile);

        Icon icon = null;
        if(project != null) {
            try {
                // Carries the value out of the read-action lambda, which cannot assign the local
                // icon.
                AtomicReference<Icon> fileIcon = new AtomicReference<>();
                for (IconProvider iconProvider : IconProvider.EXTENSION_POINT_NAME.getExtensionList()) {
                    // PSI lookups need read access, so each provider is asked inside a read
                    // action. The first non-null icon wins and ends the loop.
                    ApplicationManager.getApplication().runReadAction((Runnable) () -> {
                        PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
                        if (null != psiFile) {
                            fileIcon.set(iconProvider.getIcon(psiFile, 0));
                        }
                    });
                    if (fileIcon.get() != null) {
                        icon = fileIcon.get();
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Reached without a project, when no provider answered, or when one threw, since the catch
        // swallows the exception.
        if(icon == null) {
            icon = fileType.getIcon();
        }

        return icon;
    }

    /**
     * Paints the icon into an ARGB buffer of the same size using SRC_OVER at the given alpha, so
     * opacity 0.5 halves every pixel's alpha. AlphaComposite rejects values outside 0 to 1, and an
     * icon with zero width or height makes the BufferedImage constructor throw.
     */
    public static Icon createTransparentIcon(Icon icon, float opacity) {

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

package com.tordenix.intellij.cosy.update;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Installs a plugin package that the language server downloaded: the package is copied into the
 * IDE's plugins folder, where it takes effect after a restart, which the user is told about.
 */
public class PluginDiskInstaller {
    private static final Logger log = Logger.getInstance(PluginDiskInstaller.class);

    public static void installFromDisk(Project project, File file) {
        try {
            Path pluginsDir = Path.of(PathManager.getPluginsPath());
            Files.createDirectories(pluginsDir);
            Files.copy(file.toPath(), pluginsDir.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
            Notifications.Bus.notify(new Notification(CosyBundle.message("cosy.plugin.name"),
                    CosyBundle.message("cosy.plugin.name"), CosyBundle.message("plugin.update.installed"),
                    NotificationType.INFORMATION), project);
        } catch (IOException e) {
            log.warn("install plugin from disk failed: " + file, e);
        }
    }
}

/*
 * Shows plugin update notifications and installs a newer plugin version. notifyNewVersion posts a
 * notification on the event thread. Choosing its "install" link starts a cancellable background
 * task that calls update, which downloads and installs the plugin through PluginDownloader. When
 * nothing is prepared for install, notifyNotInstalled shows a second notification that opens the
 * IDE log. The lazily created singleton holds no state.
 */
package com.tordenix.intellij.core;

import com.intellij.ide.actions.ShowFilePathAction;
import com.intellij.ide.plugins.PluginManagerMain;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.updateSettings.impl.PluginDownloader;
import com.intellij.openapi.updateSettings.impl.UpdateChecker;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class VersionChecker {

  private static Logger logger = Logger.getInstance(VersionChecker.class);

  private static VersionChecker checker;

  /**
   * Synchronized lazy creation returns one shared instance.
   */
  public static synchronized VersionChecker getInstance() {
    if (checker == null) {
      checker = new VersionChecker();
    }
    return checker;
  }

  private VersionChecker() {}

  void notifyNewVersion(@NotNull Project project, @NotNull PluginDownloader downloader) {
    // The title is filled in with the downloader's plugin version through the message bundle.
    String title = ToolkitProject.message("Update.title", downloader.getPluginVersion());
    String message = ToolkitProject.message("Update.message.updateAvailable");
    // invokeLater builds and shows the notification on the event dispatch thread, whatever thread
    // calls this method.
    ApplicationManager.getApplication().invokeLater(
        () -> UpdateChecker.NOTIFICATIONS.createNotification(title, message,
            NotificationType.INFORMATION,
            (notification, event) -> {
              // Any link click dismisses the notification; only a link whose description is
              // "install" starts the download, and other links just close it.
              notification.expire();
              if ("install".equals(event.getDescription())) {
                // The task has no project and can be cancelled, and it runs off the event thread,
                // so the download does not block the UI.
                ProgressManager.getInstance().run(new Task.Backgroundable(
                    null, ToolkitProject.message("Update.task.downloading"),
                    true) {
                  @Override
                  public void run(@NotNull ProgressIndicator indicator) {
                    VersionChecker.this.update(downloader, indicator);
                  }
                });
              }
            }).notify(project));
  }

  /**
   * Use downloader to install the new plugin version.
   *
   * @param downloader downloader of the new plugin version
   * @param indicator progress indicator of the download
   */
  public void update(@NotNull PluginDownloader downloader, @NotNull ProgressIndicator indicator) {
    try {
      String version = downloader.getPluginVersion();
      boolean installed = false;
      // prepareToInstall reports download progress to the indicator; false leaves installed unset
      // and leads to the not-installed notice.
      if (downloader.prepareToInstall(indicator)) {
        logger.info(ToolkitProject.message("Update.log.plugin.downloaded", version));
        downloader.install();
        installed = true;
        logger.info(ToolkitProject.message("Update.log.plugin.installed", version));
        // Running in the background, this posts the plugins-updated notice back to the event
        // thread.
        ApplicationManager.getApplication().invokeLater(() -> PluginManagerMain.notifyPluginsUpdated(null));
      }
      // installed stays false only when prepareToInstall returned false.
      if (!installed) {
        logger.info(ToolkitProject.message("Update.log.plugin.notInstalled", version));
        // update receives no project, so the notice goes to the default project.
        notifyNotInstalled(ProjectManager.getInstance().getDefaultProject());
      }
    } catch (IOException e) {
      // An IOException from the download or the install is logged as an error and shows no
      // not-installed notice.
      logger.error(ToolkitProject.message("Update.log.plugin.installFailed"), e);
    }
  }

  private void notifyNotInstalled(@NotNull Project project) {
    ApplicationManager.getApplication().invokeLater(
        () -> UpdateChecker.NOTIFICATIONS
            .createNotification(
                ToolkitProject.message("Update.updateNotInstalled.title"),
                ToolkitProject.message("Update.message.updateNotInstalled"),
                NotificationType.INFORMATION,
                (notification, event) -> {
                  // Clicking any link opens idea.log in the IDE log directory and then dismisses
                  // the notice.
                  File logFile =
                      new File(PathManager.getLogPath(), "idea.log"); //$NON-NLS-1$ //$NON-NLS-2$
                  ShowFilePathAction.openFile(logFile);
                  notification.expire();
                })
            .notify(project));
  }
}

/*
 * Offers a plugin update to the user and installs it. notifyNewVersion posts a notification, and
 * clicking its "install" link runs update as a cancellable background task. update downloads and
 * installs through the PluginDownloader and then informs the plugin manager. If preparation fails,
 * update instead posts a notification whose link opens the IDE log. One lazily created instance is
 * shared.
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
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized VersionChecker getInstance() {
		if (checker == null) {
			checker = new VersionChecker();
		}
		return checker;
	}

	private VersionChecker() {
	}

	void notifyNewVersion(@NotNull Project project, @NotNull PluginDownloader downloader) {
		String title = ToolkitProject.message("Update.title", downloader.getPluginVersion());
		String message = ToolkitProject.message("Update.message.updateAvailable");
		// The notification is created and shown inside invokeLater, so callers on any thread get
		// it posted on the UI thread.
		ApplicationManager.getApplication().invokeLater(
				() -> UpdateChecker.NOTIFICATIONS.createNotification(title, message, NotificationType.INFORMATION,
						(notification, event) -> {
							// Expired on any link click, but only a link whose description is
							// "install" starts the download.
							notification.expire();

							if ("install".equals(event.getDescription())) {
								// A null project with true makes the task application-wide and
								// cancellable by the user.
								ProgressManager.getInstance().run(
										new Task.Backgroundable(null, ToolkitProject.message("Update.task.downloading"),
												true) {
											@Override
											public void run(@NotNull ProgressIndicator indicator) {
												update(downloader, indicator);
											}
										});
							}
						}).notify(project));
	}

	public void update(@NotNull PluginDownloader downloader, @NotNull ProgressIndicator indicator) {
		try {
			String version = downloader.getPluginVersion();
			// Stays false unless prepareToInstall returns true and install returns without
			// throwing.
			boolean installed = Boolean.FALSE;

			if (downloader.prepareToInstall(indicator)) {
				logger.info(ToolkitProject.message("Update.log.plugin.downloaded", version));
				downloader.install();
				installed = Boolean.TRUE;
				logger.info(ToolkitProject.message("Update.log.plugin.installed", version));
				// Informs the plugin manager on the UI thread once install has returned.
				ApplicationManager.getApplication().invokeLater(() -> PluginManagerMain.notifyPluginsUpdated(null));
			}

			if (!installed) {
				logger.info(ToolkitProject.message("Update.log.plugin.notInstalled", version));
				notifyNotInstalled(ProjectManager.getInstance().getDefaultProject());
			}
		} catch (IOException e) {
			// An IOException from download or install is only logged, and no not-installed
			// notification follows because control skips that check.
			logger.error(ToolkitProject.message("Update.log.plugin.installFailed"), e);
		}
	}

	private void notifyNotInstalled(@NotNull Project project) {
		ApplicationManager.getApplication().invokeLater(
				() -> UpdateChecker.NOTIFICATIONS
						.createNotification(ToolkitProject.message("Update.updateNotInstalled.title"),
								ToolkitProject.message("Update.message.updateNotInstalled"),
								NotificationType.INFORMATION, (notification, event) -> {
									// Clicking the notification's link opens idea.log from the IDE
									// log directory and then expires the notification.
									File logFile = new File(PathManager.getLogPath(), "idea.log");
									ShowFilePathAction.openFile(logFile);
									notification.expire();
								})
						.notify(project));
	}
}

// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;

import java.util.Collection;
import java.util.Collections;

/** Checks the plugin repository for updates. The host has no plugin repository: it finds no update. */
public final class UpdateChecker {
    public static final NotificationGroup NOTIFICATIONS = new NotificationGroup("Plugin Update", NotificationDisplayType.STICKY_BALLOON, true);

    private UpdateChecker() {
    }

    public static Collection<PluginDownloader> getPluginUpdates() {
        return Collections.emptyList();
    }
}

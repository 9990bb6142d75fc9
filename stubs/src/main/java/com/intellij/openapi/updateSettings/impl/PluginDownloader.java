// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;

/** Downloads and installs an update of a plugin. The host has no plugin repository to download from. */
public class PluginDownloader {
    private final String pluginId;
    private final String pluginVersion;

    public PluginDownloader(String pluginId, String pluginVersion) {
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    /** Downloads the update; false when it cannot be had. */
    public boolean prepareToInstall(ProgressIndicator indicator) throws IOException {
        return false;
    }

    public void install() throws IOException {
        throw new IOException("nothing downloaded to install");
    }
}

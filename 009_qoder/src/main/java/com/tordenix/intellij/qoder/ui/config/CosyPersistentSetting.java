/*
 * Keeps the assistant's settings as one application-wide object that the platform saves to an XML
 * file and restores from it; getInstance fetches the shared service, getState hands out the live
 * object for saving, and loadState swaps in the restored one.
 */
package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * Application service that keeps the assistant's settings in qoder-settings.xml.
 */
@State(name = "QoderSetting", storages = @Storage("qoder-settings.xml"))
public class CosyPersistentSetting implements PersistentStateComponent<CosySetting> {
    /**
     * Defaults stay in use until the platform calls loadState with saved settings.
     */
    private CosySetting state = new CosySetting();

    public static CosyPersistentSetting getInstance() {
        return ApplicationManager.getApplication().getService(CosyPersistentSetting.class);
    }

    @Override
    public @NotNull CosySetting getState() {
        // Returns the live object rather than a copy, so edits made through it are what gets
        // saved.
        return state;
    }

    @Override
    public void loadState(@NotNull CosySetting state) {
        this.state = state;
    }
}
